/*
 * Connects web-page requests to a mobile certificate SDK. Each public method reads its arguments
 * from the params JSON, calls an SDK object held in static SignContext fields, and answers through
 * callback. initCertOper, initSignature and initAsymmetric must run first, because they store the
 * objects that the later apply, export, sign, encrypt and decrypt methods read without checking.
 * Certificate apply, reapply, update and delay requests pick an activity by the "usertype" config
 * value and hand the callback to it instead of answering here. cachePin and getCachedPin share
 * SignContext.resultMessage as a store for the encrypted pin that outlives any one bridge
 * instance.
 */
package com.quaralia.app.bzt.cert;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserInfoManager;
import com.quaralia.core.util.security.CryptoUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.sm.SmUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Cert 证书相关
 */
public class CertBridge {

    private EJSHost view;
    /**
     * Supplies the Context given to SDK objects through setContext, except in the apply, reapply,
     * update and delay requests, which use an activity instead.
     */
    private WebView webView;
    /**
     * Arguments of the current request, read with optString, which yields the empty string for a
     * missing key; that is why most checks below compare against "".
     */
    private JSONObject params;
    /**
     * Answers the request in one of three ways: applySuccess with or without a JSON object,
     * applyFail with a message, or apply(0, message, map) carrying the SDK result code under
     * "code".
     */
    private final Callback callback;
    /**
     * Passed to CryptoUtil.encrypt and CryptoUtil.decrypt together with each pin stored in config
     * or in SignContext.resultMessage. No method here reassigns it, so storing and reading use the
     * same value.
     */
    private String cachedPin = "";

    /**
     * Keeps references only; no SDK work happens until one of the request methods is called.
     */
    public CertBridge(EJSHost view, WebView wv, JSONObject params, Callback callback) {
        this.view = view;
        this.webView = wv;
        this.params = params;
        this.callback = callback;
    }

    /**
     * 初始化加签、验签、加密、解密对象
     */
    public void initCertOper() {
        // The SDK cert-operation object is chosen by apply number, user CN, algorithm, key length
        // and a single/double flag, all taken from the request.
        String certApplyNO = params.optString("certApplyNO");
        String userCN = params.optString("userCN");
        String algorithm = params.optString("algorithm");
        String algKeyLen = params.optString("algKeyLen");
        String isDouble = params.optString("isDouble");
        // algKeyLen must be decimal integer text, e.g. "2048" becomes 2048; empty or non-numeric
        // text fails the request before the SDK is touched.
        int algKeyLen_int = 0;
        try {
            algKeyLen_int = Integer.parseInt(algKeyLen);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail("");
            return;
        }
        // Only the exact string "1" selects the double option; "0", "" or "true" all leave it
        // false.
        boolean isDoubleB = false;
        if (TextUtils.equals("1", isDouble)) {
            isDoubleB = true;
        }

        // Cleared first so that a failed initialization leaves certOper null rather than the
        // object from an earlier call.
        SignContext.certOper = null;
        CertOperWithPin certOper = SignContext.mKey.setContext(webView.getContext()).getCertOperInstance(certApplyNO, userCN, algorithm, algKeyLen_int, isDoubleB);
        // Logs the SDK's last error description and code on success and failure alike.
        Log.i("getLastError", SignContext.mKey.getLastError().getResultDesc() + SignContext.mKey.getLastError().getResultCode());

        // Only a non-null object is published to SignContext, where the apply, export, update,
        // getCertInfo and delay methods pick it up.
        if (certOper != null) {
            SignContext.certOper = certOper;
            callback.applySuccess();
        } else {
            callback.applyFail("");
            Log.i("MobileshieldSDKUtil", "");
        }
    }


    /**
     * 初始化签名、验签对象
     */
    public void initSignature() {
        // Builds the signature object used by signAndVerifyData and signDataByP7.
        String certApplyNO = params.optString("certApplyNO");
        String userCN = params.optString("userCN");
        String algorithm = params.optString("algorithm");
        String CN = params.optString("");
        SignatureWithPin signature = SignContext.mKey.setContext(webView.getContext()).getSignatureInstance(certApplyNO, userCN, algorithm, CN);

        // On failure SignContext.signature keeps whatever it held before, unlike initCertOper,
        // which clears its field first.
        if (signature != null) {
            callback.applySuccess();
            SignContext.signature = signature;
        } else {
            callback.applyFail("");
            Log.i("MobileshieldSDKUtil", "");
        }
    }

