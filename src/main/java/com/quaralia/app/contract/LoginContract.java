/*
 * Declares a login flow's model, callback and presenter. The model requests tokens, user info, an
 * IM login and an account check, each answering through a ResponseCallback2, and clears stored
 * login data and the person database; the presenter takes form input, validates and submits; the
 * callback reports a register start, success with QR data, or a failure message.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

public interface LoginContract {

    interface LoginModel {
        /**
         * The user-info callback gets a JsonObject.
         */
        void requestUserInfo(Context context, ResponseCallback2<JsonObject> callback);
        String getLastLoginId();
        void loginIM(Context context, String loginId, String loginPwd, ResponseCallback2<JsonObject> callback);
        /**
         * Checks the account; its callback has no type parameter.
         */
        void checkEMP(Context context, String loginId, String loginPwd, String token, ResponseCallback2 callback);
        /**
         * extraData carries request fields beyond the login id and password.
         */
        void requestToken(Context context, String loginId, String loginPwd, Map<String, String> extraData, ResponseCallback2<JsonObject> callback);
        void clearLoginInfo();
        void cleanPersonDb();
    }

    interface LoginCallback {
        void onRegisterStart();
        void onRegisterSuccess(String qrData);
        void onLoginFail(String msg);
    }

    interface LoginPresenter extends BasePresenter {
        /**
         * phone and captcha come with extra request fields in a String map.
         */
        void onFormFilled(String phone, String captcha, Map<String, String> extraData);
        void onSubmit();
        boolean isFormValid();
    }
}
