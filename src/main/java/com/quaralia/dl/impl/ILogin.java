/*
 * Declares the login contract. The presenter starts a login from a user name, password and extra
 * parameters and reports whether one is running. The model requests a token, checks the user with
 * name, password and token, requests user info and logs in to IM, each answering through a
 * ResponseCallback2. The model can also clear the personal database and the saved login info. The
 * view shows success, a failure message or the last login id.
 */
package com.quaralia.dl.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

public interface ILogin {

    interface IPresenter extends BasePresenter {

        // 开始登陆
        void startLogin(String userName, String password, Map<String, String> params);

        // 显示人脸登陆
        void initFaceLoginView(String userName);

        // 是否正在登陆
        boolean isLogining();

        // 清除登陆信息
        void clearLoginInfo();
    }

    interface IModel {
        // 获取上次登陆的用户
        String getLastLoginId();

        // 验证个人信息
        void checkEMP(Context mContext, String userName, String password, String token, ResponseCallback2 callback);

        // 请求个人信息
        void requestUserInfo(Context mContext, ResponseCallback2<JsonObject> callback);

        // 请求登陆token
        void requestToken(Context mContext, String userName, String password, Map<String, String> params, ResponseCallback2<JsonObject> callback);

        // IM登陆
        void loginIM(Context mContext, String userName, String password, ResponseCallback2<JsonObject> callback);

        // 清理个人数据库
        void cleanPersonDb();

        // 清理登陆信息
        void clearLoginInfo();
    }

    interface IView {
        // 成功登陆
        void onLoginSuccess();

        // 登陆失败,显示错误信息
        void onLoginFail(String msg);

        // 显示上次的登陆账号
        void showLastLoginId(String userId);
    }
}
