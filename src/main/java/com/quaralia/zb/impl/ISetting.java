/*
 * Declares the contracts for a settings screen. The model supplies sectioned items as a list of
 * lists of String maps and an IM plugin name. The presenter extends BasePresenter, inflates those
 * sections into a LinearLayout and clears the cache.
 */
package com.quaralia.zb.impl;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 设置界面接口
 */
public interface ISetting {
    interface IView {

        void addItemView(List<List<Map<String, String>>> data);
    }

    interface IModel {
        String getIMPluginName();

        /**
         * Has the same nested shape that addItemView takes, one inner list per section.
         */
        List<List<Map<String, String>>> getItemLists();
    }

    interface IPresenter extends BasePresenter {

        void addItemView(LinearLayout frameContainer, List<List<Map<String, String>>> data);

        void clearCahce();
    }
}
