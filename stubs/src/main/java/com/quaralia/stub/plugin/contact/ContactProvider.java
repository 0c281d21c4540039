// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.contact;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.stub.plugin.PlatformCall;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Stand-in for the absent "contact" plugin jar (test classpath only). Action "serverOperation",
 * method getUserInfo: fetches the user JSON of the token's user from the platform endpoint
 * "getuserinfo" through the framework's network layer (Bearer token, envelope, token refresh on
 * 401), so failures come as SimpleRequest gives them. Every other method of "serverOperation" and
 * "localOperation" goes the same way to "contact/&lt;method&gt;" (the plugin keeps no local copy of
 * the organisation); a successful synOrganization stores its time as config "key_lastSynTime", and
 * the local getContactDetailInfo answers the flat fields only (no "secondoulist"); a successful
 * updatePersonalPhoto puts the new "photourl" into the session's user info.
 */
public class ContactProvider extends PluginProvider {

    /** The platform's contact endpoints used by this stand-in. */
    interface ContactApi {
        @FormUrlEncoded
        @POST("getuserinfo")
        Call<ResponseBody> getUserInfo(@Field("params") String params);
    }

    @Override
    protected void registerActions() {
        registerAction("serverOperation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, final ResponseCallback2<JsonObject> callback) {
                String method = params == null ? null : params.get("method");
                if ("getUserInfo".equals(method)) {
                    getUserInfo(context, callback);
                } else if ("synOrganization".equals(method)) {
                    PlatformCall.post(context, "contact", params, new ResponseCallback2<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {
                            String time = data.has("syntime") ? data.get("syntime").getAsString() : "";
                            com.quaralia.core.config.AppConfig.setConfigValue("key_lastSynTime", time);
                            if (callback != null) {
                                callback.onResponse(data);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, JsonObject data) {
                            if (callback != null) {
                                callback.onFailure(code, msg, data);
                            }
                        }
                    });
                } else if ("updatePersonalPhoto".equals(method)) {
                    PlatformCall.post(context, "contact", params, new ResponseCallback2<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject data) {
                            // The session's user info takes the new photo, where the app reads its avatar.
                            try {
                                org.json.JSONObject user = AppConfig.getInstance().getUserInfo();
                                user.put("photourl", data.get("photourl").getAsString());
                                AppConfig.getInstance().setUserInfo(user.toString());
                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }
                            if (callback != null) {
                                callback.onResponse(data);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, JsonObject data) {
                            if (callback != null) {
                                callback.onFailure(code, msg, data);
                            }
                        }
                    });
                } else {
                    PlatformCall.post(context, "contact", params, callback);
                }
            }
        });
        registerAction("localOperation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, final ResponseCallback2<JsonObject> callback) {
                String method = params == null ? null : params.get("method");
                if (!"getContactDetailInfo".equals(method)) {
                    PlatformCall.post(context, "contact", params, callback);
                    return;
                }
                PlatformCall.post(context, "contact", params, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        data.remove("secondoulist");
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        if (callback != null) {
                            callback.onFailure(code, msg, data);
                        }
                    }
                });
            }
        });
    }

    private void getUserInfo(Context context, ResponseCallback2<JsonObject> callback) {
        ContactApi api = AuthTokenHelper.createApi(AppConfig.getInstance().getPlatformUrl(), ContactApi.class);
        if (api == null) {
            if (callback != null) {
                callback.onFailure(-1, "参数错误", null);
            }
            return;
        }
        new SimpleRequest<JsonObject>(context, api.getUserInfo("{}"), callback).call();
    }
}
