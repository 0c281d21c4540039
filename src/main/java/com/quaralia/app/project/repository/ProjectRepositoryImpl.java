/*
 * Carries out the login data steps either as plugin calls through PluginManager to named
 * providers, or as HTTP calls built by EmpApiCall and run by SimpleRequest. When a plugin is
 * disabled, loginSso, loadUserInfo and loginQim answer with onResponse(null) rather than a
 * failure, so callers can treat a null result as a skipped step. typeFlag drives two choices: "1"
 * and "2" select encrypted SSO fields and the device-info user source, while "1", "2", "3" and any
 * other value each select an app key in switchServer. switchServer sets the app key, wipes local
 * data when the saved platform URL differs from the current one, then fetches the platform config
 * and stores it. Two different AppConfig classes are used: the util one holds user and session
 * state, and core.config.AppConfig is a key-value frame config.
 */
package com.quaralia.app.project.repository;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.project.config.ProjectConfig;
import com.quaralia.app.project.contract.ProjectContract;
import com.quaralia.app.project.device.DeviceInfoUploader;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.sso.manager.SsoManager;
import com.quaralia.zb.db.ModuleDbOpenHelper;
import com.quaralia.zb.restapi.EmpApiCall;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 实现登录业务数据层的接口。
 */
public class ProjectRepositoryImpl implements ProjectContract.ProjectRepository {

    /**
     * Captured once in the constructor and never refreshed.
     */
    private String loginId;
    public ProjectRepositoryImpl() {
        // optString returns "" when no loginid is stored.
        loginId = AppConfig.getInstance().getUserInfo().optString("loginid");
    }


    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public void loginSso(Context context, String username, String password, Map<String, String> values, ResponseCallback2<JsonObject> mCallback, String typeFlag) {
        if (AppConfig.getInstance().isPluginEnabled("sso")) {
            // Resets the SSO extra parameters to an empty map before each request.
            SsoManager.getInstance().setExtraParams(new HashMap<>());
            Map<String, String> params = new HashMap<>();
            // The caller's values are copied first, so loginid, password and method always
            // override any entries with the same keys.
            if (values != null) {
                params.putAll(values);
            }
            params.put("loginid", username);
            params.put("password", password);
            params.put("method", "getToken");
            // For flags "1" and "2", three encryption and user-type fields are added. Other flags,
            // such as "3", send only the base fields.
            if (typeFlag.equals("1") || typeFlag.equals("2")) {
                params.put("encrypttype", "1");
                params.put("usertype", "2");
                params.put("encryptSM2", "1");
            }
            PluginManager.getInstance().invoke(context, "sso.provider.serverOperation", params, mCallback);
        } else {
            if (mCallback != null) {
                mCallback.onResponse(null);
            }
        }
    }

