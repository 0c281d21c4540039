package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.core.config.AppConfig;
import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Built-in JS-bridge namespace "storage", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 * <p>
 * setItem{key, value} / getItem{key}: the page's values, kept in the app config under "ejs_" + key,
 * where a veryLongString bridge message finds its parts (EJSChromeClient).
 */
public class StorageApi implements IBridgeImpl {
    public static String RegisterName = "storage";

    public static void setItem(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // The "ejs_" prefix keeps page keys apart from the app's own config names. A missing value
        // is stored as "".
        AppConfig.setConfigValue("ejs_" + param.optString("key"), param.optString("value"));
        callback.applySuccess();
    }

    public static void getItem(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        JSONObject result = new JSONObject();
        try {
            // A missing key reads "ejs_". A null config value leaves "value" out of the result.
            result.put("value", AppConfig.getConfigValue("ejs_" + param.optString("key")));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // The reply is sent even if the put failed.
        callback.applySuccess(result);
    }
}
