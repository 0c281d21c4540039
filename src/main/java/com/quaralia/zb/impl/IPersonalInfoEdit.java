/*
 * Declares the contracts for editing one personal field. The model holds a key and its value and
 * submits an update with a JsonObject callback. The presenter saves a new value, and the view
 * shows a label beside the value.
 */
package com.quaralia.zb.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

/**
 * 个人信息编辑
 *
 */
public interface IPersonalInfoEdit {
    interface IView {

        void showTextValue(String label, String value);
    }

    interface IModel {
        /**
         * Takes the key but no value, unlike the presenter's save, which takes only the value.
         */
        void updateInfo(Context context, String key, ResponseCallback2<JsonObject> callback);

        String getKey();

        String getValue();
    }

    /**
     * Extends BasePresenter and adds the single save call.
     */
    interface IPersenter extends BasePresenter {
        void save(String value);
    }
}
