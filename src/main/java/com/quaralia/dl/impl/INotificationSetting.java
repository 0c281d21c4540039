/*
 * Declares per-message-type notification settings: the model requests every type through a
 * ResponseCallback2 and returns them as maps, and do-not-disturb is set by a type's position in
 * that list.
 */
package com.quaralia.dl.impl;

import com.quaralia.core.net.ResponseCallback2;

import java.util.List;
import java.util.Map;

public interface INotificationSetting {

    interface IPresenter {
        // 设置消息类型是否提醒
        void setNoDisturb(Boolean isChecked, int position);

        // 请求所有的消息类型
        void getAllMsgType();
    }

    interface IModel {
        // 更新消息状态
        void setNoDisturb(Boolean isChecked, int position, ResponseCallback2 callback);

        // 请求所有的消息类型
        void requestAllMsgType(ResponseCallback2 callback);

        // 获取所有的数据
        List<Map<String, Object>> getAllMsgType();
    }

    interface IView {
        // 显示所有的消息类型
        void showAllMsgType(List<Map<String, Object>> map);
    }
}
