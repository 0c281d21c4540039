/*
 * Contract for file picking on behalf of web pages. EJSChromeClient passes the single-Uri request
 * to openFileChooser and the Uri-array request to showFileChooser; the interface also declares
 * onActivityResult and reset.
 */
package com.quaralia.ejs.view.webview;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface FileChooserHandler {
    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void showFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void reset();

}
