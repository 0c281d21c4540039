package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface SecuritySettingContract {

    interface SecuritySettingModel {
        /**
         * -1 when face login is not available, else 1 when it is switched on and 0 when off.
         */
        int getFaceLoginState();
    }

    interface SecuritySettingCallback {
        void onCheckedChanged(boolean checked);
        void onVisibilityChanged(boolean showing);
        void onEnabledChanged(boolean enabled);
    }

    /**
     * The presenter drives one face-login switch through the callback's checked, visible and
     * enabled setters.
     */
    interface SecuritySettingPresenter extends BasePresenter {
        void onOpen();
        void onClose();
        /**
         * Gets the request code and data of the page that was started.
         */
        void onActivityResult(int requestCode, Intent data);
        void setChecked(boolean checked);
        void setEnabled(boolean enabled);

        void resetLockpattern();
    }
}
