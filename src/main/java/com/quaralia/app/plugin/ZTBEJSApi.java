/*
 * Bridge methods for card and page hosts. They resize a card's views to a height sent from the
 * page, clear WebView, image and storage caches, and open the notification settings and feedback
 * screens. Others start and stop the MQTT service and open a ZTBMQEJSWebLoader page. Parameters
 * are read with optString, so absent keys arrive as empty strings.
 */
package com.quaralia.app.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.app.service.MqttService;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.NotificationSettingActivity;
import com.quaralia.app.view.ZTBMQEJSWebLoader;
import com.quaralia.core.util.common.ActivityResultUtil;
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
import com.quaralia.ui.widget.prompt.RationaleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class ZTBEJSApi implements IBridgeImpl {
    public static String RegisterName = "ztbejsapi";

    /**
     * 高度设置
     * @param ejsHost
     * @param param
     * @param callback
     */
    public static void setCardHeigh(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String height = param.optString("height");
        int heightPx;
        // A non-empty height is treated as dp, converted to px and padded by 10; for example, if
        // dp2px returns 200 for "100", the height used is 210. A non-numeric value makes
        // Float.parseFloat throw.
        if (!TextUtils.equals("", height)) {
            heightPx = DensityUtil.dp2px(ejsWebView.getContext(), Float.parseFloat(height));
            heightPx += 10;
            Log.i("height", heightPx+"");
        } else {
            // An empty or absent height collapses all four views to 1px.
            heightPx = 1;
        }

        ((EJSCardView)ejsHost.getCardView()).svContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        ((EJSCardView)ejsHost.getCardView()).flContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,heightPx));
        // Like the card's scroll and content containers above, both web views get the same pixel
        // height, each with the layout params type of its parent.
        ejsHost.getEjsWebView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        if(ejsWebView != null){
            ejsWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        }

        callback.applySuccess();
    }

    /**
     * Deletes the two WebView databases, logging any exception, then removes cache files according
     * to which cache directories exist, then clears ActivityResultUtil's entries; no result is
     * sent back.
     */
    public static void clearWebViewCache(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback){
        try {
            ejsWebView.getContext().deleteDatabase("webview.db");
            ejsWebView.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File appCacheDir = new File(ejsWebView.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        File webviewCacheDir = new File(ejsWebView.getContext().getCacheDir().getAbsolutePath()+"/webviewCache");

        if (webviewCacheDir.exists()){
            FileOpenUtil.deleteFile(appCacheDir);
        }

        if(appCacheDir.exists()){
            webviewCacheDir.delete();
        }

        ActivityResultUtil.clearAll(ejsWebView.getContext());
    }


    /**
     * Unlike the other entries, this method and the next are instance methods, and neither calls
     * the callback.
     */
    public void goNotificationSettingActivity(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback){

        NotificationSettingActivity.go(ejsWebView.getContext());
    }

    public void goFeedbackActivity(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback){

        FeedbackActivity.go(ejsWebView.getContext());
    }

    /**
     * The prompt shows two sizes: the formatted image-loader disk cache and StorageUtil's cache
     * size. Clearing happens only inside the click listener passed to the dialog, and callback is
     * not called.
     */
    public static void clearCache(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback){
        String appSize = FileOpenUtil.formatSize(FileOpenUtil.getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String sdSize  = StorageUtil.getCacheSize();

        DialogUtil.showConfirmDialog(ejsWebView.getContext(), ejsWebView.getContext().getString(R.string.set_clear_cache_confirm), String.format(ejsWebView.getContext().getString(R.string.set_clear_cache_prompt), appSize, sdSize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the image memory and disk caches, app storage, the whole cache directory
                // and the WebView databases, then shows a success prompt.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                StorageUtil.clearStorage();
                FileOpenUtil.deleteRecursive(new File(ejsWebView.getContext().getCacheDir().getAbsolutePath()));
                //清空WebView缓存
                ejsWebView.getContext().deleteDatabase("webview.db");
                ejsWebView.getContext().deleteDatabase("webviewCache.db");
                RationaleDialog.show(ejsWebView.getContext(), ejsWebView.getContext().getString(R.string.set_clear_cache_success));
            }
        }, null);
    }


    /**
     * 开启mqtt服务
     *
     * @param host
     * @param ejsWebView
     * @param param
     * @param callback
     */
    public static void startMqttService(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback){

        String itemguid = param.optString("itemguid");
        String uri = param.optString("uri");
        String username = param.optString("username");
        String userpwd = param.optString("pwd");

        // All four values must be non-empty; an absent key yields "" from optString and fails this
        // check.
        if(TextUtils.isEmpty(itemguid)||TextUtils.isEmpty(uri)
                ||TextUtils.isEmpty(username)||TextUtils.isEmpty(userpwd)){
            callback.applyFail("参数错误");
            return ;
        }

        // Success is reported right after MqttService.start returns.
        MqttService.start(ejsWebView.getContext(), itemguid, uri, username, userpwd);
        callback.applySuccess();
    }

    /**
     * 关闭mqtt服务
     *
     * @param host
     * @param ejsWebView
     * @param param
     * @param callback
     */
    public static void stopMqttService(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback){
        MqttService.stop(ejsWebView.getContext());
        callback.applySuccess();

    }

    /**
     * 打开ZTBMQEJSWebLoader页面
     *
     * @param host
     * @param ejsWebView
     * @param param
     * @param callback
     */
    public static void startMQEJSWebLoader(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback){
        String url= param.optString("url");
        EJSBean bean=new EJSBean();
        bean.pageUrl=url;
        // The EJSBean carries the url and pageStyle 1 to ZTBMQEJSWebLoader under the "bean" extra.
        bean.pageStyle=1;
        Intent intent = new Intent(ejsWebView.getContext(), ZTBMQEJSWebLoader.class);
        intent.putExtra("bean",bean);
        ejsWebView.getContext().startActivity(intent);

        callback.applySuccess();
    }


}
