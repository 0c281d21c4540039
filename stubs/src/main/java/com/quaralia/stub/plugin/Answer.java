// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback2;

/**
 * Part of the stand-in plugins: hands a plugin's answer to its caller on the main thread, after the
 * call has returned, as the network answers come.
 */
public final class Answer {

    private Answer() {
    }

    public static void ok(final ResponseCallback2<JsonObject> callback, final JsonObject reply) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(reply);
                }
            }
        });
    }

    public static void fail(final ResponseCallback2<JsonObject> callback, final int code, final String msg,
                            final JsonObject data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }
}
