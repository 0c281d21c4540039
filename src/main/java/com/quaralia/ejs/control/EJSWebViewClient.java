package com.quaralia.ejs.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.image.ImageUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.config.WebErrorListener;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.restapi.IEJSPersonalService;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.WebViewCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.baseactivity.control.navbar.NavViewHolder;
import com.quaralia.ui.component.phone.PhoneCallUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Standard webview operation callbacks:
 * <p>
 * 1.page loading progress display
 * <p>
 * 2.request interception(local images)
 * <p>
 * 3.webview state
 */

public class EJSWebViewClient implements WebViewCallback {
    /**
     * Host that supplies the page controller, progress bar, card view and the bean holding the
     * initial pageUrl; most callbacks read it without a null check.
     */
    private EJSHost ejsView;
    private FileChooserHandler webViewDelegate;
    private Context context;

    /**
     * Suffixes that isImageUrl compares against the lower-cased URL, so "IMG.JPG" matches but
     * "a.png?x=1" does not.
     */
    private String[] imageExtensions = new String[]{
            ".bmp", ".dib", ".gif", ".jfif", ".jpe", ".jpeg", ".jpg", ".png", ".tif", ".tiff"
    };

    private WebErrorListener customExtension;
    /**
     * Visited URLs as filtered by addToHistory; more than one entry makes updateCloseButton show
     * the close button, and getStorageKeys returns this same list.
     */
    private List<String> pageHistory = new ArrayList<>();
    private ImageView loadingView;
    /**
     * Null whenever no timeout is armed; startTimeoutTimer and cancelTimeout keep that rule so a
     * new Timer is built for each load.
     */
    private Timer timeoutTimer;
    /**
     * Delay in milliseconds before an unfinished load is replaced by the blank page.
     */
    private int timeoutMillis = 20000;
    private boolean pageLoaded = false;

    /**
     * Stays empty unless the sso plugin is enabled, and an empty value turns off every OAuth URL
     * check in onOverrideUrl and addToHistory.
     */
    private String oauthRestUrl = "";
    /**
     * Last authorize URL seen in onOverrideUrl; a token refresh reloads it in place of the initial
     * page when it is set.
     */
    private String pendingAuthorizeUrl = "";
    /**
     * Cookie strings rebuilt on each applyCookies call in cookie auth mode.
     */
    private String jsessionCookie = "";
    private String sidCookie = "";

    EJSWebViewClient(EJSHost ejsview) {
        this.ejsView = ejsview;
        webViewDelegate = new FileChooserHandler(ejsview);
        context = ejsview.getPageControl().getContext().getApplicationContext();

        if (AppConfig.getInstance().isPluginEnabled("sso")) {
            oauthRestUrl = com.quaralia.core.config.AppConfig.getConfigValue("oauth-rest-url");
            if (oauthRestUrl.endsWith("rest/")) {
                oauthRestUrl = oauthRestUrl.replace("rest/", "");
            } else if (oauthRestUrl.endsWith("rest")) {
                oauthRestUrl = oauthRestUrl.replace("rest", "");
            }
        }

        String restPath = com.quaralia.core.config.AppConfig.getConfigValue("oauth-rest-path");
        // In cookie auth mode with oauth-rest-path configured, session cookies are written for the
        // initial page; only the cookie writes matter here, and the rewritten URL is not kept.
        if (TextUtils.equals("cookie", AppConfig.getInstance().getAuthMode())) {
            if (ejsview.getEJSBean() != null && !TextUtils.isEmpty(restPath)) {
                String pageUrl = ejsview.getEJSBean().pageUrl;
                applyCookies(pageUrl);
            }
        }

        //Service load custome behaviors..
        ServiceLoader load = ServiceLoader.load(WebErrorListener.class);
        // The first WebErrorListener found by ServiceLoader, if any, gets the first chance to
        // handle onReceivedError.
        if (load.iterator().hasNext()) {
            customExtension = (WebErrorListener) load.iterator().next();
        }
    }

