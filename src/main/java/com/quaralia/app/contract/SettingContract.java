/*
 * Declares the settings screen. The model returns the items as groups of string maps plus the IM
 * plugin name. The presenter and the callback both build the item views, the presenter into a
 * LinearLayout it is given.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface SettingContract {

    interface SettingModel {
        /**
         * The items come as a list of groups of string maps.
         */
        List<List<Map<String, String>>> getItemLists();

        String getIMPluginName();
    }

    interface SettingCallback {
        void addItemView(List<List<Map<String, String>>> groups);

    }

    interface SettingPresenter extends BasePresenter {
        void addItemView(LinearLayout parentLl, List<List<Map<String, String>>> groups);
    }
}
