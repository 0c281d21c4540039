package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.IBridgeImpl;

/**
 * Built-in JS-bridge namespace "page", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 */
public class PageApi implements IBridgeImpl {
    public static String RegisterName = "page";
}
