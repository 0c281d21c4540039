/*
 * Exposes native actions to pages hosted by the EJS bridge. Every method takes the host, the
 * calling web view, the JSON arguments and a callback, and most of them reply through applySuccess
 * or applyFail. The actions resize a card, clear web and image caches, return the user's token,
 * open native screens, start or stop the MQTT service, and launch a web loader.
 */
package com.quaralia.zb.restapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.service.MqttService;
import com.quaralia.zb.view.FeedbackActivity;
import com.quaralia.zb.view.NotificationSettingActivity;
import com.quaralia.zb.view.ZTBMQEJSWebLoader;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 中台定制ejsExt
 */
public class ZTBEJSApi implements IBridgeImpl {
    /**
     * Public and non-final, so it can be reassigned from anywhere before it is read.
     */
    public static String RegisterName = "ztbejsapi";

    /**
     * 设置卡片高度，未传高度时高度为1
     */
    public static void setCardHeigh(EJSHost host, EJSWebView webView, JSONObject dataJson, Callback callback) {
        // optString gives "" when "height" is absent, which leaves the height at 1 pixel; a value
        // that is present but not numeric makes Float.parseFloat throw NumberFormatException.
        String height = dataJson.optString("height");
        int heighInt = 1;
        if (!TextUtils.equals("", height)) {
            // The dp value is converted to pixels and 10 is added, so if dp2px returns 200, every
            // view below gets a height of 210.
            heighInt = DensityUtil.dp2px(webView.getContext(), Float.parseFloat(height))+10;
            Log.i("height",heighInt+"");
        }
        ((EJSCardView) host.getCardView()).svContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heighInt));
        ((EJSCardView) host.getCardView()).flContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heighInt));
        // The same height is applied to the card's scroll content, its frame content, the host's
        // web view and the passed web view, each with the layout-params type its parent expects.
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
            // Both database deletions share one try block, so a failure on the first skips the
            // second.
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
            FileOpenUtil.deleteFile(appCacheDir);
        }
        // 应用缓存目录存在时删除webview缓存目录
        if(appCacheDir.exists()){
            webviewCacheDir.delete();
        }
        // createInstance is called before CookieManager is used, and removeAllCookie then wipes
        // every stored cookie.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager.getInstance().removeAllCookie();
        callback.applySuccess();
    }

    /**
     * 获取token
     */
    public static void getZTBToken(EJSHost host, EJSWebView webView, JSONObject dataJson, Callback callback) {
        JsonObject tokenGet = new JsonObject();
        // The token is the stored user's "mobile" value, the same field MobileshieldApiCall sends
        // as its token; it is "" when missing.
        tokenGet.addProperty("token", AppConfig.getInstance().getUserInfo().optString("mobile"));
        callback.applySuccess(tokenGet);
    }
    /**
     * This method and goFeedbackActivity only open their screen and never invoke the callback.
     */
    public static void goNotificationSettingActivity(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        NotificationSettingActivity.go(wv.getContext());
    }
    public static void goFeedbackActivity(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        FeedbackActivity.go(wv.getContext());
    }
    public static void clearCache(EJSHost host,final EJSWebView wv, JSONObject args, Callback callback){
        // The sizes are measured before the dialog opens, so the prompt shows the image disk cache
        // size and the storage cache size as they were at that moment.
        String sizeProject = FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String sizeDevice = FileOpenUtil.formatSize(StorageUtil.getCacheSize());
        DialogUtil.showConfirmDialog(
                wv.getContext(),
                wv.getContext().getString(R.string.set_clear_cache_confirm),
                String.format(wv.getContext().getString(R.string.set_clear_cache_prompt), sizeProject, sizeDevice),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // normal cache
                        ImageLoader.getInstance().clearMemoryCache();
                        // The memory and disk image caches, the storage cache, the whole app cache
                        // directory and then the web view databases are cleared, and only after
                        // that is the success prompt shown.
                        ImageLoader.getInstance().clearDiskCache();
                        StorageUtil.clearCache();
                        FileOpenUtil.deleteFile(new File(wv.getContext().getCacheDir().getAbsolutePath()));
                        //清除历史记录
                        wv.getContext().deleteDatabase("webview.db");
                        wv.getContext().deleteDatabase("webviewCache.db");

                        RationaleDialog.show(
                                wv.getContext(),
                                wv.getContext().getString(R.string.set_clear_cache_success));

                    }
                },
                null);
    }
    public static void startMqttService(EJSHost host,EJSWebView wv, JSONObject args, Callback callback) {
        String itemguid=args.optString("itemguid");
        String uriPattern=args.optString("uri");
        String username=args.optString("username");
        String pwd=args.optString("pwd");
        // All four arguments must be non-empty; optString maps a missing key to "", so any absent
        // key fails with the error message and the service is not started.
        if(TextUtils.isEmpty(itemguid)||TextUtils.isEmpty(uriPattern)||TextUtils.isEmpty(username)||TextUtils.isEmpty(pwd)){
            callback.applyFail("参数错误");
        }else{
            MqttService.startMqttService(wv.getContext(),itemguid,uriPattern,username,pwd);
            callback.applySuccess();
        }

    }
    public static void stopMqttService(EJSHost host,EJSWebView wv, JSONObject args, Callback callback) {
        // Stops the service using only the web view's context; the arguments are ignored.
        MqttService.stopMqttService(wv.getContext());
        callback.applySuccess();
    }
    public static void startMQEJSWebLoader(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        String url=args.optString("url");
        EJSBean bean = new EJSBean();
        // A missing url gives an empty pageUrl; pageStyle is always 1 for pages opened here, and
        // the bean travels in the intent extra "bean".
        bean.pageUrl = url;
        bean.pageStyle = 1;
        Intent mIntent = new Intent(wv.getContext(), ZTBMQEJSWebLoader.class);
        mIntent.putExtra("bean",bean);
        wv.getContext().startActivity(mIntent);
        callback.applySuccess();
    }

}
