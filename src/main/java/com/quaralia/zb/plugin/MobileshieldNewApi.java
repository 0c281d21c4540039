package com.quaralia.zb.plugin;

import com.tencent.smtt.sdk.WebView;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.zb.util.MobileshieldSDKUtil;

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

}
