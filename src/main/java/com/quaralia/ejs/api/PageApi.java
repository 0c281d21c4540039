package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Built-in JS-bridge namespace "page", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 * <p>
 * close{resultData}: closes the page's screen, handing resultData back to the screen that opened it.
 */
public class PageApi implements IBridgeImpl {
    public static String RegisterName = "page";

    public static void close(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // resultData is returned only when present; a JSON object or number is passed on as its
        // text.
        if (param.has("resultData")) {
            ActivityResultUtil.returnResult(host.getPageControl().getActivity(), param.optString("resultData"));
        }
        // The reply goes out before finish(), while the page can still receive it.
        callback.applySuccess();
        host.getPageControl().getActivity().finish();
    }
}
