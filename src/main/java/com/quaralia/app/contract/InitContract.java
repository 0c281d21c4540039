/*
 * Declares the start-up step. The model offers login state, a jump URL, the app-config request and
 * session clearing. The callback's three outcomes are opening the main screen, opening an EJS page
 * at a URL, or showing a warning.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface InitContract {

    interface InitPresenter extends BasePresenter {
    }

    interface InitCallback {
        void goMain();
        /**
         * Gets the message to show.
         */
        void showWarning(String msg);
        void goEJSPage(String url);
    }

    interface InitModel {
        boolean getIsLogin();
        String getJumpUrl();
        void requestAppConfig(Context context, ResponseCallback2 callback);
        void clearSession(Context context);
    }
}
