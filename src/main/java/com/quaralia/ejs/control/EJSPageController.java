/*
 * Drives one hybrid web page shown by an EJSHost. The constructor attaches client callbacks to the
 * WebView, registers the script bridge API classes and makes the status page's retry button reload
 * the page. After that, loadPageUrl shows either the page, an offline status screen or the raw URL
 * as text. Android callbacks (activity results, permission results, resume and pause, segment
 * taps, downloads) are turned into parameter maps and passed to the page's script through
 * JSEventDispatcher. The dispatcher reads the same resultParams map that putPageParam writes. Most
 * methods use webView or webViewHolder, and release sets both to null.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.MediaPicker;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.lifecycle.PageLifecycleManager;
import com.quaralia.ejs.R;
import com.quaralia.ejs.api.AudioApi;
import com.quaralia.ejs.api.AuthApi;
import com.quaralia.ejs.api.CardApi;
import com.quaralia.ejs.api.DeviceApi;
import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.api.IOApi;
import com.quaralia.ejs.api.NavigatorApi;
import com.quaralia.ejs.api.PageApi;
import com.quaralia.ejs.api.RuntimeApi;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.api.StreamApi;
import com.quaralia.ejs.api.UIApi;
import com.quaralia.ejs.api.UtilApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ejs.view.webview.WebViewCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.segbar.ActionBarSeg;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EJSPageController implements
        ActionBarSeg.OnSegSelectListener, DownloadListener {

    private EJSHost pageView;
    public EJSBean pageBean;
    public WebView webView;

    public WebViewCallback webViewHolder;

    /**
     * Handed to JSEventDispatcher by reference in the constructor, so every putPageParam or
     * removePageParam change is seen by the dispatcher.
     */
    private HashMap<String, String> resultParams = new HashMap<>();

    /**
     * Holds one-off flags keyed by strings such as "ejs.util.scan#needResult";
     * handleActivityResult reads that key and then removes it.
     */
    public HashMap<String, Object> pendingData = new HashMap<>();

    public JSEventDispatcher eventDispatcher;

    private MediaPicker imageChooser;

    @Deprecated
    public static int REQUEST_CODE_CAPTURE_LEGACY = 0x1010;

    public static int REQUEST_CODE_CAPTURE_PHOTO = 0x1012;
    public static int REQUEST_CODE_CHOOSE_FILE = 0x1013;
    public static int REQUEST_CODE_PERMISSION = 0x1014;
    public static int REQUEST_CODE_MATISSE = 0x1015;
    public static String BLANK_PAGE_URL = "about:blank";

    /**
     * Stays -1 until setPermissionRequestCode is called; onPermissionsResult passes it to
     * PermissionUtil to look up the permission's status.
     */
    public int permissionRequestCode = -1;
    private JSBridgeAuth bridgeAuth;
    /**
     * A per-instance bridge object, although registerBridges uses the static JSBridge.register.
     */
    private JSBridge jsBridge = new JSBridge();

    public EJSPageController(EJSHost view, EJSBean bean, EJSWebView webView) {
        this.pageView = view;
        this.pageBean = bean;
        this.webView = webView;
        // Built before setupWebView so the dispatcher exists before any page callback can fire.
        this.eventDispatcher = new JSEventDispatcher(webView, resultParams);
        this.imageChooser = new MediaPicker();
        this.bridgeAuth = new JSBridgeAuth();
        setupWebView();
        registerBridges();

        view.getPageControl().getStatusPage().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPageUrl();
            }
        });
    }

    /**
     * Maps each API class to its RegisterName through a static call, so the registrations are
     * global and are repeated on every construction.
     */
    private void registerBridges() {
        JSBridge.register(AuthApi.RegisterName, AuthApi.class);
        JSBridge.register(DeviceApi.RegisterName, DeviceApi.class);
        JSBridge.register(EventApi.RegisterName, EventApi.class);
        JSBridge.register(NavigatorApi.RegisterName, NavigatorApi.class);
        JSBridge.register(PageApi.RegisterName, PageApi.class);
        JSBridge.register(RuntimeApi.RegisterName, RuntimeApi.class);
        JSBridge.register(StreamApi.RegisterName, StreamApi.class);
        JSBridge.register(UIApi.RegisterName, UIApi.class);
        JSBridge.register(UtilApi.RegisterName, UtilApi.class);
        JSBridge.register(StorageApi.RegisterName, StorageApi.class);
        JSBridge.register(AudioApi.RegisterName, AudioApi.class);
        JSBridge.register(IOApi.RegisterName, IOApi.class);
        JSBridge.register(CardApi.RegisterName, CardApi.class);
    }

    private void setupWebView() {
        // One holder is wrapped by both the WebViewClient and the ChromeClient, so both share its
        // state, such as the storage-key stack and the file chooser.
        webViewHolder = new EJSWebViewClient(pageView);
        webView.setWebViewClient(new com.quaralia.ejs.view.webview.EJSWebViewClient(webViewHolder));
        webView.setWebChromeClient(new EJSChromeClient(webViewHolder));
        // Downloads are routed to onDownloadStart on this controller.
        webView.setDownloadListener(this);
    }

    public void loadPageUrl() {
        if (pageBean != null && pageBean.pageUrl != null) {
            if (pageBean.pageUrl.startsWith("http://") || pageBean.pageUrl.startsWith("https://") || pageBean.pageUrl.startsWith("file://")) {
                if (DeviceUtil.getNetworkType(webView.getContext()) == -1 && (pageBean.pageUrl.startsWith("http://") || pageBean.pageUrl.startsWith("https://"))) {
                    pageView.getPageControl().getStatusPage().showStatus(StatusViewController.STATUS_NETWORK);
                } else {
                    // Placeholders are filled in first, then the URL is normalized.
                    webView.loadUrl(NumberUtil.normalizeUrl(fillUrlPlaceholders(pageBean.pageUrl)));
                }
            } else {
                String message = pageBean.pageUrl;
                webView.loadDataWithBaseURL(null, "<html><body><h2>" + TextUtils.htmlEncode(message) + "</h2></body></html>", "text/html", "utf-8", null);
            }
        } else {
            pageView.getPageControl().toast(pageView.getPageControl().getContext().getString(R.string.status_data_error));
            pageView.getPageControl().getActivity().finish();
        }
    }

    /**
     * The storage keys form a URL stack that this method changes in place. With [A,B,C] and
     * canGoBack false, it loads B and drops C, leaving [A,B]. With canGoBack true, it reloads the
     * top entry C. A single entry with canGoBack false closes the activity. With an empty stack,
     * it reloads the page URL or closes the activity.
     */
    public void goBack(boolean canGoBack) {
        List<String> storageKeys = webViewHolder.getStorageKeys();
        if (!storageKeys.isEmpty()) {//堆栈不为空
            if (canGoBack) {
                webView.loadUrl(NumberUtil.normalizeUrl(storageKeys.get(storageKeys.size() - 1)));
            } else if (storageKeys.size() == 1) {
                this.pageView.getPageControl().getActivity().finish();
            } else {
                String previousUrl = storageKeys.get(storageKeys.size() - 2);
                storageKeys.remove(storageKeys.size() - 1);
                webView.loadUrl(NumberUtil.normalizeUrl(previousUrl));
            }
        } else {
            if (canGoBack) {
                loadPageUrl();
            } else {
                this.pageView.getPageControl().getActivity().finish();
            }
        }
    }

    public JSBridge getJsBridge() {
        return jsBridge;
    }

    public JSBridgeAuth getBridgeAuth() {
        return bridgeAuth;
    }

    public void setPermissionRequestCode(int code) {
        this.permissionRequestCode = code;
    }

    /**
     * A value that is not a number parses to -1 and is stored under its key. When the value is a
     * code from 0 to 65535 and the key is "OnPageResult", the code becomes the key too. For
     * example, ("OnPageResult","4097") stores "4097"->"4097".
     */
    public void putPageParam(String key, String value) {
        int code = NumberUtil.parseInt(value, -1);
        if (code < 65536 && code >= 0) {
            if ("OnPageResult".equals(key)) {
                resultParams.put(value, value);
            } else {
                resultParams.put(key, value);
            }
        } else {
            resultParams.put(key, value);
        }
    }

    public void removePageParam(String key) {
        resultParams.remove(key);
    }

    public boolean hasPageParam(String key) {
        return resultParams.containsKey(key);
    }

    public MediaPicker getImageChooser() {
        return imageChooser;
    }

    /**
     * 页面恢复
     */
    public void resumePage() {
        // The page event fires only if the page registered a handler for it; the WebView is
        // resumed either way.
        if (this.eventDispatcher.hasEvent("OnPageResume")) {
            this.eventDispatcher.onPageResume(); //页面返回时触发页面事件
        }
        webView.onResume();
    }

    /**
     * 页面暂停
     */
    public void pausePage() {
        if (this.eventDispatcher.hasEvent("OnPagePause")) {
            this.eventDispatcher.onPagePause();
        }
        webView.onPause();
    }

    /**
     * 销毁资源
     */
    public void release() {
        // Clears the lifecycle manager and unregisters the bridge auth first. It then destroys the
        // page's WebView and the holder's own web view, and finally resets the file chooser.
        // bridgeAuth, webView and webViewHolder end up null.
        PageLifecycleManager.getInstance().release();
        this.bridgeAuth.unRegister();
        this.bridgeAuth = null;

        if (webView != null) {
            destroyWebView(webView);
            webView = null;
        }
        if (this.webViewHolder.getWebControl().getEjsWebView() != null) {
            destroyWebView(this.webViewHolder.getWebControl().getEjsWebView());
        }
        if (webViewHolder != null) {
            this.webViewHolder.getFileChooser().reset();
            this.webViewHolder = null;
        }
    }

    /**
     * Only RESULT_OK reaches the page-event branches; the first branch whose request code matches
     * and whose handler exists wins. Every result, including cancellations, is still forwarded to
     * the holder's file chooser at the end.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) { //成功
            final Map<String, Object> params = new HashMap<>();
            params.put("resultCode", resultCode);
            if (requestCode == ScanCaptureActivity.REQUEST_CODE && this.eventDispatcher.hasEvent("OnScanCode")) {
                String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
                params.put("resultData", result == null ? "" : result);
                // When the page asked for the scan result, it gets it through onScanCode.
                // Otherwise the scanned text is handled natively as a login or page link. The flag
                // is removed either way.
                Object needResult = pendingData.get("ejs.util.scan#needResult");
                if (needResult != null && needResult.equals(true)) {
                    this.eventDispatcher.onScanCode(params); //调用页面扫码成功脚本
                } else {
                    handleQrCodeResult(result);
                }
                pendingData.remove("ejs.util.scan#needResult");
            } else if ((requestCode == 233 ||
                    requestCode == 666) && this.eventDispatcher.hasEvent("OnChoosePic")) {
                // Request codes 233 and 666 deliver a "SELECTED_PHOTOS" list. A missing intent or
                // list is sent as an empty string.
                Object object = null;
                if (data != null) {
                    object = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                params.put("resultData", object == null ? "" : object);
                this.eventDispatcher.onChoosePic(params);
            } else if (requestCode == REQUEST_CODE_MATISSE && this.eventDispatcher.hasEvent("OnChoosePic")) {
                Object object = null;
                if (data != null) {
                    object = data.getStringArrayListExtra("extra_result_selection_path");
                }
                params.put("resultData", object == null ? "" : object);
                this.eventDispatcher.onChoosePic(params);
            } else if (requestCode == REQUEST_CODE_CAPTURE_PHOTO && this.eventDispatcher.hasEvent("OnChoosePic")) {
                if (imageChooser != null) {
                    // The photo result arrives asynchronously, so the dispatch happens inside the
                    // listener. The final params map is filled there.
                    imageChooser.getCaptureResult(new MediaPicker.OnCompleteListener() {
                        @Override
                        public void onCompelete(String result) {
                            params.put("resultData", result);
                            eventDispatcher.onChoosePic(params);
                        }
                    });
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_FILE && this.eventDispatcher.hasEvent("OnChooseFile")) {
                // A missing intent yields "", which falls through to the single-path branch.
                String path = data == null ? "" : FileOpenUtil.getPathFromIntent(this.pageView.getPageControl().getContext(), data);
                List<String> pathList = new ArrayList<>();
                //多个路径以 ["a","b"] 形式的字符串返回
                if (path.startsWith("[") && path.endsWith("]")) {
                    // Strips the leading [" and the trailing "]. For ["a","b"], substring gives
                    // a","b, and splitting on "," gives [a, b].
                    String subPath = path.substring(2, path.length() - 2);
                    pathList.addAll(Arrays.asList(subPath.split("\",\"")));
                    params.put("resultData", pathList);
                } else {
                    params.put("resultData", path);
                }
                this.eventDispatcher.onChooseFile(params);
            } else if (requestCode == 8196 ||
                    requestCode == 8193 ||
                    requestCode == 8194 ||
                    requestCode == 8195) {
                //这些请求码不回传页面
            } else { //自由传值
                // For any other request code, resultData, groupData and roomData are passed along.
                // Each is parsed to JSON when it looks like an object or array. Empty group and
                // room data are left out of params.
                String resultData = data == null ? "" : data.getStringExtra("resultData");
                String groupData = null;
                if (data != null) {
                    groupData = data.getStringExtra("groupData");
                }
                String roomData = null;
                if (data != null) {
                    roomData = data.getStringExtra("roomData");
                }
                params.put("resultData", parseJsonIfPossible(resultData));
                if (!TextUtils.isEmpty(groupData)) {
                    params.put("groupData", parseJsonIfPossible(groupData));
                }
                if (!TextUtils.isEmpty(roomData)) {
                    params.put("roomData", parseJsonIfPossible(roomData));
                }
                // The request code is passed along so the page can tell which call produced the
                // result.
                this.eventDispatcher.onPageResult(requestCode, params);
            }
        }
        this.webViewHolder.getFileChooser().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理扫码结果
     */
    public void handleQrCodeResult(final String qrCode) {
        // Empty or null text is ignored. When the "ccim" plugin is enabled, it is asked first to
        // handle the code as a login. If that call fails, the code is opened as a page URL. A
        // successful response is passed to an empty handler, so nothing more happens.
        if (!TextUtils.isEmpty(qrCode)) {
            if (AppConfig.getInstance().isPluginEnabled("ccim")) {
                final Map<String, String> params = new HashMap<>();
                params.put("method", "goOtherClientLogin");
                params.put("qrcoderesult", qrCode);
                PluginManager.getInstance().invoke(this.pageView.getPageControl().getContext(), "ccim.provider.openNewPage", params, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JsonObject) response);
                    }

                    public void handleResponse(JsonObject response) {

                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String msg, @Nullable JsonObject response) {
                        Map<String, String> params = new HashMap<>();
                        params.put("pageurl", qrCode);
                        EJSPageController.this.openNewPage(params);
                    }
                });
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("pageurl", qrCode);
                openNewPage(params);
            }
        }
    }

    private void openNewPage(Map<String, String> params) {
        final PageControl pageControl = this.pageView.getPageControl();
        // Delegates to the "ejs.provider.openNewPage" plugin route with the given params, such as
        // "pageurl". A failure only shows the returned message as a toast.
        PluginManager.getInstance().invoke(pageControl.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject response) {

            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                pageControl.toast(s);
            }
        });
    }

    /**
     * 权限请求结果回调
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE_PERMISSION is handled. The page receives "0" when granted, "1" when
        // denied but a rationale should be shown, and "2" otherwise. Any IllegalArgumentException
        // raised in the block is printed and no event is sent.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            try {
                Map<String, Object> params = new HashMap<>();
                if (PermissionUtil.isGranted(this.pageView.getPageControl().getContext(), permissionRequestCode)) {
                    params.put("resultData", "0");
                } else if (PermissionUtil.shouldShowRationale(this.pageView.getPageControl().getActivity(), permissionRequestCode)) {
                    params.put("resultData", "1");
                } else {
                    params.put("resultData", "2");
                }
                this.eventDispatcher.onPermissionResult(params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(int index) {
        // Passes the tapped segment's index to the page as "index".
        Map<String, Object> params = new HashMap<>();
        params.put("index", index);
        this.eventDispatcher.onSegSelected(params);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        //交给浏览器下载
        Uri uri = Uri.parse(url);
        // Hands the URL to whichever activity handles ACTION_VIEW, so the download is not done
        // inside the WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.pageView.getPageControl().getActivity().startActivity(intent);
    }

    private String fillUrlPlaceholders(String pageUrl) {
        // Replaces tokens only when user info exists; otherwise the URL comes back unchanged. Note
        // that "{username}" takes the "displayname" field. optString gives "" for a missing field,
        // so a token with no matching field is removed rather than left in place.
        if (AppConfig.getInstance().getUserInfo() != null) {
            pageUrl = pageUrl.replace("{userguid}", AppConfig.getInstance().getUserInfo().optString("userguid"))
                    .replace("{username}", AppConfig.getInstance().getUserInfo().optString("displayname"))
                    .replace("{loginid}", AppConfig.getInstance().getUserInfo().optString("loginid"))
                    .replace("{ouname}", AppConfig.getInstance().getUserInfo().optString("ouname"))
                    .replace("{ouguid}", AppConfig.getInstance().getUserInfo().optString("ouguid"))
                    .replace("{headurl}", AppConfig.getInstance().getHeadUrl());
        }
        return pageUrl;
    }

    /**
     * Null comes back as null. Text starting with "{" or "[" is parsed to JSONObject or JSONArray,
     * and anything else stays a string. A parse failure, such as "[1,2", is printed and the
     * original string is returned.
     */
    private Object parseJsonIfPossible(String json) {
        Object object = json;
        if (json == null)
            return object;
        try {
            if (json.startsWith("{")) {
                object = new JSONObject(json);
            } else if (json.startsWith("[")) {
                object = new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void destroyWebView(WebView webView) {
        // Detaches the view from its parent first. Then it disables scripting, clears history and
        // content, loads the blank page and removes child views.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }

        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.loadUrl(BLANK_PAGE_URL);

        webView.removeAllViews();
        webView.destroyDrawingCache();
    }

}
