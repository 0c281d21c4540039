/*
 * Carries out the login model's steps by calling plugin services, plus one direct verify request
 * sent through SimpleRequest. Each plugin-backed step (token, user info, IM login) first checks
 * AppConfig to see whether its module is enabled. When the module is off, the callback gets a null
 * response, so the caller's sign-in chain still moves on. The only state kept here is the login id
 * read from the stored profile at construction, which clearLoginInfo empties. cleanPersonDb
 * releases the local database helper and asks the message plugin to disconnect its own database.
 */
package com.quaralia.app.message;

import android.content.Context;

import com.quaralia.app.api.ApiFactory;
import com.quaralia.app.contract.LoginContract.LoginModel;
import com.quaralia.app.db.ModuleDbOpenHelper2;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 注册、登录逻辑集合
 */
public class AccountPresenter implements LoginModel {

    /**
     * Cached copy of the profile's login id. It is read once in the constructor and is not re-read
     * when the profile changes later.
     */
    private String loginId;

    public AccountPresenter() {
        // Keeps the login id from the stored profile for getLastLoginId.
        loginId = AppConfig.getInstance().getProfile().optString("loginid");
    }

    @Override
    public String getLastLoginId() {
        return loginId;
    }

    @Override
    public void clearLoginInfo() {
        // Resets the server URL and user data in AppConfig. The cached id then becomes an empty
        // string rather than null, so getLastLoginId returns "" afterward.
        AppConfig.getInstance().setServerUrl(null);
        AppConfig.getInstance().clearUserData();
        loginId = "";
    }

    @Override
    public void requestToken(Context context, String userName, String password, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        if (AppConfig.getInstance().isModuleEnabled("sso")) {
            // Builds a fresh map so the caller's params map is never changed. Because the fixed
            // keys are put after putAll, they override same-named entries: params {"method":"x"}
            // still sends method "getToken".
            Map<String, String> param = new HashMap<>();
            if (params != null) {
                param.putAll(params);
            }
            param.put("loginid", userName);
            param.put("password", password);
            param.put("method", "getToken");
            // The plugin's result reaches the caller's callback as passed, with no handling here.
            PluginManager.getInstance().callService(context, "sso.provider.serverOperation", param, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void requestUserInfo(Context context, ResponseCallback2<JsonObject> callback) {
        if (AppConfig.getInstance().isModuleEnabled("contact")) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getUserInfo");
            PluginManager.getInstance().callService(context, "contact.provider.serverOperation", param, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void loginIM(Context context, String loginId, String password, ResponseCallback2<JsonObject> callback) {
        if (AppConfig.getInstance().isModuleEnabled("qim")) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "login");
            param.put("loginid", loginId);
            param.put("password", password);
            PluginManager.getInstance().callService(context, "qim.provider.serverOperation", param, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void checkEMP(Context context, String userName, String code, String token, final ResponseCallback2 callback) {
        // When ApiFactory gives no call, the request is skipped and the callback completes with
        // null. On this path the callback is used without a null check.
        Call<ResponseBody> requestCall = ApiFactory.createVerifyRequest(userName, code, token);
        if (requestCall == null) {
            callback.onResponse(null);
        } else {
            // Token auto-refresh is turned off for this request. Codes 1001, 1002 and 1003 are
            // turned into failures that carry the server's desc and the full result. Every other
            // code goes to onResponse with the whole JSON object.
            new SimpleRequest(context, requestCall, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JsonObject result) {
                    if (callback != null) {
                        int code = result.get("code").getAsInt();
                        String desc = result.get("desc").getAsString();
                        switch (code) {
                            case 1001:
                            case 1002:
                            case 1003:
                                callback.onFailure(code, desc, result);
                                break;
                            default:
                                callback.onResponse(result);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorDesc, JsonObject errResponse) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorDesc, errResponse);
                    }
                }
            }).setAutoRefreshToken(false).call();
        }
    }

    @Override
    public void cleanPersonDb() {
        // The local helper is released even when the message module is disabled. The plugin call
        // uses the application context and a null callback, so nothing waits for the disconnect.
        ModuleDbOpenHelper2.releaseInstance();
        if (AppConfig.getInstance().isModuleEnabled("message")) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "disconnectDb");
            PluginManager.getInstance().callService(AppContext.getInstance(), "message.provider.localOperation", param, null);
        }
    }
}
