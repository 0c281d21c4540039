/*
 * Declares the contracts for a contact detail screen. The model supplies the user's detail map, a
 * list of secondary units, a mail-send URL and an IM plugin name. It loads the contact either from
 * local data or from the server, and both paths report a JsonObject. The presenter extends
 * BasePresenter. It fills caller-supplied widgets, builds a shortcut menu and decides whether the
 * page may close. The view only exposes argument-less triggers that redraw user info and the
 * shortcut menu.
 */
package com.quaralia.zb.impl;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 联系人详情
 */
public interface IContactDetail {
    interface IView {
        /**
         * Takes no arguments, so whatever it displays has to come from state held outside this
         * call.
         */
        void showUserInfo();

        void showShortcutMenu();

    }

    interface IModel {
        /**
         * 发送邮件URL
         */
        String getMailSendUrl();
        /**
         * 获取userDetailInfo，主要用于展示在界面上
         */
        Map<String, String> getUserDetailInfo();
        /**
         * 获取userSecondOUList，主要用于展示在界面上
         */
        List<Map<String, String>> getSecondOUList();
        /**
         * 添加到联系人
         */
        void addCurrentContact();
        /**
         * 获取IM插件名
         *
         * @return
         */
        String getIMPluginName();
        /**
         * 获取本地数据
         *
         * @param callback
         */
        void getLocalData(ResponseCallback2<JsonObject > callback);
        /**
         * 获取服务器数据
         *
         * @param responseCallback
         */
        void getServerData(ResponseCallback2<JsonObject > responseCallback);

    }

    interface IPresenter extends BasePresenter {
        /**
         * 添加快捷方式菜单
         *
         * @param frameContainer
         */
        void addShortcutMenu(LinearLayout frameContainer);

        /**
         * Receives the target widgets directly, unlike IView.showUserInfo, which takes none; the
         * second-unit container is a LinearLayout so it can hold several entries.
         */
        void addUserInfo(DrawableText userName, ImageView img_userimg, TextView nd_orgName, LinearLayout
                et_second_orgName);

        /**
         * 退出页面逻辑判断
         *
         * @return
         */
        boolean finishPage();
    }
}
