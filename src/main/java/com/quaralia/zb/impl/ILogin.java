package com.quaralia.zb.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 登录页接口
 */
public interface ILogin {
    interface IView {
        void showLastLoginId(String loginId);

        void onLoginSuccess();

        void onLoginFail(String msg);

        /**
         * Called when failed attempts pass the limit that checkMoreFail enforces.
         */
        void onLoginMoreFail();
    }

    interface IModel {
        /**
         * 核实账号信息
         *
         * @param context
         * @param loginId
         * @param loginPwd
         * @param validateCode
         * @param callback
         */
        void checkEMP(Context context, String loginId, String loginPwd, String validateCode, ResponseCallback2
                callback);

        /**
         * 获取登录token
         *
         * @param context
         * @param loginId
         * @param loginPwd
         * @param imagedate
         * @param callback
         */
        void requestToken(Context context, String loginId, String loginPwd, Map<String,String> imagedate, ResponseCallback2<JsonObject> callback);

        /**
         * 获取用户详细信息
         *
         * @param context
         * @param callback
         */
        void requestUserInfo(Context context, ResponseCallback2<JsonObject> callback);

        /**
         * 登录IM
         *
         * @param context
         * @param loginId
         * @param loginPwd
         * @param callback
         */
        void loginIM(Context context, String loginId, String loginPwd, ResponseCallback2<JsonObject> callback);

        /**
         * 获取上次登录ID
         *
         * @return
         */
        String getLastLoginId();

        /**
         * 清除登录信息
         */
        void clearLoginInfo();

        /**
         * 清理人员数据库
         */
        void cleanPersonDb();
    }

    interface IPresenter extends BasePresenter {
        /**
         * 登录
         *
         * @param loginId
         * @param loginPwd
         * @param imagedate
         */
        void startLogin(String loginId, String loginPwd, Map<String,String> imagedate);

        /**
         * 清理登录信息
         */
        void clearLoginInfo();

        /**
         * Stops a second startLogin from running while one is still in progress.
         */
        boolean isLogining();

        /**
         * 检验
         * @param userId
         * @return
         */
        boolean checkMoreFail(String userId);

        /**
         *登录框添加人脸登陆相关
         * @param userId
         */
        void initFaceLoginView(String userId);
    }
}
