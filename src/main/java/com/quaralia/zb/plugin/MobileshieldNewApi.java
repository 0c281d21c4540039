package com.quaralia.zb.plugin;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.util.MobileshieldSDKUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * js接口调用
 */

public class MobileshieldNewApi implements IBridgeImpl
{
    

    /**
     * 获取证书操作实例
     */
    public static void getCertOperInstance(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {

        // Each bridge call creates a fresh MobileshieldSDKUtil, so no state is kept between calls
        // from the page.
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .getCertOperInstance();
    }

    /**
     * 获取签名实例
     */
    public static void getSignatureInstance(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        // Like every wrapper here, it hands host, bridge, params and callback on unchanged; the
        // result is delivered through the callback.
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .getSignatureInstance();
    }

    /**
     * 获取非对称加解密的实例
     */
    public static void getAsymmetricInstance(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .getAsymmetricInstance();
    }



    /**
     * 申请员工证书
     */
    public static void applyEnterpriseCert(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .applyEnterpriseCert();
    }

    /**
     * 导出用户证书
     */
    public static void exportUserCert(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .exportUserCert();
    }

    /**
     * 导出加密证书
     */
    public static void exportExChangeUserCert(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .exportExChangeUserCert();
    }

    /**
     * 更新员工证书
     */
    public static void updateCert(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        // Parameter checks and error reporting happen inside MobileshieldSDKUtil, not in this
        // wrapper.
        new MobileshieldSDKUtil(host, bridge, params, callback).updateCert();
    }

    /**
     * 获取证书信息
     */
    public static void getCertInfo(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).getCertInfo();
    }

