/*
 * Declares the contracts for a two-level chat list of groups and rooms. The view renders a flat
 * list of parent rows next to a list of child-row lists. The model fetches data asynchronously
 * through ResponseCallback2 and then exposes the loaded lists through plain getters. The presenter
 * extends BasePresenter and handles item clicks, refreshes and create, update and delete events.
 */
package com.quaralia.zb.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 群聊列表接口
 */
public interface IChatGroup {
    interface IView {
        /**
         * 显示群组和聊天室列表
         *
         * @param groupList
         * @param memberList
         */
        void showGroupAndRoom(@NonNull List<Map<String, String>> groupList, List<List<Map<String, String>>> memberList);

        void stopRefreshing();
    }

    interface IModel {
        List<Map<String, String>> getGroupList();

        List<List<Map<String, String>>> getMemberList();

        List<Map<String, String>> getRoomList();

        List<Map<String, String>> getParentList();

        String getPluginName();

        /**
         * Only this request takes isFlushServer; requestGroupAndRoomList takes isBookView alone.
         */
        void requestGroupList(Context context, boolean isBookView, boolean isFlushServer, ResponseCallback2 callback);

        void requestGroupAndRoomList(Context context, boolean isBookView, ResponseCallback2 callback);
    }

    interface IPresenter extends BasePresenter {
        /**
         * Takes a parent index and a child index, matching the two-level shape passed to
         * showGroupAndRoom.
         */
        void clickItem(int groupPosition, int childPosition);

        void updateData();

        void onUpdate(Map<String, String> map);

        void onCreateSuccess(Map<String, String> map);

        void onDelete(String itemType, String itemID);

        void onGetAllGroupsDone();
    }
}
