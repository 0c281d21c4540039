package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface LoginContract {

    /**
     * Adds nothing to BasePresenter.
     */
    interface LoginPresenter2 extends BasePresenter {
    }

    interface LoginCallback {
        void onLoginStart();
        /**
         * Success hands back the token.
         */
        void onLoginSuccess(String token);
        void onLoginFailed(String message);
    }

    interface LoginModel2 {
        boolean isLoggedIn();
        String getToken();
        /**
         * Needs a Context, as clearSession does.
         */
        void requestLogin(Context context, ResponseCallback2 callback);
        void clearSession(Context context);
    }
}
