package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ModuleContract {

    interface ModuleModel {
        /**
         * sourceType picks which modules are fetched.
         */
        void requestModules(Context context, String sourceType, ResponseCallback2 callback);
        int getModuleCount();
        List<ModuleBean> getModules();
        /**
         * The same modules also come as string maps.
         */
        List<Map<String, String>> getModuleMaps();
    }

    interface ModulePresenter extends BasePresenter {
        void onModuleSelected(String moduleId);
    }

    interface ModuleCallback {
        void showModules(List<ModuleBean> column);
        void showModuleMaps(List<Map<String, String>> column);
        void showMessage(String msg);
        /**
         * Shows or hides the module view.
         */
        void setVisible(boolean visible);
    }

}
