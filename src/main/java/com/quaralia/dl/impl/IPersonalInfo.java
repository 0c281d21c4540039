/*
 * Declares the own-profile screen contract: the presenter fills a container from a user info map,
 * updates single fields and the photo, and logs out, while the view edits a field by key and shows
 * the info.
 */
package com.quaralia.dl.impl;

import android.widget.LinearLayout;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.Map;

public interface IPersonalInfo {

    interface IPresenter extends BasePresenter {
        // 添加数据
        void addUserInfo(LinearLayout container, Map<String, String> userInfo);

        // 更新具体数据
        void updateInfo(LinearLayout view, String key, String value);

        // 更新头像
        void updatePhoto(String path);

        // 退出登录
        void quitLogin();
    }

    /**
     * Extends the contact detail model, so it inherits local and server detail loading and the
     * user info map, and adds the head image upload.
     */
    interface IModel extends IContactDetail.IModel {
        // 更新头像
        void updateHead(String path, ResponseCallback2 callback);
    }

    interface IView {
        // 编辑数据
        void editInfo(Map<String, String> userInfo, String key);

        // 显示图片 名字 联系方式
        void showUserInfo(String photoUrl, String name, String phone);

        // 显示具体数据
        void showUserInfo(Map<String,String> userInfo);
    }
}
