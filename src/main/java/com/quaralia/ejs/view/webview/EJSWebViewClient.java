/*
 * Forwards the WebView's navigation, page lifecycle and error events to a WebViewCallback, merging
 * the three kinds of load error into one onReceivedError signature. An optional
 * WebViewInterceptor, the first found through ServiceLoader when the client is built, gets the
 * first say over resource requests and SSL errors. When there is no interceptor, or it declines,
 * the callback decides.
 */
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
        // The interceptor is looked up once per client. When none is registered the field stays
        // null and every decision goes to the callback.
        ServiceLoader<WebViewInterceptor> serviceLoader = ServiceLoader.load(WebViewInterceptor.class);
        if (serviceLoader != null && serviceLoader.iterator().hasNext()) {
            interceptor = serviceLoader.iterator().next();
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {

    }

    /**
     * Each string URL goes to the callback, and returning true stops the WebView from loading it,
     * so any load has to come from the callback.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        callback.onOverrideUrl(webView, url);
        return true;
    }

    /**
     * The request-based overload keeps the default behaviour and does not call the callback.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        callback.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        callback.onPageFinished(webView, url);
    }


    /**
     * The description is a CharSequence here and is converted to a String to match the callback's
     * signature.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        callback.onReceivedError(webView, request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        callback.onReceivedError(webView, failingUrl, errorCode, description);
    }

    /**
     * HTTP failures reuse onReceivedError with the status code, such as 404, in the errorCode
     * slot, so callers see engine codes and HTTP statuses through one parameter.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        callback.onReceivedError(webView, webResourceRequest.getUrl().toString()
                , webResourceResponse.getStatusCode(), webResourceResponse.getReasonPhrase());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // An enabled interceptor's answer is final, even when it is null, and the callback is not
        // consulted.
        if (interceptor != null && interceptor.isEnabled()) {
            return interceptor.interceptRequest(webView, url);
        }
        WebResourceResponse response = callback.interceptRequest(webView, url);
        // A null from the callback falls back to the default handling.
        if (response == null) {
            return super.shouldInterceptRequest(webView, url);
        }
        return response;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The interceptor handles an SSL error only when it claims it; otherwise the callback
        // receives the handler and the error.
        if (interceptor != null && interceptor.shouldHandleSslError(webView, sslErrorHandler, sslError)) {
            interceptor.handleSslError(webView, sslErrorHandler, sslError);
        } else {
            callback.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }
}
