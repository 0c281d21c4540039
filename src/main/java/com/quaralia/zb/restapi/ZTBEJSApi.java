package com.quaralia.zb.restapi;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.google.gson.JsonObject;

import java.io.File;

import org.json.JSONObject;

public class ZTBEJSApi {

    /**
     * 设置卡片高度，未传高度时高度为1
     */
    public static void setCardHeigh(EJSHost host, EJSWebView webView, JSONObject dataJson, Callback callback) {
        String height = dataJson.optString("height");
        int heighInt = 1;
        if (!TextUtils.equals("", height)) {
            heighInt = DensityUtil.dp2px(webView.getContext(), Float.parseFloat(height))+10;
            Log.i("height",heighInt+"");
        }
        ((EJSCardView) host.getCardView()).svContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heighInt));
        ((EJSCardView) host.getCardView()).flContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heighInt));
        host.getEjsWebView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heighInt));
        if (webView != null) {
            webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heighInt));
        }
        callback.applySuccess();

    }

    /**
     * 清除webview缓存及cookie
     */
    public static void clearWebViewCache(EJSHost host, EJSWebView webView, JSONObject dataJson, Callback callback) {

        try {
            webView.getContext().deleteDatabase("webview.db");
            webView.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File appCacheDir = new File(webView.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        File webviewCacheDir = new File(webView.getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
        // webview缓存目录存在时删除应用缓存目录
        if(webviewCacheDir.exists()){
            webView.getContext().deleteFile(webView.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        }
        // 应用缓存目录存在时删除webview缓存目录
        if(appCacheDir.exists()){
            webviewCacheDir.delete();
        }
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager.getInstance().removeAllCookie();

    }

    /**
     * 获取token
     */
    public static void getZTBToken(EJSHost host, EJSWebView webView, JSONObject dataJson, Callback callback) {
        JsonObject tokenGet = new JsonObject();
        tokenGet.addProperty("token", AppConfig.getInstance().getUserInfo().optString("mobile"));
        callback.applySuccess(tokenGet);
    }


}
