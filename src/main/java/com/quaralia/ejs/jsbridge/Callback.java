package com.quaralia.ejs.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reply channel of one JS call: answers the page on the call's port by evaluating
 * {@code EpointJSBridge.onFinish(port, {code, msg, result})} in the web view (code 1 success, 0 failure).
 */
public class Callback {
    /**
     * One main-looper handler serves every callback, so evaluateJavascript always runs on the UI
     * thread, whatever thread answers.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String port;
    private final WebView webView;

    public Callback(String port, WebView webView) {
        this.port = port;
        this.webView = webView;
    }

    public String getPort() {
        return port;
    }

    /**
     * Answers with an empty object as result, not null.
     */
    public void applySuccess() {
        apply(1, "", new JSONObject());
    }

    /**
     * @param result Map, List, JSONObject, JSONArray, gson JsonElement, String or number
     */
    public void applySuccess(Object result) {
        apply(1, "", result);
    }

    public void applyFail(String msg) {
        apply(0, msg, null);
    }

    /**
     * The page is answered even if a field fails to encode; fields after the failing one are then
     * missing.
     */
    public void apply(int code, String msg, Object result) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", code);
            response.put("msg", msg == null ? "" : msg);
            response.put("result", toJsonValue(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // quote makes the port a JS string literal. The response's JSON text is used directly as a
        // JS object literal.
        evaluate("EpointJSBridge.onFinish(" + JSONObject.quote(port) + ", " + response + ")");
    }

    /**
     * Tells the page that a load failed; here the port carries the error code.
     */
    public void applyNativeError(String url, String description) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", port);
            error.put("msg", description == null ? "" : description);
            error.put("url", url == null ? "" : url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        evaluate("EpointJSBridge.onNativeError(" + error + ")");
    }

    private static Object toJsonValue(Object result) throws JSONException {
        // JSONObject.wrap does not know gson types, so they are rebuilt from their JSON text.
        if (result instanceof JsonElement) {
            return new JSONTokener(result.toString()).nextValue();
        }
        return JSONObject.wrap(result);
    }

    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
