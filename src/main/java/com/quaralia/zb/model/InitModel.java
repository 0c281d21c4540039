/*
 * Holds the start-up state of the init screen, namely the login flag, whether the app runs for the
 * first time and the jump address, and refreshes it from the server's app config. initData
 * re-reads all three values from two config stores: the static key-value store in core.config and
 * the singleton in core.util.common. It runs in the constructor, after a platform change wipes
 * login data, and after a config reply is stored. uploadErrorLog sends any saved error log and
 * clears it only on success.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.project.config.ProjectConfig;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.zb.db.ModuleDbOpenHelper;
import com.quaralia.zb.impl.IInit;
import com.quaralia.zb.restapi.EmpApiCall;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 初始化页面的Model层
 */

public class InitModel implements IInit.IModel {
    private boolean isLogin = false;
    private boolean isFirst;//是否第一次安装
    private String jumpUrl;//跳转地址

    public InitModel() {
        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        jumpUrl = com.quaralia.core.config.AppConfig.getConfigValue("app-init-jump-url");
        // isFirst is true whenever "key_isFirst" has no stored value. setIsFirst changes only this
        // field, and the next initData reads the store again.
        isFirst = TextUtils.isEmpty(com.quaralia.core.config.AppConfig.getConfigValue("key_isFirst"));
        isLogin = AppConfig.getInstance().isLogin();
    }

    /**
     * 是否已经登录
     */
    @Override
    public boolean getIsLogin() {
        return this.isLogin;
    }

    /**
     * 设定登录状态
     *
     * @param isLogin 是否已经登录
     */
    @Override
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * 是否第一次
     */
    @Override
    public boolean getIsFirst() {
        return this.isFirst;
    }

    /**
     * 设定是否第一次
     */
    @Override
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * 获取登录页面跳转地址
     */
    @Override
    public String getJunmUrl() {
        return this.jumpUrl;
    }

    /**
     * 设定登录页面跳转地址
     */
    @Override
    public void setJumpUrl(String url) {
        this.jumpUrl = url;
    }

    /**
     * 请求应用配置信息
     *
     * @param context  上下文
     * @param callBack 结果回调
     */
    @Override
    public void requestAppConfig(Context context, final ResponseCallback2 callBack) {
        // The user type of the last project login selects the app key the config is asked with:
        // "1", "2" and "3" give the tb, zb and gz keys, anything else the app's own key.
        String usertype = com.quaralia.core.config.AppConfig.getConfigValue("usertype");
        if (TextUtils.equals("2", usertype)) {
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().zbKey);
        } else if (TextUtils.equals("1", usertype)) {
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().tbKey);
        } else if (TextUtils.equals("3", usertype)) {
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().gzKey);
        } else {
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().appKey);
        }
        // 判断平台地址如果有更新先清除旧数据
        String key_PlatformURL = com.quaralia.core.config.AppConfig.getConfigValue("key_PlatformURL");
        // The stored platform address is compared with the current one. When they differ, the
        // module database, user data, token and login are wiped and the fields are re-read, so
        // getIsLogin turns false. An empty stored address, as before any config reply has been
        // stored, skips the wipe.
        if (!TextUtils.isEmpty(key_PlatformURL)
                && !key_PlatformURL.equals(AppConfig.getInstance().getPlatformUrl())) {
            ModuleDbOpenHelper openHelper = ModuleDbOpenHelper.getInstance();
            // A null helper skips only the database step; the rest of the data is still cleared.
            if (openHelper != null) {
                openHelper.clearDb();
            }
            AppConfig.getInstance().clearUserData();
            AppConfig.getInstance().clearLoginData();
            AppConfig.getInstance().setUserInfo(null);
            AppConfig.getInstance().setToken("");
            AppConfig.getInstance().setLogin(false);
            initData();
        }

        Call<ResponseBody> call = EmpApiCall.getAppConfig();
        // When no call is available, nothing is sent and callBack is not invoked.
        if (call != null) {
            new SimpleRequest(context, call, new ResponseCallback2<JsonObject>() {

                @Override
                public void onResponse(JsonObject result) {
                    if (result != null) {
                        if (result.has("commonparams")) {
                            JsonObject commonParams = result.get("commonparams").getAsJsonObject();
                            // Every common parameter is stored under its own key, whatever its
                            // name; the two keys in the switch get extra handling before they are
                            // stored.
                            for (Map.Entry<String, JsonElement> param : commonParams.entrySet()) {
                                String key = param.getKey();
                                String value = param.getValue().getAsString();
                                switch (key) {
                                    case "app-init-jump-url":
                                        if (!TextUtils.isEmpty(value)) { // 当有跳转地址时，切换数据库到个人级别
                                            ModuleDbOpenHelper.sharePersonalDb();
                                        }
                                        break;
                                    case "business-rest-url":
                                        AppConfig.getInstance().setBusinessRestUrl(value);
                                        break;
                                }
                                com.quaralia.core.config.AppConfig.setConfigValue(key, value);
                            }
                            // Written after the parameters, and only when "commonparams" is
                            // present, so the next requestAppConfig compares against the platform
                            // these values came from.
                            com.quaralia.core.config.AppConfig.setConfigValue("key_PlatformURL", AppConfig.getInstance().getPlatformUrl());
                        }

                        if (result.has("entermenuparams")) {
                            // Stored as the raw JSON text of the element, without parsing.
                            com.quaralia.core.config.AppConfig.setConfigValue("entermenuparams", result.get("entermenuparams").toString());
                        }
                    }

                    // Re-reading picks up any new "app-init-jump-url" stored above, so getJunmUrl
                    // returns it.
                    initData();
                    // A null result is answered as an empty config.
                    callBack.onResponse(null);
                }

                @Override
                public void onFailure(int errorCode, String message, @Nullable JsonObject exception) {
                    // Failures are handed on unchanged; the stored config and the fields stay as
                    // they were, apart from any wipe done above.
                    callBack.onFailure(errorCode, message, exception);
                }
            }).call();
        }
    }

    /**
     * 上传错误日志
     *
     * @param context 上下文
     */
    @Override
    public void uploadErrorLog(Context context) {
        String errorMessage = com.quaralia.core.config.AppConfig.getErrorLog();
        // Nothing is sent when no log is stored.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        Call<ResponseBody> call = EmpApiCall.uploaderrorlog(errorMessage);
        new SimpleRequest(context, call, new ResponseCallback2() {
            @Override
            public void onResponse(Object result) {
                // The log is cleared only after a successful upload; on failure it stays stored
                // for the next call.
                com.quaralia.core.config.AppConfig.clearErrorLog();
            }

            @Override
            public void onFailure(int errorCode, String message, @Nullable JsonObject exception) {
            }
        }).call();
    }
}
