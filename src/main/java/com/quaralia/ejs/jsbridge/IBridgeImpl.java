package com.quaralia.ejs.jsbridge;

/**
 * Marker of a JS bridge API class. An implementor declares {@code public static String RegisterName}
 * and public static methods {@code (EJSHost, WebView, JSONObject, Callback)} that pages can call.
 */
public interface IBridgeImpl {
}
