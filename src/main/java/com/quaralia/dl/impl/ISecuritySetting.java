/*
 * Declares the security settings contract for gesture lock, fingerprint, face login and password
 * change. The model has one method, which reports the face login state as an int. The presenter
 * toggles the features and handles activity results by request code, and the view shows each
 * feature as on or off.
 */
package com.quaralia.dl.impl;

import android.content.Intent;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface ISecuritySetting {

    interface IModel {
        // 获取是否开启人脸识别
        int getFaceLoginState();
    }

    interface IPresenter extends BasePresenter {
        // 处理页面返回结果
        void onActivityResult(int requestCode, Intent data);

        // 设置手势密码
        void setLockpattern(boolean isOpen);

        // 设置指纹密码
        void setLockfinger();

        // 重新设置手势密码
        void resetLockpattern();

        // 更改密码
        void changePwd();

        // 设置人脸识别
        void setFaceLogin(boolean isOpen);
    }

    interface IView {
        // 设置手势密码是否显示
        void showLockpatternSetting(boolean isOpen);

        // 是否开启了指纹登录
        void showLockfingerSetting(boolean isOpen);

        // 是否开启了人脸识别登录
        void showFaceLoginSetting(boolean isOpen);
    }
}
