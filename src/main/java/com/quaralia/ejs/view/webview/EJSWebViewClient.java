package com.quaralia.ejs.view.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ServiceLoader;

public class EJSWebViewClient extends WebViewClient {
    private WebViewCallback callback;
    private WebViewInterceptor interceptor;

    public EJSWebViewClient(WebViewCallback callback) {
        this.callback = callback;
        ServiceLoader<WebViewInterceptor> serviceLoader = ServiceLoader.load(WebViewInterceptor.class);
        if (serviceLoader != null && serviceLoader.iterator().hasNext()) {
            interceptor = serviceLoader.iterator().next();
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        callback.onOverrideUrl(webView, s);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        callback.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        callback.onPageFinished(webView, s);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        callback.onReceivedError(webView, request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        callback.onReceivedError(webView, s1, i, s);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        callback.onReceivedError(webView, webResourceRequest.getUrl().toString()
                , webResourceResponse.getStatusCode(), webResourceResponse.getReasonPhrase());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        if (interceptor != null && interceptor.isEnabled()) {
            return interceptor.interceptRequest(webView, s);
        }
        WebResourceResponse response = callback.interceptRequest(webView, s);
        if (response == null) {
            return super.shouldInterceptRequest(webView, s);
        }
        return response;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (interceptor != null && interceptor.shouldHandleSslError(webView, sslErrorHandler, sslError)) {
            interceptor.handleSslError(webView, sslErrorHandler, sslError);
        } else {
            callback.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }
}
