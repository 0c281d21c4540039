/*
 * Declares a contract for two tabs of groups, public groups and the user's own groups. For each
 * tab the model requests the groups through a ResponseCallback2 and returns a group list plus a
 * list of member lists. It also creates, renames and deletes groups and adds or removes members.
 * The presenter's click methods take a group position and a child position into those lists, and
 * the view receives group names with their members.
 */
package com.quaralia.dl.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface IGroup {

	interface IPresenter extends BasePresenter {

		// 选择删除某个分组
		void longClickItem(int groupPosition, int childPosition);

		// 切换选项卡
		void changeTab(int index, boolean isFirst);

		// 选择条目
		void clickItem(int groupPosition, int childPosition);

		// 创建分组
		void createGroup();

		// 获取回调数据
		void intentResult(int requestCode, Intent data);

		// 更新数据
		void updateData();
	}

	interface IModel {
		// 请求公共组群列表
		void requestPublicGroupList(ResponseCallback2 callback);

		// 请求我的组群列表
		void requestMyGroupList(ResponseCallback2 callback);

		// 创建分组
		void createGroup(String groupname, ResponseCallback2 callback);

		// 重命名分组
		void editGroup(String groupguid, String groupname, ResponseCallback2 callback);

		// 删除分组
		void deleteGroup(String groupguid, ResponseCallback2 callback);

		// 添加组成员
		void addGroupMember(String userguid, ResponseCallback2 callback);

		// 删除组成员
		void deleteGroupMember(String groupguid, String userguid, ResponseCallback2 callback);

		// 获取公共群组信息
		List<Map<String, String>> getPublicGroupList();

		// 获取公共群组成员
		List<List<Map<String, String>>> getPublicGroupMemberList();

		// 获取好友列表
		List<Map<String, String>> getMyGroupList();

		// 获取好友成员列表
		List<List<Map<String, String>>> getMyGroupMemberList();

		/**
		 * addGroupMember takes only a user guid, unlike deleteGroupMember, which also takes the
		 * group guid; this setter supplies that group guid separately.
		 */
		void setAddMemberGroup(String groupguid);
	}

	interface IView {
		// 停止刷新
		void stopRefreshing();

		// 显示共用分组名和好友
		void showPublicGroup(@NonNull List<Map<String, String>> groupNames, @NonNull List<List<Map<String, String>>> membersList);

		// 显示好友名和好友
		void showMyGroup(@NonNull List<Map<String, String>> groupNames, @NonNull List<List<Map<String, String>>> membersList);

        // 切换顶部选项卡
		void changeTabAnim(int lastTab, int currentTab);
	}
}