    @Override
    public EJSHost getWebControl() {
        return ejsView;
    }

    @Override
    public FileChooserHandler getFileChooser() {
        return webViewDelegate;
    }

    public boolean isImageUrl(String url) {
        for (String current : imageExtensions) {
            if (url.toLowerCase().endsWith(current)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WebResourceResponse interceptRequest(final WebView view, String url) {
        if (isImageUrl(url) && url.startsWith("http://localhost/")) {
            try {
                url = url.replace("http://localhost/", "");
                if (url.startsWith("file/")) {
                    url = url.replace("file/", "file:///");
                } else if (url.startsWith("assets/")) {
                    url = url.replace("assets/", "assets://");
                }
                // The pipe is returned right away while the image loads asynchronously, and the
                // bytes are written when loading completes. The output side is closed once loading
                // ends, whether or not a bitmap was written.
                final PipedOutputStream pipedOut = new PipedOutputStream();
                // The web view reads this input end on its own thread and blocks until the loader
                // writes bytes or closes the output end.
                PipedInputStream pipedIn = new PipedInputStream(pipedOut);
                // Each of the three loader outcomes closes the output end, so the reader always
                // reaches end of stream instead of waiting forever.
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View targetView, Bitmap bitmap) {
                        try {
                            if (bitmap != null) {
                                pipedOut.write(ImageUtil.bitmapToBytes(bitmap));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closePipe(pipedOut);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View targetView, FailReason failReason) {
                        closePipe(pipedOut);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View targetView) {
                        closePipe(pipedOut);
                    }
                });
                // The response is declared as image/png whatever the original extension.
                return new WebResourceResponse("image/png", "UTF-8", pipedIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Closes the writing end so the web view's reader sees end of stream; a failure to close is
     * only logged.
     */
    private void closePipe(PipedOutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The blank page is loaded to clear the view after errors and timeouts, so its events must
        // not touch the timer or the loading view.
        if (EJSPageController.BLANK_PAGE_URL.equals(url)) {
            return;
        }

        // Makes the web view visible, then stops the timeout and the loading animation for this
        // load.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        //Stop loadding
        cancelTimeout();
        setLoadingVisible(false);
    }

    @Override
    public void onPageStarted(WebView webview, String pageUrl, Bitmap favicon) {
        if (EJSPageController.BLANK_PAGE_URL.equals(pageUrl)) {
            return;
        }

        // Any error status left from an earlier load is hidden before the new load starts.
        if (ejsView.getPageControl() != null)
            ejsView.getPageControl().getStatusPage().hideStatus();

        // History is updated before updateCloseButton because the button's visibility depends on
        // the history size.
        addToHistory(pageUrl);
        updateCloseButton();
        try {
            //Start the load timeout
            startTimeoutTimer(webview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Show loading view
        setLoadingVisible(true);
    }

    @Override
    public void onReceivedTitle(String pageUrl, String title) {
        try {
            String host = Uri.parse(pageUrl).getHost();
            // 跳过空白页
            if (pageUrl == null || EJSPageController.BLANK_PAGE_URL.equals(pageUrl)) {
                return;
            }
            if (TextUtils.equals(pageUrl, title)) {
                return;
            }
            if (host != null && title.startsWith(host)) {
                return;
            }

            if (!pageUrl.contains("ejs_pagetitle") && !TextUtils.isEmpty(title)) {
                ejsView.getPageControl().setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView pageView, int progress) {
        // Network images stay blocked until progress reaches 80%. Pending delayed steps are
        // dropped so only one chain of updateProgress messages runs at a time.
        if (progress < 100) {
            ejsView.getProgressBar().setVisibility(View.VISIBLE);
        }
        //进度条显示达到80%时显示图片
        if (progress >= 80 && pageView.getSettings().getBlockNetworkImage()) {
            pageView.getSettings().setBlockNetworkImage(false);
        }
        progressHandler.removeCallbacksAndMessages(null);
        updateProgress(progress);
    }

    @Override
    public void onOverrideUrl(final WebView view, String url) {
        // substring(4) drops the scheme, so "tel:12345" dials "12345"; the URL is never loaded.
        if (url.startsWith("tel:")) {
            final String telephone = url.substring(4);
            PhoneCallUtil.call(view.getContext(), telephone);
            return;
        }
        if (url.startsWith("sms:")) {
            final String telephone = url.substring(4);
            DeviceUtil.sendSms(view.getContext(), telephone);
            return;
        }

        // The personal token comes from an optional service; a URL that begins with it is handled
        // like the OAuth login URL.
        String personalToken = "";
        IEJSPersonalService ejsPersonalService = EJSPersonalServiceLoader.loadService(IEJSPersonalService.class);
        if (ejsPersonalService != null) {
            personalToken = ejsPersonalService.getPersonalToken();
        }

        // A login URL is not loaded. Instead, the sso plugin is asked for a forced token refresh.
        // On success, the initial page or the pending authorize URL is reloaded with fresh
        // cookies; on failure, a request-error status is shown.
        if ((!"".equals(oauthRestUrl) && url.startsWith(oauthRestUrl + "login/oauth2login")) || (!TextUtils.isEmpty(personalToken) && url.startsWith(personalToken))) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "refreshToken");
            params.put("isautologout", "0");
            params.put("isforce", "1");
            PluginManager.getInstance().invoke(context, "sso.provider.serverOperation", params, new ResponseCallback2() {
                @Override
                public void onResponse(Object t) {
                    refreshAndLoad((JsonObject) t);
                }

                @Override
                public void onFailure(int statusCode, @Nullable String errorMessageTitle, @Nullable JsonObject serverErrorObj) {
                    if (ejsView.getPageControl() != null) {
                        ejsView.getPageControl().getStatusPage().showStatus(StatusViewController.STATUS_REQUEST_ERROR);
                    }
                }

                // The refresh response content is not read; only the reload with cookies depends
                // on the callback.
                public void refreshAndLoad(JsonObject content) {
                    if (TextUtils.isEmpty(pendingAuthorizeUrl)) {
                        String pageUrl = ejsView.getEJSBean().pageUrl;
                        pageUrl = applyCookies(pageUrl);
                        view.loadUrl(NumberUtil.normalizeUrl(pageUrl));
                    } else {
                        String url = applyCookies(pendingAuthorizeUrl);
                        view.loadUrl(NumberUtil.normalizeUrl(url));
                    }
                }
            });
            return;
        }


        // The authorize URL is remembered for reuse after a token refresh, and rewritten by
        // applyCookies to carry the session id and sid.
        if (!"".equals(oauthRestUrl) && url.startsWith(oauthRestUrl + "rest/oauth2/authorize")) {
            // 记录授权地址,刷新token后重新加载时使用
            pendingAuthorizeUrl = url;
            url = applyCookies(url);
        }

        // Only http and https URLs are loaded here; any other scheme that reaches this point is
        // dropped.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(NumberUtil.normalizeUrl(url));
        }
    }

    @Override
    public void onReceivedError(WebView view, String url, int errorCode, String description) {
        // A missing favicon is ignored, and a custom listener returning true consumes the error
        // before any UI change.
        if (url.endsWith("favicon.ico") && errorCode == 404) {
            return;
        }
        if (customExtension != null) {
            if (customExtension.onReceivedError(view, url, errorCode, description)) {
                return;
            }
        }

        // Resets the bar, hides the loading state and reports the error code and description to
        // the page's script bridge through Callback.
        ejsView.getProgressBar().setProgress(0);

        if (ejsView != null && ejsView.getPageControl() != null)
            ejsView.getPageControl().hideLoading();

        new Callback(String.valueOf(errorCode), ejsView.getEjsWebView()).applyNativeError(url, description);

        if ((Uri.decode(url).equals(this.ejsView.getEJSBean().pageUrl) || Uri.decode(url).equals(this.ejsView.getEJSBean().pageUrl + "/"))
                && ejsView.getPageControl() != null) {
            //If the first Page loading failed, clear the page and show the error status.
            StatusViewController statusControl = ejsView.getPageControl().getStatusPage();
            if (statusControl != null)
                statusControl.showStatus(3);
            setLoadingVisible(false);
            view.loadUrl(EJSPageController.BLANK_PAGE_URL);
        }

        //Stop loading
        cancelTimeout();

    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler sslErrorHandler, SslError error) {
        // Every SSL error cancels the affected load.
        sslErrorHandler.cancel();
    }

    @Override
    public List<String> getStorageKeys() {
        return pageHistory;
    }

    /**
     * Create or Update loading view.
     */
    private void setLoadingVisible(boolean visible) {
        if (ejsView.getCardView() != null) {
            if (ejsView.getPageControl() != null) {
                if (loadingView == null) {
                    loadingView = new ImageView(context);
                    loadingView.setImageResource(R.drawable.frm_loading_first);
                    loadingView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 37.0f), DensityUtil.dp2px(context, 36.0f));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    RelativeLayout content = (RelativeLayout) ejsView.getPageControl().findViewById(R.id.llContent);
                    content.addView(loadingView, layoutParams);
                }
                // This cast succeeds only if frm_loading_first is an AnimationDrawable resource.
                AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
                if (loadingView != null && animationDrawable != null) {
                    if (visible) {
                        loadingView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 不保存重复的页面历史
     */
    private void addToHistory(String pageUrl) {
        if (!TextUtils.isEmpty(pageUrl) && !EJSPageController.BLANK_PAGE_URL.equals(pageUrl)) {
            // 跳过授权接口地址
            if ((!TextUtils.isEmpty(oauthRestUrl) && pageUrl.startsWith(oauthRestUrl)) || pageUrl.contains(";jsessionid=")) {
                return;
            }
            if (!pageHistory.isEmpty() && stripJsessionId(pageUrl).startsWith(pageHistory.get(pageHistory.size() - 1))) {
                return;
            }
            if (TextUtils.equals("token", AppConfig.getInstance().getAuthMode()) && pageHistory.size() > 0 && stripQuery(pageUrl).startsWith(stripQuery(pageHistory.get(pageHistory.size() - 1)))) {
                return;
            }
            pageHistory.add(pageUrl);
        }
    }

    /**
     * With more than one history entry, the close button is shown and tagged "close" only if
     * neither it nor the left nav button is already shown; with one entry or none, it is hidden.
     */
    private void updateCloseButton() {
        if (ejsView != null && ejsView.getPageControl() != null && ejsView.getPageControl().getNbBar() != null) {
            NavViewHolder navView = ejsView.getPageControl().getNbBar().getViewHolder();
            if (navView != null && navView.closeButton != null && navView.nbLeft != null) {
                if (pageHistory.size() > 1) {
                    if (!navView.closeButton.isShown() && !navView.nbLeft.isShown()) {
                        navView.closeButton.setTag("close");
                        navView.closeButton.setVisibility(View.VISIBLE);
                        navView.closeButton.setImageResource(R.mipmap.img_exit_nav_btn);
                    }
                } else {
                    if (navView.closeButton.isShown()) {
                        navView.closeButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Advances the progress bar; -1 means a delayed step from the handler.
     */
    private void updateProgress(int progress) {
        if (ejsView.getCardView() == null) {
            ProgressBar progressBar = ejsView.getProgressBar();
            int currentProgress = progressBar.getProgress();
            if (progress == -1 || progress <= currentProgress) {
                if (currentProgress >= 90 && currentProgress <= 95) {
                    progressBar.setProgress(++currentProgress);
                } else if (currentProgress >= 90) {
                    return;
                } else {
                    progressBar.setProgress(currentProgress += 2);
                }
                Message msg = progressHandler.obtainMessage();
                msg.arg1 = -1;
                progressHandler.sendMessageDelayed(msg, 100);
                return;
            }
            if (progress >= 100) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            } else {
                if (progress < 95) {
                    progressBar.setProgress(currentProgress += 3);
                }
                Message msg = progressHandler.obtainMessage();
                msg.arg1 = -1;
                progressHandler.sendMessageDelayed(msg, 100);
            }
        }
    }

    /**
     * Feeds each delayed -1 step back into updateProgress on the looper of the thread that built
     * this client.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateProgress(msg.arg1);
        }
    };

    /**
     * Runs on a background Timer thread, then posts the UI work to the view. After timeoutMillis,
     * it clears the timer, hides loading, completes the bar, loads the blank page and shows status
     * 2. The view must be a WebView for the cast to succeed.
     */
    private void startTimeoutTimer(final View view) throws Exception {
        //Just one timer needed for single page control.
        cancelTimeout();

        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
        }

        timeoutTimer.schedule(new TimerTask() {
        @Override
        public void run() {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;

            view.post(new Runnable() {
                @Override
                public void run() {
                    if(ejsView.getPageControl() != null){
                        ejsView.getPageControl().hideLoading();
                    }

                    updateProgress(100);
                    ((WebView)view).loadUrl(EJSPageController.BLANK_PAGE_URL);
                    setLoadingVisible(false);
                    if (ejsView.getPageControl() != null) {
                        ejsView.getPageControl().getStatusPage().showStatus(2);
                    }
                }
            });
        }
    }, timeoutMillis, 1);
    }

    /**
     * Can be called repeatedly; after it runs, timeoutTimer is null and no timeout is pending.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * 开启webveiw cookie注入
     *
     * @param pageUrl 需要注入的页面
     */
    private String applyCookies(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return pageUrl;
        }
        if (TextUtils.equals("cookie", AppConfig.getInstance().getAuthMode())) {
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(this.context);
            }
            String token = AppConfig.getInstance().getUserInfo().optString("jsessionid");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            String oauthRestPath = com.quaralia.core.config.AppConfig.getConfigValue("oauth-rest-path");
            if (TextUtils.isEmpty(oauthRestPath)) {
                jsessionCookie = "JSESSIONID=" + token;
                sidCookie = "sid=" + token;
            } else {
                if (!oauthRestPath.startsWith("/")) {
                    oauthRestPath = "/" + oauthRestPath;
                }
                if (!oauthRestPath.endsWith("/")) {
                    oauthRestPath = oauthRestPath + "/";
                }
                // cookie只对path的子路径生效
                jsessionCookie = "JSESSIONID=" + token + ";Path=" + oauthRestPath;
                sidCookie = "sid=" + token + ";Path=" + oauthRestPath;
            }
            cookieManager.setCookie(pageUrl, jsessionCookie);
            cookieManager.setCookie(pageUrl, sidCookie);

            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(FrmApplication.getContext());
                CookieSyncManager.getInstance().sync();
            }
            // 授权地址中附加jsessionid和sid

            if (pageUrl.contains("authorize")) {
                pageUrl = pageUrl.replace("authorize", "authorize;jsessionid=" + token) + "&sid=" + token;
            }
        }
        return pageUrl;
    }

    /**
     * 剥离jsessionid参数,用于页面的重复加载的比对
     */
    private String stripJsessionId(String url) {
        int startSession = 0;
        int startParam = 0;
        if (url.contains(";")) {
            startSession = url.indexOf(";");
        }
        if (url.contains("?")) {
            startParam = url.indexOf("?");
        }
        if (startSession != 0 && startParam != 0 && startSession < startParam) {
            return url.substring(0, startSession) + url.substring(startParam, url.length());
        }
        return url;
    }

    /**
     * 剥离URL中请求参数,用于重复加载的比对
     */
    private String stripQuery(String url) {
        int startParam = 0;
        if (url.contains("?")) {
            startParam = url.indexOf("?");
        }
        if (startParam != 0) {
            return url.substring(0, startParam);
        }
        return url;
    }
}
