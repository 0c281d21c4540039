package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Built-in JS-bridge namespace "event", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 * <p>
 * registerEvent{key}: the page's callback on this call answers each time the container fires the
 * event key (OnPageResume, OnClickBack, OnScanCode, OnMqttMessage, ...); unRegisterEvent{key} stops it.
 */
public class EventApi implements IBridgeImpl {
    public static String RegisterName = "event";

    public static void registerEvent(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // Stores the callback's port under the event key and sends no reply now. The page hears
        // back only when the event fires; a missing key registers "".
        host.getWebloaderControl().putPageParam(param.optString("key"), callback.getPort());
    }

    public static void unRegisterEvent(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // Removes the key before answering, so no event for it arrives after the success reply.
        host.getWebloaderControl().removePageParam(param.optString("key"));
        callback.applySuccess();
    }
}
