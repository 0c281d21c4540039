package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * Paged message history of one type, with delete, clear and a long-click action.
 */
public interface MessageHistoryContract {

    /**
     * Messages are maps of strings to Objects.
     */
    interface MessageHistoryModel {
        void initData(String typeId);
        List<Map<String, Object>> getMsgList();
        String getTypeId();
        /**
         * hasMore and getPageIndex tell whether more pages can be loaded.
         */
        boolean hasMore();
        int getPageIndex();
        void getMoreMsgList(ResponseCallback2 callback);
        /**
         * position is an index into the list that getMsgList returns.
         */
        void delete(int position, ResponseCallback2 callback);
        /**
         * The page index is set back from outside, for example when a swipe refresh starts over.
         */
        void setPageIndex(int page);
        void deleteAll();
    }

    interface MessageHistoryCallback {
        /**
         * isRefresh picks between replacing and adding to the shown messages.
         */
        void refreshListData(boolean isRefresh, boolean hasMore, List<Map<String, Object>> msgList);
    }

    interface MessageHistoryPresenter extends BasePresenter {
        void getMoreMsgList();

        /**
         * Reads the message type from an Intent.
         */
        void initData(Intent intent);

        void onMsgItemLongClick(int position);
        void clearData();
        void onClickNbRight();
        boolean swipeRefresh();
        void onMsgItemClick(int position);

    }
}
