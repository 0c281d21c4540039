package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

public interface PersonalInfoEditContract {

    interface PersonalInfoEditModel {
        /**
         * text is the new value of the field that getKey names.
         */
        void updateInfo(Context context, String text, ResponseCallback2<JsonObject> callback);
        String getValue();
        String getKey();
    }

    interface PersonalInfoEditPresenter extends BasePresenter {
        /**
         * Only the text is passed; the key comes from the model.
         */
        void save(String text);
    }

    interface PersonalInfoEditCallback {
        /**
         * Gets the field's key, then its current value.
         */
        void showTextValue(String label, String value);
    }
}
