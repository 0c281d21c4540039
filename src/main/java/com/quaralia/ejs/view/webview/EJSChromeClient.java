/*
 * Bridges the WebView's chrome events to the hosting page. File-chooser, progress and title events
 * go to the WebViewCallback, JavaScript prompt messages go to the JS bridge of the host's loader
 * control, and alert, confirm and geolocation requests are answered through native dialogs. Prompt
 * messages marked as very long strings are first rebuilt from values stored in AppConfig.
 * Full-screen custom views are shown in an overlay created on the page root, which hides the
 * navigation bar and switches to landscape. onHideCustomView reverses these steps, so it relies on
 * onShowCustomView having run first.
 */
package com.quaralia.ejs.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.ejs.control.EJSPageController;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EJSChromeClient extends WebChromeClient {
    /**
     * Full-screen overlay added to the page root on the first onShowCustomView and reused after
     * that.
     */
    protected FrameLayout customViewContainer;
    /**
     * Navigation bar visibility saved when a custom view is shown and restored when it is hidden.
     */
    protected int customViewVisibility = View.GONE;
    private WebViewCallback callback;
    private final PageControl pageControl;
    /**
     * Created on first use in resolveStorageKeys and reused for later deletions.
     */
    private AsyncTaskRunner asyncHelper;
    /**
     * The custom view now shown; while it is non-null, any further show request is refused.
     */
    protected View customView;
    /**
     * Static, so this flag is shared by every instance of this class.
     */
    public static boolean customViewShown = false;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Reads the page control once, so callback.getWebControl() must already return a host with a
     * page control.
     */
    public EJSChromeClient(WebViewCallback callback) {
        this.callback = callback;
        pageControl = callback.getWebControl().getPageControl();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        FileChooserHandler fileChooser = callback.getFileChooser();
        fileChooser.openFileChooser(uploadMsg, acceptType, capture);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        FileChooserHandler fileChooser = callback.getFileChooser();
        fileChooser.showFileChooser(webView, filePathCallback, fileChooserParams);
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        callback.onProgressChanged(webView, newProgress);
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        DialogUtil.showConfirmDialog(pageControl.getRootView().getContext(), null, origin + " 请求获取您的位置信息", false,
                "允许", "拒绝",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                });
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        callback.onReceivedTitle(webView.getUrl(), title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // Long messages arrive as storage keys and are replaced by the stored text before they
        // reach the bridge.
        message = resolveStorageKeys(message);
        if (callback.getWebControl().getWebloaderControl() != null) {
            String backResult = callback.getWebControl().getWebloaderControl().getJsBridge().callJava(callback.getWebControl(), message);
            result.confirm(backResult);
        } else {
            // Without a loader control there is no JS bridge to call, so the page is replaced with
            // a blank page and the prompt is confirmed with no value.
            callback.getWebControl().getEjsWebView().loadUrl(EJSPageController.BLANK_PAGE_URL);
            result.confirm();
        }
        // Returning true keeps the WebView's own prompt dialog from showing; both branches have
        // already confirmed the result.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        DialogUtil.showAlertDialog(view.getContext(), null, message, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        result.cancel();
        return true;
    }

    /**
     * Returning true makes the page's confirm() take its answer from these buttons: the first
     * confirms and the second cancels.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        DialogUtil.showConfirmDialog(view.getContext(), null, message, false,
                "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        return true;
    }


    /**
     * 对超长参数的桥接消息，用本地存储中 storageKey 对应的值拼接替换，并在后台清除这些存储项
     */
    private String resolveStorageKeys(String message) {
        // Only bridge messages with this exact prefix are rewritten; any other message is returned
        // unchanged.
        if (message.startsWith("EpointJSBridge://veryLongString")) {
            // Takes the text after the first "veryLongString?", which must be a JSON object of
            // string lists such as {"storageKey":["p1","p2"]}.
            String paramStr = message.substring(message.indexOf("veryLongString?") + "veryLongString?".length());
            try {
                Gson gson = new Gson();
                Map<String, List<String>> paramMap = gson.fromJson(paramStr, new TypeToken<Map<String,List<String>>>() {
                }.getType());
                if (paramMap.containsKey("storageKey")) {
                    StringBuilder sb = new StringBuilder();
                    final List<String> storageKeys = paramMap.get("storageKey");
                    // Values are joined in list order with no separator. If ejs_p1 holds {"a": and
                    // ejs_p2 holds 12}, the result is {"a":12}.
                    for (String key : storageKeys) {
                        String value = AppConfig.getConfigValue("ejs_" + key);
                        sb.append(value);
                    }
                    if (asyncHelper == null) {
                        asyncHelper = new AsyncTaskRunner();
                    }
                    // Deletion is queued only after every value has been read into sb, so the
                    // returned text does not depend on the background task.
                    asyncHelper.execute(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            for (String key : storageKeys) {
                                AppConfig.deleteConfigValue("ejs_" + key);
                            }
                            return null;
                        }
                    }, null);
                    return sb.toString();
                }
            } catch (Exception e) {
                // If the JSON is malformed or a lookup throws, the message is returned as
                // received; a map without storageKey also ends up at the final return.
                return message;
            }
        }
        return message;
    }

    /**
     * The page root is used as the overlay's parent, and at most one custom view is shown at a
     * time.
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        customViewShown = true;
        // The overlay is created once, sized to fill the root, and only when the root can hold
        // children.
        if (customViewContainer == null) {
            View root = pageControl.getRootView();
            if (root instanceof ViewGroup) {
                customViewContainer = new FrameLayout(root.getContext());
                ((ViewGroup) root).addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // A second request is dismissed at once through its own callback, and the view already
        // shown stays in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customView.setVisibility(View.VISIBLE);
        customViewCallback = callback;
        customViewContainer.addView(customView);
        customViewContainer.setVisibility(View.VISIBLE);
        // Brings the overlay in front of the web content already in the root.
        customViewContainer.bringToFront();
        View topbar = pageControl.getNbBar().getRootView();
        // Saved before the bar is hidden, so that onHideCustomView can restore the bar's earlier
        // state instead of forcing it visible.
        customViewVisibility = topbar.getVisibility();
        Context context = customViewContainer.getContext();
        topbar.setVisibility(View.GONE);
        // Orientation changes only when the overlay's context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Undoes onShowCustomView. It returns early when nothing is shown, so a second call does
     * nothing.
     */
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (customView == null)
            return;
        customView.setVisibility(View.GONE);
        customViewContainer.removeView(customView);
        customView = null;
        customViewContainer.setVisibility(View.GONE);
        // Any exception thrown by the view's callback is ignored, so the bar and orientation are
        // still restored.
        try {
            customViewCallback.onCustomViewHidden();
        } catch (Exception e) {
        }
        View topbar = pageControl.getNbBar().getRootView();
        topbar.setVisibility(customViewVisibility);
        Context context = customViewContainer.getContext();
        // Orientation goes to portrait, not to whatever it was before the view was shown.
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
