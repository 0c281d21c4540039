/*
 * Declares the contracts for per-type notification settings. The model loads all message types
 * through ResponseCallback2 and sets do-not-disturb by list position. Unlike the other presenters
 * here, IPresenter does not extend BasePresenter.
 */
package com.quaralia.zb.impl;

import com.quaralia.core.net.ResponseCallback2;

import java.util.List;
import java.util.Map;

/**
 * 消息通知接口
 */
public interface INotificationSetting {
    interface IView {
        void showAllMsgType(List<Map<String, Object>> data);
    }

    interface IModel {
        void requestAllMsgType(ResponseCallback2 callback);

        List<Map<String, Object>> getAllMsgType();

        /**
         * position indexes the list returned by getAllMsgType.
         */
        void setNoDisturb(Boolean tag, int position, ResponseCallback2 callback);
    }

    interface IPresenter {
        void getAllMsgType();

        void setNoDisturb(Boolean tag, int position);
    }

}
