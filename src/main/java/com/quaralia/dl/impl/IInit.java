/*
 * Declares the startup contract. The presenter checks the environment. The model loads initial
 * data, requests the app configuration through a ResponseCallback2, keeps a first-launch flag and
 * a jump URL, and uploads error logs. The view goes to the main screen, opens a page by URL, shows
 * an image or warns.
 */
package com.quaralia.dl.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface IInit {

    interface IPresenter extends BasePresenter {
        // 检查环境
        boolean checkEnvironment();
    }

    interface IModel {
        // 初始化数据
        void initData();

        // 请求初始化信息
        void requestAppConfig(Context mContext, ResponseCallback2 callback);

        // 是否是第一次进入
        boolean getIsFirst();

        // 保存是否是第一次启动
        void setIsFirst(boolean isFirst);

        // 获取跳转的页面地址
        String getJunmUrl();

        // 保存跳转的页面地址
        void setJumpUrl(String url);

        // 上传异常信息
        void uploadErrorLog(Context mContext);
    }

    interface IView {
        // 跳转到应用主要操作界面
        void goMain();

        // 跳转到某个页面
        void goEJSPage(String url);

        // 显示图片
        void showImage(String url);

        // 显示警告语
        void showWarning(String msg);
    }
}
