/*
 * Declares the contracts for the personal info screen. The model extends IContactDetail.IModel, so
 * it inherits detail, local and server lookups and adds an avatar upload through
 * ResponseCallback2. The presenter extends BasePresenter. It fills a container, edits fields by
 * key, updates the photo from a file path and logs out.
 */
package com.quaralia.zb.impl;

import android.widget.LinearLayout;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.Map;

/**
 * 个人信息
 */
public interface IPersonalInfo {
    interface IView {
        void showUserInfo(String username, String org, String imgURL);

        /**
         * Overload of showUserInfo that takes the full detail map instead of three strings.
         */
        void showUserInfo(Map<String, String> map);

        void editInfo(Map<String, String> map, String key);
    }

    interface IModel extends IContactDetail.IModel {
        /**
         * Takes a local file path and reports the upload result through the callback.
         */
        void updateHead(String filePath, ResponseCallback2 callback);

    }

    interface IPresenter extends BasePresenter {
        /**
         * 添加用户相关详细信息
         *
         * @param frameContainer
         * @param map
         */
        void addUserInfo(LinearLayout frameContainer, Map<String, String> map);

        void quitLogin();

        /**
         * 跳转到个人信息编辑页面
         *
         * @param frameContainer
         * @param key
         * @param title
         */
        void updateInfo(LinearLayout frameContainer, String key, String title);

        void updatePhoto(String filePath);
    }
}
