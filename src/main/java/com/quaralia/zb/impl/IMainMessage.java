/*
 * Declares the contracts for the message tab. It keeps two lists of maps, one of IM conversations
 * and one of message-center items. The model refreshes each list through ResponseCallback2. It
 * offers per-position delete, pin, mute and ignore calls, mostly in IM and message-center pairs,
 * and also unread tips, offline fetch, push registration and head-photo lookup. The presenter
 * extends BasePresenter and routes clicks, long clicks, refreshes and incoming MessageEvent2
 * events. The view redraws each list and its divider.
 */
package com.quaralia.zb.impl;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 主容器 消息界面接口
 *
 */
public interface IMainMessage {
    interface IView {

        void stopSwipeRefresh();

        void showDivide();

        void hideDivide();

        /**
         * The IM and center lists use Map<String, Object> rather than the String maps used by
         * other screens, so values need casting when read.
         */
        void refreshIMMsg(List<Map<String, Object>> datas);

        void refreshCenterMsg(List<Map<String, Object>> datas);

        /**
         * Nested inside IView so a separate component, such as a tab bar, can take unread tips
         * without implementing the whole message view.
         */
        interface TipsView {
            /**
             * 刷新TabUnReadTips
             *
             * @param result
             */
            void refreshTip(Object result);
        }

        void updateIMHeadPhoto();
    }

    interface IModel {
        List<Map<String, Object>> getIMMsgList();

        List<Map<String, Object>> getCenterMsgList();

        void updateIMMsg(ResponseCallback2 callBack);

        void updateCenterMsg(ResponseCallback2 callBack);

        /**
         * Returns an int count, while refreshTip accepts an untyped Object.
         */
        int getTips();

        /**
         * deleteIM and delete are the IM and message-center variants; both take a position into
         * their own list, not a shared index.
         */
        void deleteIM(int position, ResponseCallback2 callback);

        void delete(int position, ResponseCallback2 callback);

        void getOfflineMsg();

        String getIMPluginName();

        /**
         * Also split into IM and center variants, each indexed into its own list.
         */
        void setTopOrNotIM(int position, ResponseCallback2 callback);

        void setTopOrNot(int position, ResponseCallback2 callback);

        void setNoDisturb(int position, ResponseCallback2 callback);

        void registerMessagePush(ResponseCallback2 callback);

        void ignoreIM(int position, ResponseCallback2 callback);

        /**
         * isBIM is the same flag the presenter's updateHeadPhoto takes.
         */
        void requestHeadUrl(boolean isBIM, ResponseCallback2 callback);
    }

    interface IPresenter extends BasePresenter {

        void updateMsgCenter();

        void updateIMMsg();

        void onRefresh();

        void onIMItemClick(int position);

        void onMsgItemClick(int position);

        void onIMItemLongClick(int position);

        void onMsgItemLongClick(int position);

        /**
         * Entry point for pushed events, separate from the pull-based onRefresh.
         */
        void dealReceivedMessage(MessageEvent2 messageEvent);

        void updateHeadPhoto(boolean isBIM);

        void showPopMenu();
    }
}
