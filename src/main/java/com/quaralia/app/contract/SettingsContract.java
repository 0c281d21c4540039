package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface SettingsContract {

    interface SettingsModel {

        String getUserName();

        String getUserCode();
        String getServerUrl();
        boolean isOnline();

        boolean isLocked();

        String getVersion();
        String getToken();
        boolean isDebug();
        boolean isRemembered();
    }
    interface SettingsCallback {

        void onSaved();
        /**
         * total and speed are longs; progress arrives as text.
         */
        void onProgress(long total, long speed, String progress);
        void onError();
        void onFinish();
        void onValueChanged(String key, String value);
    }
    interface SettingsPresenter extends BasePresenter {
        void onSave();
        void onReset();
        void onExit();
        /**
         * Redeclared from BasePresenter without changing it.
         */
        @Override
        void start();
    }
}