    /**
     * 初始化一个非对称密钥对
     */
    public void initAsymmetric() {
        // Builds the asymmetric object used by encryptData, decryptData and checkPrivateKey; as
        // with initSignature, a failure leaves the previous SignContext.asymmetricWithPin in
        // place.
        String certApplyNO = params.optString("certApplyNO");
        String userCN = params.optString("userCN");
        String algorithm = params.optString("algorithm");

        com.renlelio.mkey.sof.asymmetric.impl.PinAsymmetric asymmetricWithPin = SignContext.mKey.setContext(webView.getContext()).getAsymmetricInstance(certApplyNO, userCN, algorithm);
        if (asymmetricWithPin != null) {
            callback.applySuccess();
            SignContext.asymmetricWithPin = asymmetricWithPin;
        } else {
            callback.applyFail("");
        }

    }

    /**
     * 申请个人证书
     */
    public void applyUserCert() {
        // month must be integer text; Integer.parseInt throws NumberFormatException for "" or
        // "six", and that exception leaves this method before the pin is stored or any callback is
        // answered.
        String month = params.optString("month");
        int months = Integer.parseInt(month);
        String pin = params.optString("pin");//pin必须填写

        // The pin is kept in config under "temporarycache" in the form CryptoUtil.encrypt returns.
        // The other apply, reapply and update methods repeat the same write.
        AppConfig.setConfigValue("temporarycache", CryptoUtil.encrypt(cachedPin, pin));//储存默认口令

        String userName = params.optString("userName");
        String cardType = params.optString("cardType");
        String cardNo = params.optString("cardNo");
        String mobile = params.optString("mobile");
        String address = params.optString("address");
        String zipcode = params.optString("zipcode");
        String email = params.optString("email");
        String gender = params.optString("gender");
        String province = params.optString("province");
        String city = params.optString("city");
        String unit = params.optString("unit");
        String country = params.optString("country");
        String org = params.optString("org");
        // parameter stays null only when the key is absent; a present key, even with an empty
        // value, passes its text on.
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }

        User user = new User();

