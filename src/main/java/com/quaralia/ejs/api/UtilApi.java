package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Built-in JS-bridge namespace "util", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 * <p>
 * scan{needResult}: opens the scanner; with needResult 1 the code comes back to this call,
 * otherwise the container opens it as a page (EJSPageController.handleActivityResult).
 */
public class UtilApi implements IBridgeImpl {
    public static String RegisterName = "util";

    public static void scan(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // Only needResult exactly 1 returns the code to this call. Missing or any other value
        // opens it as a page; the container reads this flag back.
        host.getWebloaderControl().pendingData.put("ejs.util.scan#needResult", param.optInt("needResult") == 1);
        // The scanned code reaches this call's callback through the OnScanCode event, as with
        // registerEvent.
        host.getWebloaderControl().putPageParam("OnScanCode", callback.getPort());
        ScanCaptureActivity.go(host.getPageControl().getFragment());
    }
}
