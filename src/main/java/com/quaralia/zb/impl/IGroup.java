/*
 * Declares the contracts for a group manager with two tabs, the user's own groups and public
 * groups. Each tab is a list of group rows plus a parallel list of member lists. The model loads
 * both through ResponseCallback2 and offers create, rename, delete and member add or remove calls.
 * The presenter extends BasePresenter. It maps clicks, long clicks, tab changes and activity
 * results onto those model calls and redraws through the two show methods.
 */
package com.quaralia.zb.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 群组列表接口
 */
public interface IGroup {
    interface IView {
        /**
         * 显示我的群组列表
         *
         * @param groupList
         * @param memberList
         */
        void showMyGroup(@NonNull List<Map<String, String>> groupList, @NonNull List<List<Map<String, String>>>
                memberList);

        /**
         * 显示公共群组列表
         *
         * @param groupList
         * @param memberList
         */
        void showPublicGroup(@NonNull List<Map<String, String>> groupList, @NonNull List<List<Map<String, String>>>
                memberList);

        /**
         * Takes an extra major argument beside position; the presenter's changeTab instead pairs
         * position with disMissDivide.
         */
        void changeTabAnim(int major, int position);

        void stopRefreshing();
    }

    interface IModel {

        /**
         * 获取群组列表
         *
         * @return
         */
        List<Map<String, String>> getMyGroupList();

        /**
         * Public counterpart of getMyGroupList; both return the parent rows of the two-level list.
         */
        List<Map<String, String>> getPublicGroupList();

        /**
         * 获取群组人员
         *
         * @return
         */
        List<List<Map<String, String>>> getMyGroupMemberList();

        /**
         * Public counterpart of getMyGroupMemberList, holding one member list per group.
         */
        List<List<Map<String, String>>> getPublicGroupMemberList();

        /**
         * Both requests report only through the callback and return nothing, so the getters above
         * give the previous data until the callback runs.
         */
        void requestMyGroupList(ResponseCallback2 callback);

        void requestPublicGroupList(ResponseCallback2 callback);

        /**
         * 编辑群信息
         *
         * @param guid
         * @param name
         * @param callback
         */
        void editGroup(String guid, String name, ResponseCallback2 callback);

        /**
         * 删除群
         *
         * @param guid
         * @param callback
         */
        void deleteGroup(String guid, ResponseCallback2 callback);

        /**
         * 删除群成员
         *
         * @param gguid
         * @param ouid
         * @param callback
         */
        void deleteGroupMember(String gguid, String ouid, ResponseCallback2 callback);

        /**
         * Takes only the member's ouid and no group guid, unlike deleteGroupMember;
         * setAddMemberGroup is the method here that supplies a group for adding members.
         */
        void addGroupMember(String ouid, ResponseCallback2 callback);

        /**
         * 创建群
         *
         * @param groupName
         * @param callback
         */
        void createGroup(String groupName, ResponseCallback2 callback);

        /**
         * 设置添加成员群组
         *
         * @param guid
         */
        void setAddMemberGroup(String guid);
    }

    interface IPresenter extends BasePresenter {

        /**
         * 切换tab
         *
         * @param position
         * @param disMissDivide
         */
        void changeTab(int position, boolean disMissDivide);

        /**
         * Indexes follow the group and member layout given to showMyGroup and showPublicGroup.
         */
        void clickItem(int groupPosition, int childPosition);

        void longClickItem(int groupPosition, int childPosition);

        void createGroup();

        void updateData();

        /**
         * Receives a result code and an Intent but no request code, so it cannot tell apart
         * results from different launches.
         */
        void intentResult(int resultCode, Intent data);
    }
}
