package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 分组视图契约
 */
public interface GroupContract {

    /**
     * Groups are lists of string maps.
     */
    interface GroupModel2 {
        List<List<Map<String, String>>> getGroups();
    }

    interface GroupCallback {
        void showGroups(List<List<Map<String, String>>> groups);
        /**
         * Three text fields: title, subtitle and caption.
         */
        void showGroupInfo(String title, String subtitle, String caption);
    }

    interface GroupPresenter2 extends BasePresenter {
        /**
         * The container and groups are both handed in.
         */
        void bindGroups(LinearLayout containerLl, List<List<Map<String, String>>> groups);

    }
}
