// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.sso;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.stub.plugin.Answer;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the absent "sso" plugin jar (test classpath only). Action "serverOperation":
 * method getToken posts the credentials (OAuth2 password grant) to config oauth-rest-url +
 * oauth-rest-path and keeps the access token in the session and the refresh token in the frame
 * config; method refreshToken runs the refresh_token grant with the kept refresh token, or the
 * client_credentials grant (a token of the app itself) when no user has logged in. Failures:
 * getToken refused by the server (HTTP 200 with "error") -> 200; refreshToken refused -> 401 (the
 * kept tokens are dropped unless isautologout is "0"); other HTTP status -> that status; network
 * or unreadable answer -> -1. Answers arrive on the main thread.
 */
public class SsoProvider extends PluginProvider {

    private static final String KEY_REFRESH_TOKEN = "sso_refresh_token";

    private static final OkHttpClient client = new OkHttpClient();

    @Override
    protected void registerActions() {
        registerAction("serverOperation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                String method = params == null ? null : params.get("method");
                if ("getToken".equals(method)) {
                    getToken(params, callback);
                } else if ("refreshToken".equals(method)) {
                    refreshToken(params, callback);
                } else {
                    Answer.fail(callback, -1, "sso插件不支持的方法：" + method, null);
                }
            }
        });
    }

    /**
     * Password grant; the caller's other fields (encrypttype, usertype, encryptSM2, danweitype, ...)
     * go along as form fields. The password is sent as given.
     */
    private void getToken(Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        if (TextUtils.isEmpty(params.get("loginid")) || TextUtils.isEmpty(params.get("password"))) {
            Answer.fail(callback, -1, "参数错误", null);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue() != null && !"method".equals(key) && !"loginid".equals(key) && !"password".equals(key)) {
                form.add(key, entry.getValue());
            }
        }
        form.add("grant_type", "password")
                .add("username", params.get("loginid"))
                .add("password", params.get("password"))
                .add("client_id", clientId());
        post(form.build(), 200, true, callback);
    }

    private void refreshToken(Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        boolean autoLogout = !"0".equals(params.get("isautologout"));
        String refreshToken = AppConfig.getConfigValue(KEY_REFRESH_TOKEN);
        FormBody.Builder form = new FormBody.Builder().add("client_id", clientId());
        if (TextUtils.isEmpty(refreshToken)) {
            // No user has logged in: the app gets a token of its own.
            form.add("grant_type", "client_credentials");
        } else {
            form.add("grant_type", "refresh_token").add("refresh_token", refreshToken);
        }
        post(form.build(), 401, autoLogout, callback);
    }

    /**
     * Posts the grant; refusedCode is the failure code of an "error" answer or a 401 status, and
     * dropOnRefusal says whether such a refusal drops the kept tokens.
     */
    private void post(FormBody form, final int refusedCode, final boolean dropOnRefusal,
                      final ResponseCallback2<JsonObject> callback) {
        // Before the app params are first fetched, the token service is looked for on the platform.
        String baseUrl = AppConfig.getConfigValue("oauth-rest-url");
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = com.quaralia.core.util.common.AppConfig.getInstance().getPlatformUrl() + "rest/";
        }
        String path = AppConfig.getConfigValue("oauth-rest-path");
        if (TextUtils.isEmpty(path)) {
            path = "oauth2/token";
        }
        String url = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + (path.startsWith("/") ? path.substring(1) : path);
        Request request;
        try {
            request = new Request.Builder().url(url).post(form).build();
        } catch (IllegalArgumentException e) {
            Answer.fail(callback, -1, e.getMessage(), null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Answer.fail(callback, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        if (response.code() == 401 && dropOnRefusal) {
                            dropTokens();
                        }
                        Answer.fail(callback, response.code(), response.message(), null);
                        return;
                    }
                    JsonObject body;
                    try {
                        body = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    } catch (RuntimeException e) {
                        Answer.fail(callback, -1, "认证服务返回格式错误", null);
                        return;
                    }
                    if (body.has("error")) {
                        if (dropOnRefusal) {
                            dropTokens();
                        }
                        String desc = text(body, "error_description");
                        Answer.fail(callback, refusedCode, TextUtils.isEmpty(desc) ? text(body, "error") : desc, body);
                        return;
                    }
                    String accessToken = text(body, "access_token");
                    if (TextUtils.isEmpty(accessToken)) {
                        Answer.fail(callback, -1, "认证服务未返回token", body);
                        return;
                    }
                    com.quaralia.core.util.common.AppConfig.getInstance().setToken(accessToken);
                    String refreshToken = text(body, "refresh_token");
                    if (!TextUtils.isEmpty(refreshToken)) {
                        AppConfig.setConfigValue(KEY_REFRESH_TOKEN, refreshToken);
                    }
                    Answer.ok(callback, body);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static String clientId() {
        String clientId = AppConfig.getConfigValue("oauth-client-id");
        return TextUtils.isEmpty(clientId) ? com.quaralia.core.util.common.AppConfig.getInstance().getAppGuid() : clientId;
    }

    private static void dropTokens() {
        com.quaralia.core.util.common.AppConfig.getInstance().setToken("");
        AppConfig.deleteConfigValue(KEY_REFRESH_TOKEN);
    }

    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
