/*
 * Optional plug-in that EJSWebViewClient finds through ServiceLoader. When enabled, it answers
 * every resource request, and it can claim an SSL error through shouldHandleSslError before
 * handleSslError runs.
 */
package com.quaralia.ejs.view.webview;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface WebViewInterceptor {
    boolean isEnabled();

    WebResourceResponse interceptRequest(WebView webView, String url);

    boolean shouldHandleSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

    void handleSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
}
