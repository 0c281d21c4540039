/*
 * Host-side receiver for the events that EJSWebViewClient and EJSChromeClient pass on: page
 * lifecycle, progress, titles, load and SSL errors, and overridden URLs. It also gives access to
 * the host control and the file chooser.
 */
package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;

import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

public interface WebViewCallback {
    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onPageFinished(WebView webView, String url);

    void onProgressChanged(WebView webView, int newProgress);

    /**
     * Returning null lets EJSWebViewClient fall back to the default loading.
     */
    WebResourceResponse interceptRequest(WebView webView, String url);

    /**
     * errorCode carries both WebView error codes and HTTP status codes.
     */
    void onReceivedError(WebView webView, String url, int errorCode, String description);

    void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

    void onOverrideUrl(WebView webView, String url);

    void onReceivedTitle(String url, String title);

    List<String> getStorageKeys();

    EJSHost getWebControl();

    FileChooserHandler getFileChooser();
}
