/*
 * Carries out the login steps by handing each one to an optional plugin through PluginManager, or
 * to the EmpApiCall user check request. Each plugin-backed method first tests
 * AppConfig.isPluginEnabled. When that plugin is off, it answers its callback at once with
 * onResponse(null), so callers can chain the steps the same way whether or not the plugin exists.
 * The last login id is read once from the stored user info when the object is built. It changes
 * only through clearLoginInfo, which also wipes the stored user info and login data.
 */
package com.quaralia.zb.model;

import android.content.Context;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.db.ModuleDbOpenHelper;
import com.quaralia.zb.impl.ILogin;
import com.quaralia.zb.restapi.EmpApiCall;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class LoginModel implements ILogin.IModel
{
    /**
     * 最后一次登录的账号
     */
    private String lastLoginId;
    
    public LoginModel()
    {
        // Read once here; later changes to the stored user info do not reach this field, and only
        // clearLoginInfo resets it (to an empty string).
        lastLoginId = AppConfig.getInstance().getUserInfo().optString("loginid");
    }
    
    @Override
    public String getLastLoginId()
    {
        return lastLoginId;
    }
    
    @Override
    public void clearLoginInfo()
    {
        AppConfig.getInstance().setUserInfo(null);
        AppConfig.getInstance().clearLoginData();
        lastLoginId = "";
    }
    
    @Override
    public void requestToken(Context context, String loginId, String encryptKey, Map<String, String> otherParams,
            ResponseCallback2<JsonObject> callBack)
    {
        if (AppConfig.getInstance().isPluginEnabled("sso"))
        {
            Map<String, String> ssoParams = new HashMap<>();
            if (otherParams != null)
            {
                // Caller parameters are copied first so the fixed keys below overwrite any entries
                // of the same name; for example an otherParams entry loginid=x is replaced by the
                // loginId argument.
                ssoParams.putAll(otherParams);
            }
            ssoParams.put("loginid", loginId);
            ssoParams.put("password", encryptKey);
            ssoParams.put("encrypttype", "1");
            ssoParams.put("method", "getToken");
            PluginManager.getInstance().invoke(context, "sso.provider.serverOperation", ssoParams, callBack);
        }
        else if (callBack != null)
        {
            // Without the SSO plugin the caller gets a null result instead of a token and has to
            // treat null as no token.
            callBack.onResponse(null);
        }
        
    }
    
    @Override
    public void requestUserInfo(Context context, ResponseCallback2<JsonObject> callBack)
    {
        if (AppConfig.getInstance().isPluginEnabled("contact"))
        {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getUserInfo");
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, callBack);
        }
        else if (callBack != null)
        {
            callBack.onResponse(null);
        }
    }
    
    @Override
    public void loginIM(Context context, String loginId, String password, ResponseCallback2<JsonObject> callBack)
    {
        if (AppConfig.getInstance().isPluginEnabled("qim"))
        {
            Map<String, String> params = new HashMap<>();
            params.put("method", "login");
            params.put("loginid", loginId);
            params.put("password", password);
            PluginManager.getInstance().invoke(context, "qim.provider.serverOperation", params, callBack);
        }
        else if (callBack != null)
        {
            callBack.onResponse(null);
        }
        
    }
    
    @Override
    public void checkEMP(Context context, String loginId, String userGuid, String empName, ResponseCallback2 callBack)
    {
        Call<ResponseBody> requestCall = EmpApiCall.checkUser(loginId, userGuid, empName);
        // A null call means no request could be built; the callback is then answered directly with
        // onResponse(null) and nothing is sent.
        if (requestCall == null)
        {
            callBack.onResponse(null);
        }
        else
        {
            new SimpleRequest(context, requestCall, new ResponseCallback2<JsonObject>()
            {
                @Override
                public void onResponse(JsonObject data)
                {
                    if (callBack != null)
                    {
                        int code = data.get("code").getAsInt();
                        String desc = data.get("desc").getAsString();
                        // Codes 1001, 1002 and 1003 in an otherwise successful reply are rerouted
                        // to onFailure with the reply attached; any other code, e.g. 0, goes to
                        // onResponse.
                        if (1001 == code || 1002 == code || 1003 == code)
                        {
                            callBack.onFailure(code, desc, data);
                        }
                        else
                        {
                            callBack.onResponse(data);
                        }
                    }
                }
                
                @Override
                public void onFailure(int code, String desc, JsonObject data)
                {
                    if (callBack != null)
                    {
                        callBack.onFailure(code, desc, data);
                    }
                }
            }).setAutoRefreshToken(false).call();
        }
        
    }
    
    /**
     * 清除数据
     */
    @Override
    public void cleanPersonDb()
    {
        // The module database helper instance is dropped first; then the message plugin is told to
        // disconnect its database, using the application context because this method receives
        // none, and passing no callback.
        ModuleDbOpenHelper.cleanInstance();
        if (AppConfig.getInstance().isPluginEnabled("message"))
        {
            Map<String, String> map = new HashMap<>();
            map.put("method", "disconnectDb");
            PluginManager.getInstance().invoke(FrmApplication.getApplication(), "message.provider.localOperation", map,
                    null);
        }
    }
}
