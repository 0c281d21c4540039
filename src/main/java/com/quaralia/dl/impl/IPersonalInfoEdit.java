package com.quaralia.dl.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

/**
 * Contract for editing one profile field.
 */
public interface IPersonalInfoEdit {

    interface IPersenter extends BasePresenter {
        // 保存值
        void save(String value);
    }

    /**
     * The key names the field being edited; the value is its current text.
     */
    interface IModel {
        // 更新服务器上数据
        void updateInfo(Context mContext, String value, ResponseCallback2<JsonObject> callback);

        // 获取key
        String getKey();

        // 获取value
        String getValue();
    }

    /**
     * The key tells the view how to present the value.
     */
    interface IView {
        // 显示文本值
        void showTextValue(String key, String value);
    }
}