    /**
     * 数据签名
     */
    public static void signData(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).signData();
    }

    /**
     * 公钥加密
     */
    public static void pubKeyEncrypt(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).pubKeyEncrypt();
    }

    /**
     * 私钥解密
     */
    public static void priKeyDecrypt(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).priKeyDecrypt();
    }

    /**
     * 延期证书
     */
    public static void delayCert(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).delayCert();
    }

    /**
     * 验证私钥解密操作
     */
    public static void blooenPriKeyDecrypt(final EJSHost host,
            final WebView bridge, final JSONObject params,
            Callback callback) {
        // The bridge method name is blooenPriKeyDecrypt, while the method it calls is
        // booleanPriKeyDecrypt; renaming either one changes what the page must call.
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .booleanPriKeyDecrypt();
    }

    /**
     * 设置PIN码缓存状态
     */
    public static void setPinCacheStatus(final EJSHost host,
            final WebView bridge, final JSONObject params,
            Callback callback) {
        // The PIN cache status setter and getter below each use a separate util instance, so any
        // shared state must live outside these objects.
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .setPinCacheStatus();
    }

    /**
     * 获取PIN码缓存状态
     */
    public static void getPinCacheStatus(final EJSHost host,
            final WebView bridge, final JSONObject params,
            Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .getPinCacheStatus();
    }

    /**
     * 获取所有证书的序列号
     */
    public static void getSerialList(final EJSHost host,
            final WebView bridge, final JSONObject params,
            Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).getSerialList();
    }

    /**
     * 重新申请员工证书
     */
    public static void reApplyEnterpriseCert(final EJSHost host,
            final WebView bridge, final JSONObject params,
            Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback)
                .reApplyEnterpriseCert();
    }

    /**
     * 修改PIN码
     */
    public static void modifyPIN(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        new MobileshieldSDKUtil(host, bridge, params, callback).modifyPIN();
    }
    
    /**
     * 返回当前用户信息中的 mobile 字段
     */
    public static void getZTBToken(final EJSHost host,
            final WebView bridge, final JSONObject params, Callback callback) {
        // The value returned is the user's "mobile" field, not a separate token. opt gives null
        // when the field is absent, and that null is passed to the callback.
        callback.applySuccess(AppConfig.getInstance().getUserInfo().opt("mobile"));
    }

    public static void dzyyzzCall(EJSHost host, WebView webView, JSONObject json, final Callback functionName) {
    }
    /**
     * 【清缓存】
     */
    public static void cleanCache(final EJSHost host, final WebView webView, JSONObject json, final Callback functionName) {
        String cacheSize = FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String documentSize = FileOpenUtil.formatSize(StorageUtil.getCacheSize());
        if ("0B".equals(cacheSize) && "0B".equals(documentSize)) {
            //没有可清理的缓存
            host.getPageControl().toast(host.getPageControl().getContext().getString(R.string.no_cache));
            return;
        }
        DialogUtil.showConfirmDialog(webView.getContext(), webView.getContext().getString(R.string.set_clear_cache_confirm),
                String.format(webView.getContext().getString(R.string.set_clear_cache_prompt), cacheSize, documentSize), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清除文件和图片缓存
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        StorageUtil.clearCache();

                        FileOpenUtil.deleteFile(new File(webView.getContext().getCacheDir().getAbsolutePath()));

                        webView.getContext().deleteDatabase("webview.db");
                        webView.getContext().deleteDatabase("webviewCache.db");
                        host.getPageControl().toast(host.getPageControl().getContext().getString(R.string.set_clear_cache_success));
                    }
                }, null);
    }

    public static void cleanCacheWithoutAlert(EJSHost host, final WebView webView, JSONObject json, final Callback functionName){
        //清除文件和图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        StorageUtil.clearCache();

        FileOpenUtil.deleteFile(new File(webView.getContext().getCacheDir().getAbsolutePath()));

        webView.getContext().deleteDatabase("webview.db");
        webView.getContext().deleteDatabase("webviewCache.db");
        functionName.applySuccess();
    }

    public static void saveUpFailed(final EJSHost host, final WebView webView, JSONObject json, final Callback functionName) {
        String certID = json.optString("certID");
        String listName = json.optString("listName");
        String value = com.quaralia.core.config.AppConfig.getConfigValue(listName);
        if(value.equals("")){
            com.quaralia.core.config.AppConfig.setConfigValue(listName,certID);
        }else{
            boolean flag = false;
            String[] arr = value.split(",");
            for(int i=0;i<arr.length;i++){
                if(certID.equals(arr[i])){
                    flag = true;
                }
            }
            if(!flag){
                value = value+","+certID;
                com.quaralia.core.config.AppConfig.setConfigValue(listName,value);
            }
        }
    }

    public static void deleteUpFailed(final EJSHost host, final WebView webView, JSONObject json, final Callback functionName) {
        String certID = json.optString("certID");
        String listName = json.optString("listName");

        String value = com.quaralia.core.config.AppConfig.getConfigValue(listName);
        if(value.equals("")){
            com.quaralia.core.config.AppConfig.setConfigValue(listName,"");
        }else{
            String[] arr = value.split(",");
            String result = "";
            for(int i=0;i<arr.length;i++){
                if(!certID.equals(arr[i])){
                    if(result.isEmpty()){
                        result = result+arr[i];
                    }else{
                        result = result+","+arr[i];
                    }

                }
            }
            com.quaralia.core.config.AppConfig.setConfigValue(listName,result);
        }
    }

    public static void compressImage(EJSHost host, WebView webView, JSONObject json, final Callback functionName) {
        try {
            String image = json.optString("image");
            String[] arr = image.split(",");
            byte[] decode = Base64.decode(arr[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] bytes = baos.toByteArray();
            String outInfo=Base64.encodeToString(bytes, Base64.DEFAULT);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image","data:image/jpeg;base64,"+outInfo);
            functionName.applySuccess(jsonObject);
        }catch (Exception e){
            functionName.applyFail("图片压缩失败");
        }
    }
    public static void showleft(EJSHost host, WebView webView, JSONObject json, final Callback functionName) {
    }

    public static void CNPay(EJSHost host, WebView webView, JSONObject json, final Callback functionName) {
    }

    public static void reloadHomeView(EJSHost host, WebView webView, JSONObject json, final Callback functionName) {
    }

}
