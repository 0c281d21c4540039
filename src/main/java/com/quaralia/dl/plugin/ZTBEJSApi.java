/*
 * Serves calls from a web page, each given the host, the web view, the JSON arguments and a
 * callback. It resizes the card that holds the page, deletes WebView databases and cache folders,
 * opens the notification-setting and feedback screens, starts or stops the MQTT service, and opens
 * a new web loader screen. Most methods reach Android through wv.getContext(), so they need a live
 * web view. Results go back to the page through the callback's applySuccess or applyFail, in the
 * methods that call them.
 */
package com.quaralia.dl.plugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.ui.DensityUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.dl.service.MqttService;
import com.quaralia.dl.view.FeedbackActivity;
import com.quaralia.dl.view.NotificationSettingActivity;
import com.quaralia.dl.view.ZTBMQEJSWebLoader;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.toast.RationaleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 中台定制ejsExt
 */
public class ZTBEJSApi implements IBridgeImpl {
    public static String RegisterName = "ztbejsapi";

    public static void setCardHeigh(EJSHost host,EJSWebView wv, JSONObject args, Callback callback) {
        String height=args.optString("height");

        // With no height given, every resized view gets a height of 1 pixel rather than 0.
        int dp=1;
        if(!TextUtils.equals("",height)){
            // The height from the page goes through DensityUtil.dp2px and 10 more pixels are
            // added, so if the conversion gives 200, every view below is set 210 pixels tall. A
            // value that is not a number makes Float.parseFloat throw NumberFormatException.
            dp=10+DensityUtil.dp2px(wv.getContext(),Float.parseFloat(height));
            Log.i("height",dp+"");
        }
        // Each container gets layout params of its own parent's type (LinearLayout, FrameLayout,
        // RelativeLayout) with full width and the same height. The scroll area, the content frame
        // and both web views therefore end up the same size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp);
        ((EJSCardView)host.getCardView()).svContent.setLayoutParams(params);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp);
        ((EJSCardView)host.getCardView()).flContent.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                dp);
        host.getEjsWebView().setLayoutParams(params2);
        if(wv!=null){
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    dp);
            wv.setLayoutParams(params4);
        }

        callback.applySuccess();
    }

    public static void clearWebViewCache(EJSHost host,EJSWebView wv, JSONObject args, Callback callback) {
        //清除历史记录
        try {
            // The two database deletions are wrapped, so an exception there still lets the cache
            // folders below be handled.
            wv.getContext().deleteDatabase("webview.db");
            wv.getContext().deleteDatabase("webviewCache.db");

        } catch (Exception e) {
            e.printStackTrace();
        }
        File file=new File(wv.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        File file2=new File(wv.getContext().getCacheDir().getAbsolutePath()+"/webviewCache");
        if (file2.exists()) {
            FileOpenUtil.deleteFile(file);
        }
        if (file.exists()) {
            file2.delete();
        }
        ActivityResultUtil.clear(wv.getContext());
    }
    public void goNotificationSettingActivity(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        NotificationSettingActivity.go(wv.getContext());
    }
    public void goFeedbackActivity(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        FeedbackActivity.go(wv.getContext());
    }
    public static void clearCache(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        // Both sizes are measured once, before the dialog opens. The prompt shows the image
        // loader's disk cache folder size, formatted by FileOpenUtil, and the value from
        // StorageUtil.
        String sizeProject = FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String sizeDevice = StorageUtil.getCacheSize();
        // Nothing is deleted until the user confirms. The last argument is null, so no action is
        // attached to the other choice.
        DialogUtil.showConfirmDialog(
                wv.getContext(),
                wv.getContext().getString(R.string.set_clear_cache_confirm),
                String.format(wv.getContext().getString(R.string.set_clear_cache_prompt), sizeProject, sizeDevice),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // normal cache
                        ImageLoader.getInstance().clearMemoryCache();
                        // On confirm, the following are removed: the image caches in memory and on
                        // disk, the StorageUtil cache, the whole app cache folder and the two
                        // WebView databases. A success message is then shown.
                        ImageLoader.getInstance().clearDiskCache();
                        StorageUtil.clearCache();
                        FileOpenUtil.deleteFolder(new File(wv.getContext().getCacheDir().getAbsolutePath()));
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
        // optString returns an empty string for a missing key. An absent or empty value for any of
        // the four fields therefore fails the call, and the service is not started.
        if(TextUtils.isEmpty(itemguid)||TextUtils.isEmpty(uriPattern)||TextUtils.isEmpty(username)||TextUtils.isEmpty(pwd)){
            callback.applyFail("参数错误");
        }else{
            MqttService.startMqttService(wv.getContext(),itemguid,uriPattern,username,pwd);
            callback.applySuccess();
        }

    }
    public static void stopMqttService(EJSHost host,EJSWebView wv, JSONObject args, Callback callback) {
        MqttService.stopMqttService(wv.getContext());
        callback.applySuccess();
    }
    public static void startMQEJSWebLoader(EJSHost host,EJSWebView wv, JSONObject args, Callback callback){
        String url=args.optString("url");
        EJSBean bean = new EJSBean();
        bean.pageUrl = url;
        bean.pageStyle = 1;
        Intent mIntent = new Intent(wv.getContext(), ZTBMQEJSWebLoader.class);
        // The bean with the requested URL travels to ZTBMQEJSWebLoader as the extra named bean. An
        // absent url becomes an empty string.
        mIntent.putExtra("bean",bean);
        wv.getContext().startActivity(mIntent);
        callback.applySuccess();
    }

}
