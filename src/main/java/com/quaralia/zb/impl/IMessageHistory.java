/*
 * Declares the contracts for a paged message history. The model holds a list of maps, a type ID
 * and a page index, reports whether more pages exist and loads the next page through
 * ResponseCallback2. The presenter extends BasePresenter. It starts from an Intent, handles
 * pull-to-refresh, load-more, item clicks and clearing. The view then receives the list with
 * refresh and has-more flags.
 */
package com.quaralia.zb.impl;

import android.content.Intent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * IM聊天记录接口
 */
public interface IMessageHistory {
    interface IView {

        /**
         * isRefresh separates a full reload from an appended page, and isHasMore mirrors the
         * model's hasMore.
         */
        void refreshListData(boolean isRefresh, boolean isHasMore, List<Map<String, Object>> msgList);
    }

    interface IModel {
        void delete(int position, ResponseCallback2 callback);

        /**
         * Unlike delete, it takes no callback and reports no result.
         */
        void deleteAll();

        List<Map<String, Object>> getMsgList();

        String getTypeId();

        int getPageIndex();

        /**
         * Lets a caller reset or move the page counter that getPageIndex reports.
         */
        void setPageIndex(int position);

        /**
         * @param callback
         */
        void getMoreMsgList(ResponseCallback2 callback);

        /**
         * Looks up a status for one list position and reports it through the callback.
         */
        void getStatus(int position, ResponseCallback2 callback);

        /**
         * typeId later feeds getTypeId.
         */
        void initData(String typeId);

        boolean hasMore();
    }

    interface IPresenter extends BasePresenter {

        /**
         * 初始化
         *
         * @param intent
         */
        void initData(Intent intent);

        /**
         * 下拉刷新
         *
         * @return
         */
        boolean swipeRefresh();

        void updateList();

        void getMoreMsgList();

        void updateMessage();

        void onMsgItemClick(int position);

        void onMsgItemLongClick(int position);

        void onClickNbRight();

        void clearData();
    }
}
