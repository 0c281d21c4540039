package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface ToggleContract {

    interface ToggleModel {
        /**
         * The request code used when opening.
         */
        int getRequestCode();
    }

    interface ToggleCallback {
        void onCheckedChanged(boolean checked);
        void onVisibilityChanged(boolean showing);
        void onEnabledChanged(boolean enabled);
    }

    interface TogglePresenter extends BasePresenter {
        void onOpen();
        void onClose();
        /**
         * Gets the result code and data of what onOpen started.
         */
        void onResult(int resultCode, Intent data);
        void setChecked(boolean checked);
        void setEnabled(boolean enabled);

        void onReset();
    }
}
