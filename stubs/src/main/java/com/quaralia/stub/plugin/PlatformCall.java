// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Part of the stand-in plugins: posts a plugin method to the platform endpoint
 * "&lt;plugin&gt;/&lt;method&gt;" through the framework's network layer (Bearer token, envelope,
 * token refresh on 401); the other parameters go as the JSON of the form field "params".
 */
public final class PlatformCall {

    interface PlatformApi {
        @FormUrlEncoded
        @POST("{plugin}/{method}")
        Call<ResponseBody> call(@Path("plugin") String plugin, @Path("method") String method, @Field("params") String params);
    }

    private PlatformCall() {
    }

    public static void post(Context context, String plugin, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        PlatformApi api = AuthTokenHelper.createApi(AppConfig.getInstance().getPlatformUrl(), PlatformApi.class);
        String method = params == null ? null : params.get("method");
        if (api == null || method == null || method.isEmpty()) {
            if (callback != null) {
                callback.onFailure(-1, "参数错误", null);
            }
            return;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"method".equals(entry.getKey()) && entry.getValue() != null) {
                json.addProperty(entry.getKey(), entry.getValue());
            }
        }
        new SimpleRequest<JsonObject>(context, api.call(plugin, method, json.toString()), callback).call();
    }
}
