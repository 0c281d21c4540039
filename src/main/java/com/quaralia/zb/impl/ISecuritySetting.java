/*
 * Declares the contracts for security settings: face login, pattern lock and fingerprint lock,
 * plus password change. The model reports face-login state as an int, which the view receives as
 * booleans. The presenter extends BasePresenter and takes activity results with a request code.
 */
package com.quaralia.zb.impl;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;

/**
 * 安全设置接口
 */
public interface ISecuritySetting {
    interface IView {

        void showFaceLoginSetting(boolean isOpen);

        void showLockpatternSetting(boolean isOpen);

        void showLockfingerSetting(boolean isOpen);
    }

    interface IModel {
        int getFaceLoginState();
    }

    interface IPresenter extends BasePresenter {

        void setFaceLogin(boolean isOpen);

        void setLockpattern(boolean isOpen);

        /**
         * Takes no flag, unlike setFaceLogin and setLockpattern, so it cannot set an explicit on
         * or off.
         */
        void setLockfinger();

        void changePwd();

        void resetLockpattern();

        /**
         * Receives a request code and an Intent but no result code.
         */
        void onActivityResult(int requestCode, Intent data);
    }
}
