package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback2;

import java.util.List;
import java.util.Map;

/**
 * 消息通知契约
 */
public interface NotificationSettingContract {

    interface NotificationSettingModel {
        void requestAllMsgType(ResponseCallback2 callback);

        /**
         * isNoDisturb is a Boolean that may be null, passed with the position in getAllMsgType.
         */
        void setNoDisturb(Boolean isNoDisturb, int position, ResponseCallback2 callback);

        List<Map<String, Object>> getAllMsgType();
    }

    /**
     * Does not extend BasePresenter, unlike the other presenters.
     */
    interface NotificationSettingPresenter {
        void getAllMsgType();

        /**
         * position is an index into the list from getAllMsgType.
         */
        void setNoDisturb(Boolean isNoDisturb, int position);
    }

    interface NotificationSettingCallback {
        /**
         * Gets the whole list of message types at once.
         */
        void showAllMsgType(List<Map<String, Object>> items);
    }
}
