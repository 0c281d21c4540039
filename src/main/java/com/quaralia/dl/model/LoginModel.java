/*
 * Carries out the login steps against plugins and the EMP server. Token, user info and IM login go
 * through PluginManager only when the matching module is enabled; otherwise they report success
 * with null so the caller's chain of steps can continue. checkEMP checks the user with a direct
 * request and turns certain reply codes into failures. clearLoginInfo and cleanPersonDb drop
 * session state and the per-user database.
 */
package com.quaralia.dl.model;

import android.content.Context;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.db.ModuleDbOpenHelper;
import com.quaralia.dl.impl.ILogin;
import com.quaralia.dl.restapi.EmpApiCall;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 登录model
 */

public class LoginModel implements ILogin.IModel {
    private String lastLoginId;

    public LoginModel() {
        // Read once at construction from the stored login info; clearLoginInfo empties only this
        // field, not the stored info.
        lastLoginId = AppConfig.getInstance().getLoginInfo().optString("loginid");
    }

    @Override
    public String getLastLoginId() {
        return lastLoginId;
    }

    @Override
    public void clearLoginInfo() {
        AppConfig.getInstance().setToken(null);
        AppConfig.getInstance().clearSession();
        lastLoginId = "";
    }

    @Override
    public void requestToken(Context context, String loginId, String password, Map< String, String > params, final ResponseCallback2< JsonObject > callBack) {
        if(AppConfig.getInstance().isModuleEnabled("sso")) {
            Map<String,String> map = new HashMap<>();
            // Extra params go in first, so loginid, password and method override any same-named
            // keys the caller passed.
            if(params != null)
                map.putAll(params);
            map.put("loginid", loginId);
            map.put("password", password);
            map.put("method", "getToken");


            PluginManager.getInstance().request(context, "sso.provider.serverOperation", map, callBack);
         } else {
            if(callBack != null)
                callBack.onResponse(null);
        }
    }

    @Override
    public void requestUserInfo(Context context, final ResponseCallback2< JsonObject > callBack) {
        if(AppConfig.getInstance().isModuleEnabled("contact")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getUserInfo");

            PluginManager.getInstance().request(context, "contact.provider.serverOperation", params, callBack);
        } else {
            if(callBack != null)
                callBack.onResponse(null);
        }
    }

    @Override
    public void loginIM(Context context, String loginid, String password, final ResponseCallback2<JsonObject> callBack) {
        if(AppConfig.getInstance().isModuleEnabled("qim")) {
            final Map<String, String> params = new HashMap<>();
            params.put("method", "login");
            params.put("loginid", loginid);
            params.put("password", password);

            PluginManager.getInstance().request(context, "qim.provider.serverOperation", params, callBack);
        } else {
            if(callBack != null)
                callBack.onResponse(null);
        }
    }

    @Override
    public void checkEMP(Context context, String loginId, String password, String token, final ResponseCallback2 callBack) {
        final Call<ResponseBody> requestCall = EmpApiCall.checkUser(loginId, password, token);
        // When no call can be built, this reports success with null at once.
        if(requestCall == null)
            callBack.onResponse(null);
        else {
            // Token auto-refresh is turned off for this request.
            new SimpleRequest(context, requestCall, new ResponseCallback2< JsonObject >() {
                @Override
                public void onResponse(JsonObject result) {
                    if(callBack != null) {
                        int code = result.get("code").getAsInt();
                        String desc = result.get("desc").getAsString();

                        // A normal reply with code 1001, 1002 or 1003 is passed on as a failure
                        // carrying desc and the full reply; any other code counts as success.
                        if (code == 1001 || code == 1002 || code == 1003) {
                            callBack.onFailure(code, desc, result);
                        }
                        else
                            callBack.onResponse(result);
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, JsonObject error) {
                    if(callBack != null)
                        callBack.onFailure(errCode, errMsg, error);
                }
            })
            .setAutoRefreshToken(false)
            .call();
        }
    }

    @Override
    public void cleanPersonDb() {
        // The module database instance is dropped first; then, if the message module is enabled,
        // its plugin is asked to disconnect its own database, with no callback.
        ModuleDbOpenHelper.cleanInstance();
        if(AppConfig.getInstance().isModuleEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "disconnectDb");
            PluginManager.getInstance().request(AppContext.getInstance(), "message.provider.localOperation", params, null);
        }
    }
}
