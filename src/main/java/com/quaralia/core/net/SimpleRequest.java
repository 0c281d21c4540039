/*
 * call() enqueues the Retrofit call; its result goes through handleResponse or straight to fail.
 * Both end in post, which hands the outcome to the callback on the main thread. The instance keeps
 * mutable state across a retry: call is replaced by a clone and autoRefreshToken is switched off,
 * so a second 401 after the retry reaches the callback instead of refreshing again.
 * setAutoRefreshToken must be called before call() to affect the first response.
 */
package com.quaralia.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one Retrofit call and unwraps the framework envelope {"code", "msg", "data"}: code 1 gives
 * onResponse(data), any other code onFailure(code, msg, body); a non-2xx status gives
 * onFailure(status, message, null) and a network or parse error onFailure(-1, message, null).
 * On a 401 the token is refreshed through the sso plugin once and the call repeated, unless
 * setAutoRefreshToken(false). Callbacks run on the main thread; a page (Activity) that has been
 * destroyed meanwhile gets none.
 */
public class SimpleRequest<T> {

    /** When true the HTTP clients log requests and responses. */
    public static boolean NEED_LOG = false;

    /**
     * Matched both as an HTTP status and as an envelope code, since either path can pass it to
     * fail.
     */
    private static final int TOKEN_EXPIRED = 401;

    private final Context context;
    private Call<ResponseBody> call;
    private final ResponseCallback2<T> callback;
    private boolean autoRefreshToken = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SimpleRequest(Context context, Call<ResponseBody> call, ResponseCallback2<T> callback) {
        this.context = context;
        this.call = call;
        this.callback = callback;
    }

    public SimpleRequest(Call<ResponseBody> call, ResponseCallback2<T> callback) {
        this(null, call, callback);
    }

    /**
     * With no callback the outcome is dropped, but a 401 still triggers the token refresh and
     * retry.
     */
    public SimpleRequest(Context context, Call<ResponseBody> call) {
        this(context, call, null);
    }

    public SimpleRequest<T> setAutoRefreshToken(boolean autoRefreshToken) {
        this.autoRefreshToken = autoRefreshToken;
        return this;
    }

    public void call() {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                fail(-1, t.getMessage(), null);
            }
        });
    }

    private void handleResponse(Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            fail(response.code(), response.message(), null);
            return;
        }
        final Object result;
        JsonObject body;
        try {
            // A body that is not a JSON object, or that lacks "code", throws here and is reported
            // as -1 with the exception message.
            body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            int code = body.get("code").getAsInt();
            if (code != 1) {
                JsonElement msg = body.get("msg");
                // The whole envelope is passed as errorData; an absent or JSON-null msg becomes an
                // empty message.
                fail(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString(), body);
                return;
            }
            result = convert(body.get("data"));
        } catch (Exception e) {
            fail(-1, e.getMessage(), null);
            return;
        }
        post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (callback != null) {
                    callback.onResponse((T) result);
                }
            }
        });
    }

    /**
     * Turns the payload into the callback's type argument: a JSON element is passed as it is
     * (absent data as an empty JsonObject), any other type is read with Gson.
     */
    private Object convert(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            data = new JsonObject();
        }
        Type type = resultType();
        // Example: a ResponseCallback2<JsonObject> with an object payload gets the parsed element
        // itself. With Object.class every element passes isInstance, so no conversion happens.
        if (type instanceof Class && ((Class<?>) type).isInstance(data)) {
            return data;
        }
        return new Gson().fromJson(data, type);
    }

    private Type resultType() {
        if (callback != null) {
            // Only the callback's own class is searched, so the type is found when that class
            // directly implements ResponseCallback2<X>, such as an anonymous class; otherwise the
            // raw JsonElement is passed on.
            for (Type t : callback.getClass().getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback2.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or non-Activity context always gets the answer; an Activity gets it only
                // while it is not destroyed.
                if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
                    answer.run();
                }
            }
        });
    }

    private void fail(final int code, final String msg, final JsonObject data) {
        post(new Runnable() {
            @Override
            public void run() {
                // Refresh runs only when the sso plugin is enabled and only while autoRefreshToken
                // is still true.
                if (code == TOKEN_EXPIRED && autoRefreshToken && AppConfig.getInstance().isPluginEnabled("sso")) {
                    refreshTokenAndRetry(code, msg, data);
                } else if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }

    private void refreshTokenAndRetry(final int code, final String msg, final JsonObject data) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "refreshToken");
        // The plugin call needs a Context, so the application context is used when the request has
        // none.
        PluginManager.getInstance().invoke(context == null ? FrmApplication.getContext() : context, "sso.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A Retrofit Call runs only once, so the retry uses a clone; turning
                // autoRefreshToken off makes a second 401 go to the callback.
                call = call.clone();
                autoRefreshToken = false;
                call();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                if (callback != null) {
                    // The caller sees the original 401 code, message and body, not the refresh
                    // error.
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }
}
