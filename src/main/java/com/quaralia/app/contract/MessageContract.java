/*
 * Declares a message list's model, callback and presenter, with messages as String-to-Object maps.
 * The model runs every request through a ResponseCallback2: by tab, unread, all, more, refresh,
 * and per-position detail, archive, delete, forward and mark-read. It also exposes messages,
 * unread messages and their count, a title and a cache clear. The callback shows or appends
 * messages and toggles loading and empty states.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface MessageContract {

    interface MessageModel {
        List<Map<String, Object>> getMessages();
        List<Map<String, Object>> getUnreadMessages();
        int getUnreadCount();
        void requestTab(int tab, ResponseCallback2 callback);
        /**
         * The silent flag is passed along with the unread request.
         */
        void requestUnread(boolean silent, ResponseCallback2 callback);
        void requestAll(ResponseCallback2 callback);
        void requestMore(ResponseCallback2 callback);
        void requestRefresh(ResponseCallback2 callback);
        void requestDetail(int position, ResponseCallback2 callback);
        void archiveMessage(int position, ResponseCallback2 callback);
        void deleteMessage(int position, ResponseCallback2 callback);
        void forwardMessage(int position, ResponseCallback2 callback);
        void markRead(int position, ResponseCallback2 callback);
        String getTitle();
        void clearCache();
    }

    interface MessageCallback {
        void showMessages(List<Map<String, Object>> messages);
        void appendMessages(List<Map<String, Object>> messages);

        void showLoading();
        void hideLoading2();

        void showEmpty();
        void hideEmpty();

        /**
         * Nested action hook that receives one item as a plain Object.
         */
        interface MessageAction {
            void onAction(Object item);
        }
    }

    interface MessagePresenter extends BasePresenter {
        void setLoading(boolean loading);

        void onLoad();
        void onTabSelected(int tab);
        void onItemOpened(int tab);
        void onItemRemoved(int tab);

        void onEventReceived(MessageEvent2 event2);

        void onRefreshMessages();
        void onClear();

        void onItemRead(int index);
    }
}