        // The name is the one required field: without it the request fails and no SDK call is
        // made. Every other field is set only when it is non-empty.
        if (!TextUtils.equals("", userName))//姓名
        {
            user.setUserName(userName);

        } else {
            callback.applyFail("没有用户姓名");
            return;
        }
        if (!TextUtils.equals("", cardType))//证件类型   1：身份证  2：护照  3：军官证  4：士兵证  5：回乡证  6：户口本   9：其他
        {
            // A value is accepted when it is a substring of "1234569": "4" is stored as 4, while
            // "7" or "8" leave the card type unset without failing the request.
            if ("1234569".contains(cardType)) {
                user.setCardType(Integer.parseInt(cardType));
            }
        }
        if (!TextUtils.equals("", cardNo))//证件编号
        {
            user.setCardNo(cardNo);
        }
        if (!TextUtils.equals("", mobile))//手机号码
        {
            user.setMobile(mobile);
        }
        if (!TextUtils.equals("", address))//联系地址
        {
            user.setAddress(address);
        }
        if (!TextUtils.equals("", zipcode))//邮编
        {
            user.setZipcode(zipcode);
        }
        if (!TextUtils.equals("", email))//邮箱
        {
            user.setEmail(email);
        }
        if (!TextUtils.equals("", gender))//用户性别(1:男, 2:女)
        {
            // The same substring test against "12": "2" is stored as 2, while "3" is dropped.
            if ("12".contains(gender)) {
                user.setGender(Integer.parseInt(gender));
            }
        }
        if (!TextUtils.equals("", province))//省份
        {
            user.setProvince(province);
        }
        if (!TextUtils.equals("", city))//城市
        {
            user.setCity(city);

        }
        if (!TextUtils.equals("", unit))//单位
        {
            user.setUnit(unit);

        }
        if (!TextUtils.equals("", country))//国家
        {
            user.setCountry(country);

        }
        if (!TextUtils.equals("", org))//所属机构
        {
            user.setOrg(org);

        }
        // usertype "1" routes through this package's MainActivity.activeInstance; any other value,
        // including a missing one, uses the other MainActivity's static activity. On both paths
        // the callback is registered on that activity and never answered here, and certOper must
        // already exist from initCertOper.
        if (TextUtils.equals("1", AppConfig.getConfigValue("usertype"))) {
            MainActivity.setCallback(callback);
            SignContext.certOper.setContext(MainActivity.activeInstance).applyUserCert(user, pin, months, parameter);
        } else {
            com.quaralia.zb.view.MainActivity.setCallback(callback);
            SignContext.certOper.setContext(com.quaralia.zb.view.MainActivity.activity).applyUserCert(user, pin, months, parameter);
        }
    }

    /**
     * 申请单位证书
     */
    public void applyEnterpriseCert() {
        // Here the pin is written to "temporarycache" before month is parsed, so a non-numeric
        // month throws only after that write.
        String pin = params.optString("pin");
        AppConfig.setConfigValue("temporarycache", CryptoUtil.encrypt(cachedPin, pin));
        String month = params.optString("month");
        int months = Integer.parseInt(month);

        String entName = params.optString("");//企业名称
        String entCreditCode = params.optString("entCreditCode");//企业信用代码
        String entRegNo = params.optString("");//企业注册号
        String entOrgCode = params.optString("entOrgCode");//组织机构代码
        String entTINNo = params.optString("");//税号
        String provincein = params.optString("province");//省份
        String cityin = params.optString("city");//城市
        String countryin = params.optString("country");//国家
        String zipCode = params.optString("zipCode");//邮编
        String email = params.optString("email");//邮箱
        String fax = params.optString("");//传真

        String contactMan = params.optString("contactMan");//联系人
        String contactCardType = params.optString("contactCardType");//联系人证件类型  1：身份证  2：护照  3：军官证  4：士兵证  5：回乡证  6：户口本   9：其他
        String contactCardNo = params.optString("contactCardNo");//联系人证件号
        String contactGender = params.optString("contactGender");//联系人用户性别(1:男, 2:女)
        String contactEmail = params.optString("contactEmail");//联系人邮箱
        String contactMoblie = params.optString("contactMoblie");//联系人移动电话
        String contactAddress = params.optString("contactAddress");//联系人通信地址
        String contactZipCode = params.optString("contactZipCode");//联系人邮政编码
        String contactProvince = params.optString("contactProvince");
        String contactCity = params.optString("contactCity");
        String contactUnit = params.optString("contactUnit");
        String contactOrg = params.optString("contactOrg");
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        // Unlike the personal flow, no field is required and nothing fails early.
        Enterprise enterprise = new Enterprise();

        // Card type and gender are parsed without the membership test used for personal
        // certificates: any integer text is stored, and non-numeric text throws
        // NumberFormatException out of the method.
        if (!"".equals(contactCardType)) {
            enterprise.setContactCardType(Integer.parseInt(contactCardType));
        }
        if (!"".equals(contactGender)) {
            enterprise.setContactGender(Integer.parseInt(contactGender));
        }
        if (!"".equals(cityin)) {
            enterprise.setCity(cityin);
        }
        if (!"".equals(contactAddress)) {
            enterprise.setContactAddress(contactAddress);
        }
        if (!"".equals(contactCardNo)) {
            enterprise.setContactCardNo(contactCardNo);
        }
        if (!"".equals(contactCity)) {
            enterprise.setContactCity(contactCity);
        }
        if (!"".equals(contactEmail)) {
            enterprise.setContactEmail(contactEmail);
        }
        if (!"".equals(contactMan)) {
            enterprise.setContactMan(contactMan);
        }
        if (!"".equals(contactMoblie)) {
            enterprise.setContactMoblie(contactMoblie);
        }
        if (!"".equals(contactOrg)) {
            enterprise.setContactOrg(contactOrg);
        }
        if (!"".equals(contactProvince)) {
            enterprise.setContactProvince(contactProvince);
        }
        if (!"".equals(contactUnit)) {
            enterprise.setContactUnit(contactUnit);
        }
        if (!"".equals(contactZipCode)) {
            enterprise.setContactZipCode(contactZipCode);
        }
        if (!"".equals(countryin)) {
            enterprise.setCountry(countryin);
        }
        if (!"".equals(email)) {
            enterprise.setEmail(email);
        }
        if (!"".equals(entCreditCode)) {
            enterprise.setEntCreditCode(entCreditCode);
        }
        if (!"".equals(entName)) {
            enterprise.setEntName(entName);
        }
        if (!"".equals(entOrgCode)) {
            enterprise.setEntOrgCode(entOrgCode);
        }
        if (!"".equals(entRegNo)) {
            enterprise.setEntRegNo(entRegNo);
        }
        if (!"".equals(entTINNo)) {
            enterprise.setEntTINNo(entTINNo);
        }
        if (!"".equals(fax)) {
            enterprise.setFax(fax);
        }
        if (!"".equals(provincein)) {
            enterprise.setProvince(provincein);
        }
        if (!"".equals(zipCode)) {
            enterprise.setZipCode(zipCode);
        }
        // Same activity routing and callback hand-off as applyUserCert.
        if (TextUtils.equals("1", AppConfig.getConfigValue("usertype"))) {
            MainActivity.setCallback(callback);
            SignContext.certOper.setContext(MainActivity.activeInstance).applyEnterpriseCert(enterprise, pin, months, parameter);
        } else {
            com.quaralia.zb.view.MainActivity.setCallback(callback);
            SignContext.certOper.setContext(com.quaralia.zb.view.MainActivity.activity).applyEnterpriseCert(enterprise, pin, months, parameter);
        }
    }


    /**
     * 导出签名证书
     */
    public void exportUserCert() {
        // The SDK's string is always reported as success under "Cert"; Gson's addProperty turns a
        // null string into a JSON null there.
        String cert = SignContext.certOper.setContext(webView.getContext()).exportUserCert();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Cert", cert);
        callback.applySuccess(jsonObject);
    }

    /**
     * 导出加密证书
     */
    public void exportExchangeCert() {
        // Same shape as exportUserCert but calls exportExChangeUserCert.
        String cert = SignContext.certOper.setContext(webView.getContext()).exportExChangeUserCert();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Cert", cert);
        callback.applySuccess(jsonObject);
    }

    /**
     * 更新证书
     */
    public void updateCert() {
        // The pin is stored in config first, as in the apply methods.
        String pin = params.optString("pin");
        AppConfig.setConfigValue("temporarycache", CryptoUtil.encrypt(cachedPin, pin));//录入口令

        // month goes through NumberUtil.toInt here instead of Integer.parseInt.
        int months = NumberUtil.toInt((Object) params.optString("month"));
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        // Same activity routing and callback hand-off as applyUserCert; the SDK receives the pin,
        // months and optional parameter.
        if (TextUtils.equals("1", AppConfig.getConfigValue("usertype"))) {
            MainActivity.setCallback(callback);
            SignContext.certOper.setContext(MainActivity.activeInstance).updateCert(pin, months, parameter);
        } else {
            com.quaralia.zb.view.MainActivity.setCallback(callback);
            SignContext.certOper.setContext(com.quaralia.zb.view.MainActivity.activity).updateCert(pin, months, parameter);
        }
    }

    /**
     * 获取证书信息
     */
    public void getCertInfo() {
        // One result object collects every certificate item the SDK reports by index.
        JsonObject jsonObject = new JsonObject();
        String[] keys = {"version", "subject_CN", "serial", "issuer_C", "issuer_O", "issuer_OU", "issuer_ST", "issuer_CN",
                "issuer_L", "issuer_Email", "notBeforeTime", "notAfterTime", "subject_C", "subject_O", "subject_OU",
                "subject_ST", "", "subject_L", "subject_Email"};
        // The key at position i receives item i + 1, so "version" is item 1, "notAfterTime" item
        // 12 and "subject_Email" item 19. Reordering or removing keys changes which item each name
        // carries.
        for (int i = 0; i < keys.length; i++) {
            jsonObject.addProperty(keys[i], SignContext.certOper.setContext(webView.getContext()).getCertInfo(i + 1));
        }

        callback.applySuccess(jsonObject);
    }

    /**
     * 对输入数据加签名并验签名
     */
    public void signAndVerifyData() {
        // inputData is Base64 text that is decoded with NO_WRAP before signing, while the
        // verification step below receives the original Base64 string.
        String inputData = params.optString("inputData");//明文base64
        String pin = params.optString("pin");
        SignResultVo s = null;
        byte[] inputData_b = null;
        // A decoding error and any exception from the signing call land in the same catch and are
        // both reported as "ERROR BASE64".
        try {
            inputData_b = Base64.decode(inputData, Base64.NO_WRAP);
            s = SignContext.signature.setContext(webView.getContext()).signDataWithByte(inputData_b, pin);//重载函数
        } catch (Exception e) {
            callback.applyFail("ERROR BASE64");
            return;
        }

        // Result code 0 means success and returns the signature as "signData". Any other code goes
        // back through apply with the SDK description and the code in the map.
        if (s.getResultCode() == 0) {
            String signData = s.getSignData();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("signData", signData);
            callback.applySuccess(jsonObject);
        } else {
            Map ret = new HashMap();
            ret.put("code", s.getResultCode() + "");
            callback.apply(0, s.getResultDesc(), ret);
        }

        // Runs after the callback has been answered, whatever the outcome, and checks the
        // signature against the exported signing certificate, which needs SignContext.certOper
        // set. Its result is only logged.
        int signDataResult = SignContext.signature.setContext(webView.getContext()).verifySignedData(s.getSignData(), inputData, SignContext.certOper.setContext(webView.getContext()).exportUserCert());

        Log.i("verifySignedData", signDataResult + "");
    }

    /**
     * 用P7格式对输入数据加签名
     */
    public void signDataByP7() {
        // Same Base64 handling as signAndVerifyData, but the SDK produces a P7-format signature
        // and reports failure as null rather than with a result code.
        String inputData = params.optString("inputData");//明文
        String pin = params.optString("pin");

        String signData = null;
        byte[] inputData_b = null;
        try {
            inputData_b = Base64.decode(inputData, Base64.NO_WRAP);
            signData = SignContext.signature.setContext(webView.getContext()).signDataByP7WithByte(inputData_b, pin);
        } catch (Exception e) {
            callback.applyFail("ERROR BASE64");
            return;
        }
        // On null, the message sent is the SDK's last error description, read through mKey.
        if (signData == null) {
            callback.applyFail(SignContext.mKey.setContext(webView.getContext()).getLastError().getResultDesc());
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("signData", signData);
        callback.applySuccess(jsonObject);
    }

    /**
     * 加密
     */
    public void encryptData() {
        // Both cert and inputData go to the SDK as received, with no decoding here; a null result
        // is answered with the SDK's last error description.
        String inputData = params.optString("inputData");
        String cert = params.optString("cert");
        String encData = SignContext.asymmetricWithPin.setContext(webView.getContext()).pubKeyEncrypt(cert, inputData);
        if (encData == null) {
            callback.applyFail(SignContext.mKey.setContext(webView.getContext()).getLastError().getResultDesc());
            return;
        }

        // On success the encrypted text is returned as the single property of the result object.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", encData);
        callback.applySuccess(jsonObject);
    }

    /**
     * 解密
     */
    public void decryptData() {
        String inputData = params.optString("");
        // Decryption needs the pin and the object stored by initAsymmetric.
        String pin = params.optString("pin");
        String outData;
        // Any exception from the decrypt call is reported as "ERROR BASE64" after its stack trace
        // is printed.
        try {
            outData = SignContext.asymmetricWithPin.setContext(webView.getContext()).priKeyDecrypt(inputData, pin);
        } catch (Exception e) {
            callback.applyFail("ERROR BASE64");
            e.printStackTrace();
            return;
        }

        // An empty string counts as a failure just like null; the SDK's last error supplies the
        // code and the description.
        if (outData == null || "".equals(outData)) {
            ResultVo mkeyError = SignContext.mKey.setContext(webView.getContext()).getLastError();
            Map ret = new HashMap();
            ret.put("code", mkeyError.getResultCode() + "");
            callback.apply(0, mkeyError.getResultDesc(), ret);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("outData", outData);
            Log.i("priKeyDecrypt", "priKeyDecrypt success");
            callback.applySuccess(jsonObject);
        }
    }

    /**
     * 校验私钥
     */
    public void checkPrivateKey() {
        // Checks the pin by attempting a private-key decryption; any non-empty output counts as a
        // valid key.
        String inputData = params.optString("");
        String pin = params.optString("pin");
        String outData = SignContext.asymmetricWithPin.setContext(webView.getContext()).priKeyDecrypt(inputData, pin);

        JsonObject jsonObject = new JsonObject();
        // Success reports msg as the text "true".
        if (outData != null && !"".equals(outData)) {
            jsonObject.addProperty("msg", true + "");
            jsonObject.addProperty("code", "");

            callback.applySuccess(jsonObject);
        } else {
            // On failure the callback's message is the numeric result code as text, the same value
            // as the map's "code" entry, rather than the description.
            ResultVo mkeyError = SignContext.mKey.setContext(webView.getContext()).getLastError();
            jsonObject.addProperty("msg", mkeyError.getResultDesc());

            Map ret = new HashMap();
            ret.put("code", mkeyError.getResultCode() + "");
            callback.apply(0, mkeyError.getResultCode() + "", ret);
        }
    }

    /**
     * 证书延期
     */
    public void delayCert() {
        // parameter is read with plain optString here, so an absent key gives "" instead of the
        // null used by the apply methods; month must be integer text or parseInt throws.
        String month = params.optString("month");
        String parameter = params.optString("parameter");
        int months = Integer.parseInt(month);

        // Same activity routing and callback hand-off as applyUserCert.
        if (TextUtils.equals("1", AppConfig.getConfigValue("usertype"))) {
            MainActivity.setCallback(callback);
            SignContext.certOper.setContext(MainActivity.activeInstance).delayCert(months, parameter);
        } else {
            com.quaralia.zb.view.MainActivity.setCallback(callback);
            SignContext.certOper.setContext(com.quaralia.zb.view.MainActivity.activity).delayCert(months, parameter);
        }
    }


    /**
     * 是否缓存口令
     */
    public void cachePin() {
        // isCache "1" turns caching on; any other value, including an absent key, clears the
        // cache.
        String pin = params.optString("pin");
        String isCache = params.optString("isCache");//("1".equals(isCache))这里可以用于控制是否使用口令缓存功能（0：不缓存 1 ：缓存）
        Log.i("CertUitl.pin", "isCache" + isCache);

        String ret = "";
        if ("1".equals(isCache)) {
            // Asking to cache an empty pin fails and leaves SignContext.resultMessage as it was.
            if ("".equals(pin)) {
                callback.applyFail("");
            } else {
                // Stored in a static field, so the encrypted pin outlives this bridge instance and
                // is what getCachedPin reads next.
                ret = CryptoUtil.encrypt(cachedPin, params.optString("pin"));

                SignContext.resultMessage = ret;//保存加密之后的密文
                callback.applySuccess();
            }
        } else {
            // Clearing stores "" rather than null, which matches the empty check in getCachedPin.
            SignContext.resultMessage = "";
            callback.applySuccess();
        }
    }

    /**
     * 获取缓存的口令
     */
    public void getCachedPin() {
        // null is normalized to "", so a cache that was never written reads as empty.
        if (SignContext.resultMessage == null) {
            SignContext.resultMessage = "";
        }
        String result = SignContext.resultMessage;//上次缓存的密文，空的时候为""
        // An empty cache answers pin "" and isCache "0". Otherwise the stored text is decrypted
        // with cachedPin, the same field cachePin used, and returned with isCache "1".
        if ("".equals(result)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("pin", "");
            jsonObject.addProperty("isCache", 0 + "");
            callback.applySuccess(jsonObject);
        } else {
            String pinaes = CryptoUtil.decrypt(this.cachedPin, result);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("pin", pinaes);
            jsonObject.addProperty("isCache", 1 + "");
            callback.applySuccess(jsonObject);
        }
    }

    /**
     * 获取证书序列号列表(用逗号分隔)
     */
    public void listCertSerials() {
        // Serials are joined with a comma after each one, so two certificates "A" and "B" give
        // "A,B,", and an empty list gives "".
        String listSerials = "";
        UserCert userList = SignContext.mKey.setContext(webView.getContext()).getUserList();
        if (userList != null) {
            for (int i = 0; i < userList.getCertList().size(); i++) {
                listSerials += ((CertInfo) userList.getCertList().get(i)).getSerial() + ",";
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", listSerials);
            callback.applySuccess(jsonObject);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", "");
            callback.applySuccess(jsonObject);
            Log.i("MobileshieldSDKUtil", "");
        }
    }

    /**
     * 获取证书列表(JSON格式)
     */
    public void listCerts() {
        // Gson serializes the certificate list into a JSON string that is nested as text under
        // "data", so callers must parse it a second time; a null list gives "".
        UserCert userList = SignContext.mKey.setContext(webView.getContext()).getUserList();
        if (userList != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", new Gson().toJson(userList.getCertList()));
            callback.applySuccess(jsonObject);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", "");
            callback.applySuccess(jsonObject);
            Log.i("MobileshieldSDKUtil", "");
        }
    }

    /**
     * 修改口令
     */
    public void changePin() {
        // The SDK performs the pin change; the stored copy below is updated only if the SDK
        // accepts it.
        String oldPin = params.optString("oldPin");
        String newPin = params.optString("newPin");

        boolean result = SignContext.mKey.setContext(webView.getContext()).modifyPIN(oldPin, newPin);

        if (result) {
            // Only a six-character new pin is saved. The two substrings rejoin into the whole pin,
            // e.g. "123456" becomes "12" + "3456", and that text is encoded with SmUtil.encode.
            if (!TextUtils.isEmpty(newPin) && newPin.length() == 6) {
                String encodePin = SmUtil.encode(newPin.substring(0, 2) + "" + newPin.substring(2, 6));

                // The config key is the current user's "userguid" value, so each user keeps one
                // encoded pin, overwritten on every successful change.
                AppConfig.setConfigValue("" + UserInfoManager.getInstance().getUserInfo().optString("userguid"), encodePin);//按用户标识存储
            }

            callback.applySuccess();
        } else {
            // On failure the SDK's last error code and description are returned through apply.
            ResultVo mkeyError = SignContext.mKey.setContext(webView.getContext()).getLastError();
            Map ret = new HashMap();
            ret.put("code", mkeyError.getResultCode() + "");
            callback.apply(0, mkeyError.getResultDesc(), ret);
        }
    }

    /**
     * 重新申请单位证书
     */
    public void reApplyEnterpriseCert() {

        String pin = params.optString("pin");
        AppConfig.setConfigValue("temporarycache", CryptoUtil.encrypt(cachedPin, pin));//录入口令

        // Reapplying passes this serial to the SDK and reads no month, unlike applyEnterpriseCert.
        String certSerial = params.optString("certSerial");//这里是数字证书的序列号 ，通过导出证书中getSerial()接口导出。

        String entName = params.optString("");//企业名称
        String entCreditCode = params.optString("entCreditCode");//企业信用代码
        String entRegNo = params.optString("");//企业注册号
        String entOrgCode = params.optString("entOrgCode");//组织机构代码
        String entTINNo = params.optString("");//税号
        String provincein = params.optString("province");//省份
        String cityin = params.optString("city");//城市
        String countryin = params.optString("country");//国家
        String zipCode = params.optString("zipCode");//邮编
        String email = params.optString("email");//邮箱
        String fax = params.optString("");//传真

        String contactMan = params.optString("contactMan");//联系人
        String contactCardType = params.optString("contactCardType");//联系人证件类型  1：身份证  2：护照  3：军官证  4：士兵证  5：回乡证  6：户口本   9：其他
        String contactCardNo = params.optString("contactCardNo");//联系人证件号
        String contactGender = params.optString("contactGender");//联系人用户性别(1:男, 2:女)
        String contactEmail = params.optString("contactEmail");//联系人邮箱
        String contactMoblie = params.optString("contactMoblie");//联系人移动电话
        String contactAddress = params.optString("contactAddress");//联系人通信地址
        String contactZipCode = params.optString("contactZipCode");//联系人邮政编码
        String contactProvince = params.optString("contactProvince");
        String contactCity = params.optString("contactCity");
        String contactUnit = params.optString("contactUnit");
        String contactOrg = params.optString("contactOrg");
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        Enterprise enterprise = new Enterprise();

        // Same parsing as applyEnterpriseCert: integer text is stored and non-numeric text throws.
        if (!"".equals(contactCardType)) {
            enterprise.setContactCardType(Integer.parseInt(contactCardType));
        }
        if (!"".equals(contactGender)) {
            enterprise.setContactGender(Integer.parseInt(contactGender));
        }
        if (!"".equals(cityin)) {
            enterprise.setCity(cityin);
        }
        if (!"".equals(contactAddress)) {
            enterprise.setContactAddress(contactAddress);
        }
        if (!"".equals(contactCardNo)) {
            enterprise.setContactCardNo(contactCardNo);
        }
        if (!"".equals(contactCity)) {
            enterprise.setContactCity(contactCity);
        }
        if (!"".equals(contactEmail)) {
            enterprise.setContactEmail(contactEmail);
        }
        if (!"".equals(contactMan)) {
            enterprise.setContactMan(contactMan);
        }
        if (!"".equals(contactMoblie)) {
            enterprise.setContactMoblie(contactMoblie);
        }
        if (!"".equals(contactOrg)) {
            enterprise.setContactOrg(contactOrg);
        }
        if (!"".equals(contactProvince)) {
            enterprise.setContactProvince(contactProvince);
        }
        if (!"".equals(contactUnit)) {
            enterprise.setContactUnit(contactUnit);
        }
        if (!"".equals(contactZipCode)) {
            enterprise.setContactZipCode(contactZipCode);
        }
        if (!"".equals(countryin)) {
            enterprise.setCountry(countryin);
        }
        if (!"".equals(email)) {
            enterprise.setEmail(email);
        }
        if (!"".equals(entCreditCode)) {
            enterprise.setEntCreditCode(entCreditCode);
        }
        if (!"".equals(entName)) {
            enterprise.setEntName(entName);
        }
        if (!"".equals(entOrgCode)) {
            enterprise.setEntOrgCode(entOrgCode);
        }
        if (!"".equals(entRegNo)) {
            enterprise.setEntRegNo(entRegNo);
        }
        if (!"".equals(entTINNo)) {
            enterprise.setEntTINNo(entTINNo);
        }
        if (!"".equals(fax)) {
            enterprise.setFax(fax);
        }
        if (!"".equals(provincein)) {
            enterprise.setProvince(provincein);
        }
        if (!"".equals(zipCode)) {
            enterprise.setZipCode(zipCode);
        }

        // Same activity routing and callback hand-off as applyUserCert, passing certSerial in
        // place of months.
        if (TextUtils.equals("1", AppConfig.getConfigValue("usertype"))) {
            MainActivity.setCallback(callback);
            SignContext.certOper.setContext(MainActivity.activeInstance).reApplyEnterpriseCert(enterprise, pin, certSerial, parameter);
        } else {
            com.quaralia.zb.view.MainActivity.setCallback(callback);
            SignContext.certOper.setContext(com.quaralia.zb.view.MainActivity.activity).reApplyEnterpriseCert(enterprise, pin, certSerial, parameter);
        }
    }

    /**
     * 重新申请个人证书
     */
    public void reApplyUserCert() {
        // Same fields and checks as applyUserCert, plus certSerial; no month is read.
        String certSerial = params.optString("certSerial");//这里是数字证书的序列号 ，通过导出证书中getSerial()接口导出。
        String pin = params.optString("pin");//pin必须填写
        // The pin is stored before the name check, so a request without a name still leaves
        // "temporarycache" written.
        AppConfig.setConfigValue("temporarycache", CryptoUtil.encrypt(cachedPin, pin));//储存默认口令

        String userName = params.optString("userName");
        String cardType = params.optString("cardType");
        String cardNo = params.optString("cardNo");
        String mobile = params.optString("mobile");
        String address = params.optString("address");
        String zipcode = params.optString("zipcode");
        String email = params.optString("email");
        String gender = params.optString("gender");
        String province = params.optString("province");
        String city = params.optString("city");
        String unit = params.optString("unit");
        String country = params.optString("country");
        String org = params.optString("org");
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        User user = new User();

        // The name is again the only required field, and its absence fails the request before any
        // SDK call.
        if (!TextUtils.equals("", userName))//姓名
        {
            user.setUserName(userName);

        } else {
            callback.applyFail("没有用户姓名");
            return;
        }
        if (!TextUtils.equals("", cardType))//证件类型   1：身份证  2：护照  3：军官证  4：士兵证  5：回乡证  6：户口本   9：其他
        {
            if ("1234569".contains(cardType)) {
                user.setCardType(Integer.parseInt(cardType));
            }
        }
        if (!TextUtils.equals("", cardNo))//证件编号
        {
            user.setCardNo(cardNo);
        }
        if (!TextUtils.equals("", mobile))//手机号码
        {
            user.setMobile(mobile);
        }
        if (!TextUtils.equals("", address))//联系地址
        {
            user.setAddress(address);
        }
        if (!TextUtils.equals("", zipcode))//邮编
        {
            user.setZipcode(zipcode);
        }
        if (!TextUtils.equals("", email))//邮箱
        {
            user.setEmail(email);
        }
        if (!TextUtils.equals("", gender))//用户性别(1:男, 2:女)
        {
            if ("12".contains(gender)) {
                user.setGender(Integer.parseInt(gender));
            }
        }
        if (!TextUtils.equals("", province))//省份
        {
            user.setProvince(province);
        }
        if (!TextUtils.equals("", city))//城市
        {
            user.setCity(city);

        }
        if (!TextUtils.equals("", unit))//单位
        {
            user.setUnit(unit);

        }
        if (!TextUtils.equals("", country))//国家
        {
            user.setCountry(country);

        }
        if (!TextUtils.equals("", org))//所属机构
        {
            user.setOrg(org);

        }
        // Same activity routing and callback hand-off as applyUserCert, passing certSerial in
        // place of months.
        if (TextUtils.equals("1", AppConfig.getConfigValue("usertype"))) {
            MainActivity.setCallback(callback);
            SignContext.certOper.setContext(MainActivity.activeInstance).reApplyUserCert(user, pin, certSerial, parameter);
        } else {
            com.quaralia.zb.view.MainActivity.setCallback(callback);
            SignContext.certOper.setContext(com.quaralia.zb.view.MainActivity.activity).reApplyUserCert(user, pin, certSerial, parameter);
        }
    }

    /**
     * 删除证书密钥
     */
    public void deleteKey() {
        // Deletes the key through mKey and reports only success or an empty failure message,
        // without the SDK error code.
        boolean result = SignContext.mKey.setContext(webView.getContext()).deleteKey();
        if (result) {
            callback.applySuccess();
        } else {
            callback.applyFail("");
        }
    }
}
