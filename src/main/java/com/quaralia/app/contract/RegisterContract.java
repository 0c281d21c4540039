package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

public interface RegisterContract {

    interface RegisterModel {
        /**
         * The captcha callback gets a JsonObject.
         */
        void requestCaptcha(Context context, ResponseCallback2<JsonObject> callback);
        String getCaptchaToken();
        void submitRegister(Context context, String phone, String captcha, ResponseCallback2<JsonObject> callback);
        /**
         * purpose tells apart the reasons a code is checked; its callback has no type parameter.
         */
        void verifyCode(Context context, String phone, String code, String purpose, ResponseCallback2 callback);
        /**
         * extraData carries form fields beyond phone and name.
         */
        void submitForm(Context context, String phone, String name, Map<String, String> extraData, ResponseCallback2<JsonObject> callback);
        void clearForm();
        void resetState();
    }

    interface RegisterCallback {
        void onRegisterStart();
        /**
         * Success returns qrData as a string.
         */
        void onRegisterSuccess(String qrData);
        void onRegisterFailed(String message);
    }

    interface RegisterPresenter extends BasePresenter {
        /**
         * Passes the form values in before onSubmit.
         */
        void onFormFilled(String phone, String captcha, Map<String, String> extraData);
        void onSubmit();
        boolean isFormValid();
    }
}
