/*
 * A WebView subclass in which every constructor applies a fixed set of settings, then lets the
 * first WebSettingsConfigurer found through ServiceLoader adjust them. It also tracks each touch
 * gesture, so that a mostly horizontal drag stops the parent from intercepting it and the page
 * handles sideways swipes itself.
 */
package com.quaralia.ejs.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quaralia.ejs.config.WebSettingsConfigurer;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ServiceLoader;

/**
 * webview封装类
 */
public class EJSWebView extends WebView {
    int downX;
    int downY;
    WebSettings settings;

    /**
     * Each constructor assigns settings before calling initSettings, which reads that field.
     */
    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = getSettings();
        initSettings();
    }

    public EJSWebView(Context context) {
        super(context, null);
        settings = getSettings();
        initSettings();
    }

    public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settings = getSettings();
        initSettings();
    }

    /**
     * Public, so calling it again reapplies the defaults and appends the agent suffix a second
     * time.
     */
    public void initSettings() {
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " EpointEJS/M7_3.2.11.q");

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setBlockNetworkImage(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // The application cache is kept in the app's private cache directory.
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);

        // 允许外部通过 ServiceLoader 追加 WebSettings 配置
        WebSettingsConfigurer settingsConfigurer = null;
        // Only the first configurer is used, and it runs after the defaults, so it can override
        // any of them.
        ServiceLoader<WebSettingsConfigurer> configurers = ServiceLoader.load(WebSettingsConfigurer.class);
        if (configurers.iterator().hasNext()) {
            settingsConfigurer = configurers.iterator().next();
        }
        if (settingsConfigurer != null) {
            settingsConfigurer.configure(settings);
        }
        // Third-party cookies are enabled for this view only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are truncated to int and serve as the reference point for every
                // later move in the gesture.
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture hands interception control back to the parent.
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a touch down at (100,100) that moves to (130,110) gives moveX 30 and
                // moveY 10, so the parent is blocked. A tie counts as vertical.
                int moveX = (int) (event.getX() - downX);
                int moveY = (int) (event.getY() - downY);
                // 横向滑动时阻止父容器拦截事件
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    requestDisallowInterceptTouchEvent(true);
                }

                break;
        }
        // The event always reaches the WebView, whatever was decided about the parent.
        return super.onTouchEvent(event);
    }
}
