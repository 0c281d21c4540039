/*
 * Declares the contracts for a startup screen. The model fetches app config asynchronously and
 * keeps first-run and login flags, a jump URL and error-log upload. The view routes to a web page,
 * to login or to the main screen, and can show a warning or an image. The presenter adds only a
 * boolean environment check on top of BasePresenter.
 */
package com.quaralia.zb.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

/**
 * 初始化页接口
 */
public interface IInit {
    interface IModel {
        /**
         * 请求App配置信息
         *
         * @param context
         * @param callback
         */
        void requestAppConfig(Context context, ResponseCallback2 callback);

        /**
         * 是否第一次加载
         *
         * @return
         */
        boolean getIsFirst();

        /**
         * Setters pair with the getters above them, so first-run and login state are read and
         * written through the model.
         */
        void setIsFirst(boolean isFirst);

        boolean getIsLogin();

        void setIsLogin(boolean isLogin);

        /**
         * 提交错误日志
         *
         * @param context
         */
        void uploadErrorLog(Context context);

        void initData();

        /**
         * Stores the URL that getJunmUrl returns; goEJSPage in the view is the call that takes a
         * URL to open.
         */
        void setJumpUrl(String url);

        String getJunmUrl();

    }

    interface IView {
        void goEJSPage(String url);

        void goLogin();

        void goMain();

        void showWarning(String msg);

        void showImage(String imgURL);
    }

    interface IPresenter extends BasePresenter {
        /**
         * Returns a boolean result with no callback, so the check completes synchronously.
         */
        boolean checkEnvironment();
    }
}
