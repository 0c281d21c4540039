package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

public interface AuthContract {

    interface AuthModel {
        /**
         * The second argument may be a token or a code.
         */
        void requestAuth(Context context, String tokenOrCode, ResponseCallback2<JsonObject> callback);
        String getAuthUrl();
        String getAuthToken();
    }

    interface AuthPresenter extends BasePresenter {
        void onAuthStart(String token);
    }

    interface AuthCallback {
        /**
         * Gives back two string fields.
         */
        void onAuthResult(String field1, String field2);
    }
}
