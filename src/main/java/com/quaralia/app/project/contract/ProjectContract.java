package com.quaralia.app.project.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 定义用户登录业务涉及到的视图和数据层逻辑接口。
 */
public interface ProjectContract {


    /**
     * View callbacks for the login screen. The presenter clears its loggingIn flag before each
     * failure or success call, so the view can read isLoggingIn() from inside them.
     */
    interface LoginView {
        /**
         * 登录失败
         *
         * @param errorMsg 错误消息
         */
        void onLoginFailure(String errorMsg);

        /**
         * 登录成功
         */
        void onLoginSuccess();

        /**
         * 启动时回传已保存的登录账号
         *
         * @param loginId 登录账号
         */
        void onLoginWarning(String loginId);
    }

    /**
     * Presenter for the login flow. login() chains SSO, user info, credential login and QIM in
     * that order, and each step runs only after the previous one responds.
     */
    interface LoginPresenter2 extends BasePresenter {


        /**
         * 登录
         *
         * @param username 登录账号
         * @param password 登录密码
         * @param values 参数
         * @param typeFlag 标签类型
         */
        void login(String username, String password, Map<String, String> values, String typeFlag);


        /**
         * 切换环境
         *
         * @param mCallback 接口回调
         * @param typeFlag 标签类型
         */
        void switchEnvironment(ResponseCallback2<Void> mCallback, String typeFlag);

        /**
         * 是否正在登录中
         *
         * @return BOOL ：正在登录中
         */
        boolean isLoggingIn();

        /**
         * 释放视图和页面控制的引用
         */
        void release();
    }

    /**
     * 登录业务涉及到的数据层接口。
     */
    interface ProjectRepository {

        /**
         * 登录SSO
         *
         * @param context
         * @param username 登录账号
         * @param password 登录密码
         * @param values 参数
         * @param mCallback 接口回调
         * @param typeFlag 标签类型
         */
        void loginSso(Context context, String username, String password, Map<String, String> values, ResponseCallback2<JsonObject> mCallback, String typeFlag);

        /**
         * 获取LoginId
         */
        String getLoginId();

        /**
         * 加载用户信息
         *
         * @param context
         * @param typeFlag 标签类型
         * @param mCallback 接口回调
         */
        void loadUserInfo(Context context, String typeFlag, ResponseCallback2<JsonObject> mCallback);

        /**
         * 登录QIM
         *
         * @param context
         * @param username 登录账号
         * @param password 登录密码
         * @param mCallback 接口回调
         */
        void loginQim(Context context, String username, String password, ResponseCallback2<JsonObject> mCallback);

        /**
         * 登录
         *
         * @param context
         * @param username 登录账号
         * @param userguid 用户guid
         * @param displayname 显示名称
         * @param mCallback 接口回调
         */
        void loginWithCredentials(Context context, String username, String userguid, String displayname, ResponseCallback2<JsonObject> mCallback);

        /**
         * 切换服务并拉取平台参数
         *
         * @param context
         * @param typeFlag 标签类型
         * @param mCallback 接口回调
         */
        void switchServer(Context context, ResponseCallback2<Void> mCallback, String typeFlag);

        /**
         * 退出登录
         *
         * @param context
         */
        void logout(Context context);

        /**
         * 断开消息连接
         */
        void disconnectMessage();
    }

}
