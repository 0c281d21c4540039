/*
 * Declares the contracts for the settings tab. The model stores settings items as a list of
 * sections, each a list of String maps. The presenter extends BasePresenter, reads and replaces
 * that list and inflates it into a LinearLayout. The view shows the user's name, unit and avatar
 * URL.
 */
package com.quaralia.zb.impl;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 主容器 设置界面接口
 */
public interface IMainSetting {
    interface IView {

        void showMyInfo(String username, String org, String imgURL);

        /**
         * data has one inner list per section, the same shape getItemLists returns.
         */
        void addItemView(List<List<Map<String, String>>> data);
    }

    interface IModel {
        /**
         * @return 返回设置项列表
         */
        List<List<Map<String, String>>> getItemLists();

        void setItemList(List<List<Map<String, String>>> itemList);
    }

    interface IPresenter extends BasePresenter {

        /**
         * 添加设置项
         *
         * @param frameContainer
         * @param data
         */
        void addItemView(LinearLayout frameContainer, List<List<Map<String, String>>> data);

        List<List<Map<String, String>>> getItemList();

        /**
         * Replaces the whole item list; it takes the full nested structure rather than a single
         * section.
         */
        void setItemList(List<List<Map<String, String>>> itemList);
    }
}
