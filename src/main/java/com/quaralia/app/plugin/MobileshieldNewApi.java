/*
 * Exposes static handlers that a web page calls through the EJS JavaScript bridge, each receiving
 * the host, the WebView, JSON arguments and a reply callback. The certificate handlers each create
 * a new CertBridge from these four values and run one operation on it, so no state is kept here
 * between calls. The remaining handlers work locally: clearing image, document and WebView caches,
 * keeping a comma-separated list of certificate IDs in AppConfig, and recompressing a base64
 * image.
 */
package com.quaralia.app.plugin;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quaralia.app.R;
import com.quaralia.app.bzt.cert.CertBridge;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class MobileshieldNewApi implements IBridgeImpl {
    /**
     * The certificate handlers pass all four arguments straight to the bridge without reading json
     * themselves, so any reading of the arguments and any reply to the page must come from
     * CertBridge.
     */
    public static void getCertOperInstance(final EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.initCertOper();
    }
    public static void getSignatureInstance(final EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.initSignature();
    }
    public static void getAsymmetricInstance(final EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.initAsymmetric();
    }
    public static void applyEnterpriseCert(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.applyEnterpriseCert();
    }
    public static void applyUserCert(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.applyUserCert();
    }
    public static void exportUserCert(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.exportUserCert();
    }
    public static void exportExChangeUserCert(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.exportExchangeCert();
    }
    public static void updateCert(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.updateCert();
    }
    public static void getCertInfo(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.getCertInfo();
    }
    public static void signData(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.signAndVerifyData();
    }
    public static void signDataP7(EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.signDataByP7();
    }
    public static void pubKeyEncrypt(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.encryptData();
    }
    public static void priKeyDecrypt(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.decryptData();
    }
    public static void delayCert(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.delayCert();
    }
    public static void blooenPriKeyDecrypt(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.checkPrivateKey();
    }
    /**
     * Because every call builds a new CertBridge, a PIN cached by cachePin can only be found again
     * by getCachedPin if it is kept outside this class.
     */
    public static void setPinCacheStatus(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.cachePin();
    }
    public static void getPinCacheStatus(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.getCachedPin();
    }
    public static void getSerialList(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.listCertSerials();
    }
    public static void getCertList(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.listCerts();
    }
    public static void reApplyEnterpriseCert(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.reApplyEnterpriseCert();
    }
    public static void reApplyUserCert(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.reApplyUserCert();
    }
    public static void modifyPIN(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.changePin();
    }
    public static void deleteKey(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        CertBridge cb = new CertBridge(host,webView,json,callback);
        cb.deleteKey();
    }
    public static void dzyyzzCall(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
    }
    /**
     * 【清缓存】
     */
    public static void cleanCache(final EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        // Both sizes are formatted strings, and the check below compares them with "0B", so the
        // prompt appears whenever either store reports any other text.
        String cacheSize = FileOpenUtil.formatFileSize(FileOpenUtil.getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String documentSize = StorageUtil.getDocumentCacheSize();
        if ("0B".equals(cacheSize) && "0B".equals(documentSize)) {
            //没有可清理的缓存
            host.getPageControl().toast(host.getPageControl().getContext().getString(R.string.no_cache));
            return;
        }
        // The prompt shows both sizes; the clearing below runs only from the listener given here.
        DialogUtil.showConfirmDialog(webView.getContext(), webView.getContext().getString(R.string.set_clear_cache_confirm),
                String.format(webView.getContext().getString(R.string.set_clear_cache_prompt), cacheSize, documentSize), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清除文件和图片缓存
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        StorageUtil.clearDocumentCache();

                        // The app cache directory is removed as a whole, beyond the two stores
                        // whose sizes the prompt listed.
                        FileOpenUtil.deleteDir(new File(webView.getContext().getCacheDir().getAbsolutePath()));

                        // deleteDatabase returns false instead of failing when no database by that
                        // name exists.
                        webView.getContext().deleteDatabase("webview.db");
                        webView.getContext().deleteDatabase("webviewCache.db");
                        // The result reaches the user as a toast; the bridge callback is not
                        // answered on either path.
                        host.getPageControl().toast(host.getPageControl().getContext().getString(R.string.set_clear_cache_success));
                    }
                }, null);
    }

    /**
     * Runs the same clearing steps as the confirmed branch of cleanCache without asking, then
     * replies success to the page.
     */
    public static void cleanCacheWithoutAlert(EJSHost host, final WebView webView, JSONObject json, final Callback callback){
        //清除文件和图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        StorageUtil.clearDocumentCache();

        FileOpenUtil.deleteDir(new File(webView.getContext().getCacheDir().getAbsolutePath()));

        webView.getContext().deleteDatabase("webview.db");
        webView.getContext().deleteDatabase("webviewCache.db");
        callback.applySuccess();
    }

    /**
     * Keeps a set of certificate IDs under the config key named by listName, stored as one
     * comma-separated string. Example: "a,b" with certID "c" becomes "a,b,c"; with certID "b" it
     * stays unchanged; an empty value becomes the ID alone.
     */
    public static void saveUpFailed(final EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        String certID = json.optString("certID");
        String listName = json.optString("listName");
        String value = AppConfig.getConfigValue(listName);
        if(value.equals("")){
            AppConfig.setConfigValue(listName,certID);
        }else{
            // Records only whether certID is already present, so a repeated ID is never appended
            // twice.
            boolean flag = false;
            String[] arr = value.split(",");
            for(int i=0;i<arr.length;i++){
                if(certID.equals(arr[i])){
                    flag = true;
                }
            }
            if(!flag){
                value = value+","+certID;
                AppConfig.setConfigValue(listName,value);
            }
        }
    }

    /**
     * Removes every entry equal to certID and rejoins the rest: "a,b,a,c" minus "a" gives "b,c",
     * and removing the only entry leaves an empty string.
     */
    public static void deleteUpFailed(final EJSHost host, final WebView webView, JSONObject json, final Callback callback) {
        String certID = json.optString("certID");
        String listName = json.optString("listName");

        String value = AppConfig.getConfigValue(listName);
        if(value.equals("")){
            AppConfig.setConfigValue(listName,"");
        }else{
            String[] arr = value.split(",");
            String result = "";
            for(int i=0;i<arr.length;i++){
                if(!certID.equals(arr[i])){
                    // The first kept entry goes in without a leading comma so the result never
                    // starts with one.
                    if(result.isEmpty()){
                        result = result+arr[i];
                    }else{
                        result = result+","+arr[i];
                    }

                }
            }
            AppConfig.setConfigValue(listName,result);
        }
    }

    /**
     * Expects a data URL such as "data:image/png;base64,<payload>" and decodes only the part after
     * the first comma.
     */
    public static void compressImage(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
        try {
            String image = json.optString("image");
            String[] arr = image.split(",");
            // Input without a comma, bad base64, or bytes that aren't an image all raise an
            // exception here or below and end in applyFail.
            byte[] decode = Base64.decode(arr[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 40 of 100 whatever the input format, so transparency
            // is lost and the reply always carries the image/jpeg prefix.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] bytes = baos.toByteArray();
            String outInfo=Base64.encodeToString(bytes, Base64.DEFAULT);

            JSONObject jsonObject = new JSONObject();
            // The data URL prefix is put back so the page receives the same form it sent.
            jsonObject.put("image","data:image/jpeg;base64,"+outInfo);
            callback.applySuccess(jsonObject);
        }catch (Exception e){
            callback.applyFail("图片压缩失败");
        }
    }
    public static void showleft(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
    }

    public static void CNPay(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
    }

    public static void reloadHomeView(EJSHost host, WebView webView, JSONObject json, final Callback callback) {
    }

}
