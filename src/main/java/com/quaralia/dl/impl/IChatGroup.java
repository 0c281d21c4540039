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
         * Removes the group ("1") or room ("2") with the given id from the list; an empty type
         * looks in both.
         */
        void onDelete(String id, String type);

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
        void requestGroupAndRoomList(Context mContext, boolean isServer, ResponseCallback2 callback);

        /**
         * isGroup selects groups over rooms; isServer asks the server rather than the local
         * store.
         */
        void requestGroupList(Context mContext, boolean isGroup, boolean isServer, ResponseCallback2 callback);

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
