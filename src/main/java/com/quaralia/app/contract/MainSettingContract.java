package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 个人中心设置项契约
 */
public interface MainSettingContract {

    /**
     * Groups are lists of string maps.
     */
    interface MainSettingModel {
        /**
         * The outer list is the groups and the inner list is the items of one group. The presenter
         * and the callback pass the same nesting.
         */
        List<List<Map<String, String>>> getItemLists();
    }

    interface MainSettingCallback {
        void addItemView(List<List<Map<String, String>>> groups);
        /**
         * Three text fields: user name, unit name and the user guid that finds the head photo.
         */
        void showMyInfo(String userName, String ouName, String userGuid);
    }

    interface MainSettingPresenter extends BasePresenter {
        /**
         * The container and groups are both handed in.
         */
        void addItemView(LinearLayout containerLl, List<List<Map<String, String>>> groups);

    }
}
