package com.quaralia.dl.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * Contract for the chat group and room list screen, split into presenter, model and view.
 */
public interface IChatGroup {

    interface IPresenter extends BasePresenter {
        // 选择条目
        void clickItem(int groupIndex, int itemIndex);

        // 更新数据
        void updateData();

        /**
         * Removes the user identified by the given user guid from the group identified by the
         * given org-unit guid.
         */
        void onDelete(String ouguid, String userguid);

        /**
         * Called with the new custom group's fields so the presenter can add it without reloading.
         */
        void onCreateSuccess(Map<String, String> customOu);

        void onUpdate(Map<String, String> customOu);

        /**
         * Notifies that all group requests have finished, so refreshing can stop.
         */
        void onGetAllGroupsDone();
    }

    interface IModel {
        String getPluginName();

        // 请求数据
        void requestGroupAndRoomList(Context mContext, boolean isCache, ResponseCallback2 callback);

        /**
         * isCache selects cached data over a fresh request; isMember narrows the result to groups
         * the user belongs to.
         */
        void requestGroupList(Context mContext, boolean isCache, boolean isMember, ResponseCallback2 callback);

        List<Map<String, String>> getParentList();

        /**
         * Entry i holds the members of the parent at index i of getParentList.
         */
        List<List<Map<String, String>>> getMemberList();

        List<Map<String, String>> getGroupList();

        List<Map<String, String>> getRoomList();
    }

    interface IView {
        /**
         * memberList must stay index-aligned with parentList for expandable display.
         */
        void showGroupAndRoom(@NonNull List<Map<String, String>> parentList, List<List<Map<String, String>>> memberList);

        void stopRefreshing();
    }
}