    @Override
    public void loadUserInfo(Context context, String typeFlag, ResponseCallback2<JsonObject> callback) {
        // Flags "1" and "2" take the device-info upload response as the user record. Any other
        // flag asks the contact plugin for getUserInfo.
        if (typeFlag.equals("1") ||
                typeFlag.equals("2")) {
            Call<ResponseBody> request = DeviceInfoUploader.uploadDeviceInfo();
            // With no request built, checkParams reports onFailure(-1, "参数错误") and nothing is
            // sent.
            if (checkParams(request, callback)) {
                new SimpleRequest(request, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleResponse(response);
                    }

                    /**
                     * 请求响应json处理
                     *
                     * @param result
                     */
                    void handleResponse(JsonObject result) {
                        // Moves a non-null ccworksequenceid into sequenceid. For example,
                        // {"ccworksequenceid":"abc"} becomes {"sequenceid":"abc"}, which the
                        // presenter's sequenceid check accepts. A JSON null value leaves both
                        // fields as they are.
                        if (AppConfig.getInstance().isPluginEnabled("ccim")) {
                            if (result.has("ccworksequenceid") && !result.get("ccworksequenceid").isJsonNull()) {
                                result.addProperty("sequenceid", result.get("ccworksequenceid").getAsString());
                                result.remove("ccworksequenceid");
                            }
                        }
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject result) {
                        if (callback != null) {
                            callback.onFailure(statusCode, desc, result);
                        }
                    }
                }).setAutoRefreshToken(false).call();
            }
        } else {
            if (AppConfig.getInstance().isPluginEnabled("contact")) {
                Map<String, String> params = new HashMap<>();
                // Invoked with the caller's callback directly, so the plugin's answer reaches the
                // presenter unchanged.
                params.put("method", "getUserInfo");
                PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
            } else {
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
        }
    }

    @Override
    public void loginQim(Context context, String username, String password, ResponseCallback2<JsonObject> mCallback) {
        if (AppConfig.getInstance().isPluginEnabled("qim")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "login");
            params.put("loginid", username);
            params.put("password", password);
            // Passes the credentials through to the qim provider unchanged.
            PluginManager.getInstance().invoke(context, "qim.provider.serverOperation", params, mCallback);
        } else {
            if (mCallback != null) {
                mCallback.onResponse(null);
            }
        }
    }

    @Override
    public void loginWithCredentials(Context context, String username, String userguid, String displayName, final ResponseCallback2<JsonObject> mCallback) {
        // When checkUser builds no request, the step reports success with a null result.
        Call<ResponseBody> request = EmpApiCall.checkUser(username, userguid, displayName);
        if (request == null) {
            mCallback.onResponse(null);
        } else {
            new SimpleRequest(request, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    handleResponse(response);
                }

                /**
                 * 返回码为1001、1002、1003时按失败回调
                 */
                void handleResponse(JsonObject result) {
                    if (mCallback != null) {
                        int code = result.get("code").getAsInt();
                        String desc = result.get("desc").getAsString();
                        // The response code becomes the failure statusCode and the response desc
                        // becomes the message. For example, code 1002 goes to onFailure(1002,
                        // desc, result), while any other code, such as 0, counts as success.
                        if (code == 1001 || code == 1002 || code == 1003) {
                            mCallback.onFailure(code, desc, result);
                        } else {
                            mCallback.onResponse(result);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String desc, JsonObject result) {
                    if (mCallback != null) {
                        mCallback.onFailure(statusCode, desc, result);
                    }
                }
            }).setAutoRefreshToken(false).call();
        }
    }

    @Override
    public void disconnectMessage() {
        if (AppConfig.getInstance().isPluginEnabled("message")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "disconnectDb");
            // Uses the application context rather than a caller's context and passes no callback,
            // so nothing reports the outcome.
            PluginManager.getInstance().invoke(FrmApplication.getContext(), "message.provider.localOperation", params, null);
        }
    }

    @Override
    public void switchServer(Context context, ResponseCallback2<Void> mCallback, String typeFlag) {
        // TextUtils.equals also accepts null. "2" maps to zbKey, "1" to tbKey and "3" to gzKey,
        // while null or any other value maps to appKey.
        if (TextUtils.equals("2", typeFlag)){
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().zbKey);
        } else if (TextUtils.equals("1", typeFlag)){
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().tbKey);
        } else if (TextUtils.equals("3", typeFlag)){
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().gzKey);
        } else {
            AppConfig.getInstance().setAppKey(ProjectConfig.getInstance().appKey);
        }
        // This is the platform URL saved after the last config fetch that returned commonparams.
        // When it is empty, nothing is wiped. When it differs from the current platform URL, the
        // module database, user and login data, token and login flag are all cleared.
        String serverURL = com.quaralia.core.config.AppConfig.getConfigValue("key_PlatformURL");
        if (!TextUtils.isEmpty(serverURL)) {
            if (!serverURL.equals(AppConfig.getInstance().getPlatformUrl())) {
                // 平台地址变化时清理本地数据和登录状态
                ModuleDbOpenHelper dbHelper = ModuleDbOpenHelper.getInstance();
                // The helper can be absent, in which case only the AppConfig state is cleared.
                if (dbHelper != null) {
                    dbHelper.clearDb();
                }
                AppConfig.getInstance().clearUserData();
                AppConfig.getInstance().clearLoginData();
                AppConfig.getInstance().setUserInfo(null);
                AppConfig.getInstance().setToken("");
                AppConfig.getInstance().setLogin(false);
            }
        }
        Call<ResponseBody> request = EmpApiCall.getAppConfig();
        if (request != null) {
            new SimpleRequest(request, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    if (result != null) {
                        if (result.has("commonparams")) {
                            // Every commonparams entry is also saved to the frame config under its
                            // own key. getAsString throws if a value is not a primitive.
                            for (Map.Entry<String, JsonElement> entry : result.get("commonparams").getAsJsonObject().entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue().getAsString();
                                // Besides saving the value, two keys have side effects:
                                // business-rest-url also sets the business REST URL, and a
                                // non-empty app-init-jump-url opens the personal database for
                                // sharing.
                                switch (key) {
                                    case "business-rest-url":
                                        AppConfig.getInstance().setBusinessRestUrl(value);
                                        break;
                                    case "app-init-jump-url":
                                        if (!TextUtils.isEmpty(value)) {
                                            ModuleDbOpenHelper.sharePersonalDb();
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                com.quaralia.core.config.AppConfig.setConfigValue(key, value);
                            }

                            // Saved only when commonparams was present. A later switch to the same
                            // platform then matches this value and keeps the local data.
                            com.quaralia.core.config.AppConfig.setConfigValue("key_PlatformURL", AppConfig.getInstance().getPlatformUrl());
                        }

                        if (result.has("entermenuparams")) {
                            // Stored as serialized JSON text.
                            com.quaralia.core.config.AppConfig.setConfigValue("entermenuparams", result.get("entermenuparams").toString());
                        }
                    }

                    // A null result is answered as an empty config.
                    if (mCallback != null) {
                        mCallback.onResponse(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, String desc, @Nullable JsonObject result) {
                    // The app key and any wipe done above stay in place when this request fails.
                    if (mCallback != null) {
                        mCallback.onFailure(statusCode, desc, result);
                    }
                }
            }).call();
        }
    }

    @Override
    public void logout(Context context) {
        // An empty sequence id means there is no session to close, so no request is sent.
        String sequenceid = com.quaralia.core.config.AppConfig.getSequenceId();
        if (!TextUtils.isEmpty(sequenceid)) {
            Call<ResponseBody> request = EmpApiCall.logout(sequenceid);
            new SimpleRequest(request, new ResponseCallback2() {
                @Override
                public void onResponse(Object response) {
                    // Cleared only on success, so after a failed logout the same id is sent again
                    // on the next call.
                    com.quaralia.core.config.AppConfig.clearSequenceId();
                }

                @Override
                public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject result) {

                }
            }).call();
        }
    }


    /**
     * 参数校验：请求对象不能为空
     *
     * @param result
     * @param jsonCallback
     * @return
     */
    private boolean checkParams(Object result, ResponseCallback2 jsonCallback) {
        // Only checks the request object. A non-null request passes without calling the callback.
        if (result != null) {
            return true;
        }
        if (jsonCallback != null) {
            jsonCallback.onFailure(-1, "参数错误", null);
        }
        return false;
    }
}
