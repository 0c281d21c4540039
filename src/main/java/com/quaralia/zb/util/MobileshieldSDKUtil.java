/*
 * Bridges requests from a web page to the mobile-key certificate SDK: each public method reads its
 * inputs from the param JSON, calls the SDK and answers through the callback. The SDK handles live
 * in CertUitl's static fields, so a get…Instance method must succeed before the certificate,
 * signature or asymmetric methods that use its handle, and CertUitl.mKeyWithPin must already be
 * set for any of them. Quick operations reply at once, while certificate apply, reapply, update
 * and delay hand the callback to MainActivity and run the SDK against the activity instead of
 * replying here. PINs are kept AES-encrypted in app config, under the fixed "temporarycache" key
 * during certificate requests or under the user's guid when caching is switched on.
 */
package com.quaralia.zb.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.tencent.smtt.sdk.WebView;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.security.AesCipher;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.zb.view.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileshieldSDKUtil {

	/**
	 * AES KEY
	 */
	private String AESKEY = "";
	private EJSHost ejsCardView;
	/**
	 * Used only as the source of the Android context for the SDK calls that do not run against
	 * MainActivity.
	 */
	private WebView wv;
	/**
	 * Request arguments; optString yields "" for missing keys, which is why the methods test for
	 * empty strings rather than null.
	 */
	private JSONObject param;
	/**
	 * Reply channel for this request; methods either answer through it directly or hand it to
	 * MainActivity.
	 */
	private final Callback callback;

	public MobileshieldSDKUtil(EJSHost ejsCardView, WebView wv, JSONObject param, Callback callback) {
		super();
		this.ejsCardView = ejsCardView;
		this.wv = wv;
		this.param = param;
		this.callback = callback;
	}

	/**
	 * Creates the certificate-operation handle from the configured apply number and the request's
	 * user CN, algorithm, key length and double flag, and stores it in CertUitl for the later
	 * certificate methods.
	 */
	public void getCertOperInstance() {
		String certapplyno = AppConfig.getConfigValue("ejs_certapplyno");
		String usercn = param.optString("userCN");
		String algorithm = param.optString("algorithm");
		String algKeyLen = param.optString("algKeyLen");
		String isDouble = param.optString("isDouble");
		int len;
		try {
			// A missing or non-numeric algKeyLen fails the request before any SDK call; for
			// example "" makes parseInt throw and the catch replies with applyFail.
			len = Integer.parseInt(algKeyLen);
		}
		catch (Exception e) {
			e.printStackTrace();
			callback.applyFail("");
			return;
		}
		// Only the exact string "1" selects true; values such as "true" or "2" give false.
		boolean isdouble = "1".equals(isDouble) ? true : false;
		// The shared field ends up holding only this call's result, so a failed lookup leaves it
		// null rather than keeping an earlier handle.
		CertUitl.certOperWithPin = null;
		// 获取实例
		CertUitl.certOperWithPin = CertUitl.mKeyWithPin.setContext(wv.getContext()).getCertOperInstance(certapplyno, usercn, algorithm, len, isdouble);
		// 为了方便查看操作未获得实例的错误可以调用以下函数
		String errtmp = CertUitl.mKeyWithPin.getLastError().getResultDesc() + CertUitl.mKeyWithPin.getLastError().getResultCode();
		Log.i("getLastError", errtmp);
		// 判空
		if (CertUitl.certOperWithPin == null) {
			callback.applyFail("");
		}
		else {
			callback.applySuccess();
		}
	}

	/**
	 * Works like getCertOperInstance but for signing; here the shared field is replaced only on
	 * success, so a failed lookup keeps any earlier signature handle.
	 */
	public void getSignatureInstance() {
		String certapplyno = AppConfig.getConfigValue("ejs_certapplyno");
		String usercn = param.optString("userCN");
		String algorithm = param.optString("algorithm");
		String hashAlg = param.optString("");
		SignatureWithPin signatureWithPin = CertUitl.mKeyWithPin.setContext(wv.getContext()).getSignatureInstance(certapplyno, usercn, algorithm, hashAlg);
		ResultVo err = CertUitl.mKeyWithPin.setContext(wv.getContext()).getLastError();
		String errtmp = err.getResultDesc() + err.getResultCode();
		if (signatureWithPin != null) {
			// The reply is sent before the handle is stored in CertUitl.signatureWithPin, the
			// field that signData and signDataByP7 read.
			callback.applySuccess();
			CertUitl.signatureWithPin = signatureWithPin;
		}
		else {
			callback.applyFail("");
		}
	}

	/**
	 * Obtains the handle used by pubKeyEncrypt, priKeyDecrypt and booleanPriKeyDecrypt; as with
	 * signing, a failure leaves any previous handle in place.
	 */
	public void getAsymmetricInstance() {
		String certapplyno = AppConfig.getConfigValue("ejs_certapplyno");
		String usercn = param.optString("userCN");
		String algorithm = param.optString("algorithm");
		AsymmetricWithPin asymmetricWithPin = CertUitl.mKeyWithPin.setContext(wv.getContext()).getAsymmetricInstance(certapplyno, usercn, algorithm);
		if (asymmetricWithPin != null) {
			callback.applySuccess();
			CertUitl.asymmetricWithPin = asymmetricWithPin;
		}
		else {
			callback.applyFail("");
		}
	}

	/**
	 * Submits an enterprise certificate request built from the param fields; no reply is sent
	 * here, because the callback is handed to MainActivity first.
	 */
	public void applyEnterpriseCert() {
		String pin = param.optString("pin");
		// The PIN is saved encrypted under "temporarycache" before anything else, so it stays
		// stored even if a later step throws.
		AppConfig.setConfigValue("temporarycache", AesCipher.encrypt(AESKEY, pin));
		// month is parsed strictly: a missing or non-numeric value throws NumberFormatException
		// out of this method and no request is made.
		int days = Integer.parseInt(param.optString("month"));
		String entName = param.optString("");
		String entCreditCode = param.optString("entCreditCode");
		String entRegNo = param.optString("");
		String entOrgCode = param.optString("entOrgCode");
		String entTINNo = param.optString("");
		String province = param.optString("province");
		String city = param.optString("city");
		String country = param.optString("country");
		String zipCode = param.optString("zipCode");
		String email = param.optString("email");
		String fax = param.optString("");
		String contactMan = param.optString("contactMan");
		String contactCardType = param.optString("contactCardType");
		String contactCardNo = param.optString("contactCardNo");
		String contactGender = param.optString("contactGender");
		String contactEmail = param.optString("contactEmail");
		String contactMoblie = param.optString("contactMoblie");
		String contactAddress = param.optString("contactAddress");
		String contactZipCode = param.optString("contactZipCode");
		String contactProvince = param.optString("contactProvince");
		String contactCity = param.optString("contactCity");
		String contactUnit = param.optString("contactUnit");
		String contactOrg = param.optString("contactOrg");
		// parameter is null when the key is absent, whereas optString alone would give "" for it.
		String parameter = null;
		if (param.has("parameter")) {
			parameter = param.optString("parameter");
		}
		// 企业信息实体类
		Enterprise enterprise = new Enterprise();
		if (!"".equals(contactCardType)) {
			// The two numeric fields go through parseInt, so a non-numeric card type or gender
			// throws before the request is sent.
			enterprise.setContactCardType(Integer.parseInt(contactCardType));
		}
		if (!"".equals(contactGender)) {
			enterprise.setContactGender(Integer.parseInt(contactGender));
		}
		if (!"".equals(city)) {
			enterprise.setCity(city);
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
		if (!"".equals(country)) {
			enterprise.setCountry(country);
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
		if (!"".equals(province)) {
			enterprise.setProvince(province);
		}
		if (!"".equals(zipCode)) {
			enterprise.setZipCode(zipCode);
		}
		// The callback must be registered with MainActivity before the SDK call, which uses the
		// activity as its context instead of the web view's.
		MainActivity.setCallback(callback);
		// Needs a prior successful getCertOperInstance; days carries the parsed month value.
		CertUitl.certOperWithPin.setContext(MainActivity.activity).applyEnterpriseCert(enterprise, pin, days, parameter);
	}

	/**
	 * Replies with the exported user certificate under "Cert"; a null export is still sent as
	 * success, with a JSON null value.
	 */
	public void exportUserCert() {
		String cert = CertUitl.certOperWithPin.setContext(wv.getContext()).exportUserCert();

		JsonObject result = new JsonObject();
		result.addProperty("Cert", cert);
		callback.applySuccess(result);
	}

	/**
	 * Same reply shape as exportUserCert, using the SDK's exchange-certificate export instead.
	 */
	public void exportExChangeUserCert() {
		String cert = CertUitl.certOperWithPin.setContext(wv.getContext()).exportExChangeUserCert();
		JsonObject result = new JsonObject();
		result.addProperty("Cert", cert);
		callback.applySuccess(result);
	}

	/**
	 * Starts certificate renewal with the given PIN and month value; as in the apply paths, the
	 * PIN is cached under "temporarycache" and the reply is left to MainActivity.
	 */
	public void updateCert() {
		String pin = param.optString("pin");
		AppConfig.setConfigValue("temporarycache", AesCipher.encrypt(AESKEY, pin));//录入口令
		int days = NumberUtil.parseInt(param.optString("month"));
		String parameter = null;
		if (param.has("parameter")) {
			parameter = param.optString("parameter");
		}
		MainActivity.setCallback(callback);
		CertUitl.certOperWithPin.setContext(MainActivity.activity).updateCert(pin, days, parameter);
	}

	/**
	 * Queries the SDK once per name, passing the name's 1-based position in typeArr as the info
	 * type: "version" is 1, "serial" is 3 and "subject_Email" is 19, so the array order must match
	 * the SDK's numbering.
	 */
	public void getCertInfo() {
		JsonObject result = new JsonObject();
		String[] typeArr = { "version", "subject_CN", "serial", "issuer_C", "issuer_O", "issuer_OU", "issuer_ST", "issuer_CN", "issuer_L", "issuer_Email", "notBeforeTime", "notAfterTime", "subject_C", "subject_O", "subject_OU", "subject_ST", "", "subject_L", "subject_Email" };
		for (int i = 0; i < typeArr.length; i++) {
			String type = typeArr[i];
			String cerInfo = CertUitl.certOperWithPin.setContext(wv.getContext()).getCertInfo(i + 1);
			result.addProperty(type, cerInfo);
		}
		callback.applySuccess(result);
	}

	/**
	 * Signs base64 input and replies with "signData" when the result code is 0; otherwise the
	 * SDK's description and code are returned through apply.
	 */
	public void signData() {
		String inputData = param.optString("inputData");
		String pin = param.optString("pin");
		SignResultVo signResultVo;
		try {
			// Flag 2 is Base64.NO_WRAP. Any exception in this block, whether from decoding or from
			// the SDK call, is reported as "ERROR BASE64".
			byte[] base64Decode = Base64.decode(inputData, 2);
			signResultVo = CertUitl.signatureWithPin.setContext(wv.getContext()).signDataWithByte(base64Decode, pin);
		}
		catch (Exception e) {
			callback.applyFail("ERROR BASE64");
			return;
		}
		if (signResultVo.getResultCode() == 0) {
			String signData = signResultVo.getSignData();
			JsonObject result = new JsonObject();
			result.addProperty("signData", signData);
			callback.applySuccess(result);
		}
		else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("code", "" + signResultVo.getResultCode());
			// A non-zero result is sent as the message, with the numeric code under "code" in the
			// data map.
			callback.apply(0, signResultVo.getResultDesc(), data);
		}
		// Verification runs after the reply has already gone out and checks against the exported
		// user certificate, so it also needs CertUitl.certOperWithPin; its result only reaches the
		// log.
		int signDataResult = CertUitl.signatureWithPin.setContext(wv.getContext()).verifySignedData(signResultVo.getSignData(), inputData, CertUitl.certOperWithPin.setContext(wv.getContext()).exportUserCert());
		Log.i("verifySignedData", signDataResult + "");
	}

	/**
	 * 用P7格式对输入数据加签名
	 */
	public void signDataByP7() {
		String inputData = param.optString("inputData");//明文
		String pin = param.optString("pin");

		String signData = null;
		byte[] inputData_b = null;
		try {
			// Input is base64-decoded to bytes first; a decode or SDK exception ends the request
			// with "ERROR BASE64".
			inputData_b = Base64.decode(inputData, Base64.NO_WRAP);
			signData = CertUitl.signatureWithPin.setContext(wv.getContext()).signDataByP7WithByte(inputData_b, pin);
		} catch (Exception e) {
			callback.applyFail("ERROR BASE64");
			return;
		}
		// A null signature counts as failure, and the description comes from mKeyWithPin's last
		// error, not from the signature handle.
		if (signData == null) {
			callback.applyFail(CertUitl.mKeyWithPin.setContext(wv.getContext()).getLastError().getResultDesc());
			return;
		}

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("signData", signData);
		callback.applySuccess(jsonObject);
	}

	/**
	 * Encrypts inputData with the public key of the certificate supplied in the request; a null
	 * result is a failure reported with mKeyWithPin's last error description.
	 */
	public void pubKeyEncrypt() {
		String inputData = param.optString("inputData");
		String cert = param.optString("cert");
		String s = CertUitl.asymmetricWithPin.setContext(wv.getContext()).pubKeyEncrypt(cert, inputData);
		if (s == null) {
			callback.applyFail(CertUitl.mKeyWithPin.setContext(wv.getContext()).getLastError().getResultDesc());
			return;
		}
		JsonObject result = new JsonObject();
		result.addProperty("", s);
		callback.applySuccess(result);
	}

	/**
	 * Decrypts using the private key unlocked by the PIN; null and empty output both count as
	 * failure and are answered with the last error's description and code.
	 */
	public void priKeyDecrypt() {
		String base64Str = param.optString("");
		String pin = param.optString("pin");
		String outData = CertUitl.asymmetricWithPin.setContext(wv.getContext()).priKeyDecrypt(base64Str, pin);
		if (outData == null || "".equals(outData)) {
			ResultVo err = CertUitl.mKeyWithPin.setContext(wv.getContext()).getLastError();
			Map<String, String> data = new HashMap<String, String>();
			data.put("code", "" + err.getResultCode());
			callback.apply(0, err.getResultDesc(), data);
		}
		else {
			JsonObject result = new JsonObject();
			result.addProperty("outData", outData);
			Log.i("priKeyDecrypt", "priKeyDecrypt success");
			callback.applySuccess(result);
		}
	}

	/**
	 * Runs the same decryption as priKeyDecrypt, but the success reply carries "msg" "true" and an
	 * empty "code" instead of the plaintext, so the page only learns that decryption succeeded.
	 */
	public void booleanPriKeyDecrypt() {
		String base64Str = param.optString("");
		String pin = param.optString("pin");
		String outData = CertUitl.asymmetricWithPin.setContext(wv.getContext()).priKeyDecrypt(base64Str, pin);
		JsonObject result = new JsonObject();
		if (outData == null || "".equals(outData)) {
			ResultVo err = CertUitl.mKeyWithPin.setContext(wv.getContext()).getLastError();
			result.addProperty("msg", err.getResultDesc());
			Map<String, String> data = new HashMap<String, String>();
			data.put("code", "" + err.getResultCode());
			// On failure the message text is the numeric result code rather than the description.
			callback.apply(0, "" + err.getResultCode(), data);
		}
		else {
			result.addProperty("msg", "true");
			result.addProperty("code", "");
			callback.applySuccess(result);
		}
	}

	/**
	 * Extends the certificate; month is parsed strictly, and unlike the apply and update paths a
	 * missing parameter is passed as "" rather than null. No PIN is cached here.
	 */
	public void delayCert() {
		int days = Integer.parseInt(param.optString("month"));
		String parameter = param.optString("parameter");
		MainActivity.setCallback(callback);
		CertUitl.certOperWithPin.setContext(MainActivity.activity).delayCert(days, parameter);
	}

	/**
	 * Turns PIN caching on or off for the current user: isCache "1" with a non-empty PIN stores it
	 * AES-encrypted under the user's guid, and any other isCache value clears it.
	 */
	public void setPinCacheStatus() {
		String pin = param.optString("pin");
		String status = param.optString("isCache");
		if ("1".equals(status)) {
			// Enabling without a PIN fails and leaves any existing cached value unchanged.
			if ("".equals(pin)) {
				callback.applyFail("");
			}
			else {
				// 缓存流程
				AppConfig.setConfigValue(com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("userguid"), AesCipher.encrypt(AESKEY, pin));
				callback.applySuccess();
			}

		}
		else {
			// 取消缓存流程
			AppConfig.setConfigValue(com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("userguid"), "");
			callback.applySuccess();
		}

	}

	/**
	 * Reads the value that setPinCacheStatus wrote; "" yields isCache "0", otherwise the stored
	 * text is decrypted and returned as the PIN with isCache "1".
	 */
	public void getPinCacheStatus() {
		// 取缓存
		String encodeKey = AppConfig.getConfigValue(com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("userguid"));
		if ("".equals(encodeKey)) {
			JsonObject result = new JsonObject();
			result.addProperty("pin", "");
			result.addProperty("isCache", "0");
			callback.applySuccess(result);
		}
		else {
			// 分离PIN
			JsonObject result = new JsonObject();
			// Decryption uses the same AESKEY as the encrypting calls; the two must stay the same
			// for the returned PIN to match.
			String decodeStr = AesCipher.decrypt(AESKEY, encodeKey);
			result.addProperty("pin", decodeStr);
			result.addProperty("isCache", "1");
			callback.applySuccess(result);
		}
	}

	/**
	 * Replies with every certificate serial, each followed by a comma; for example serials A1 and
	 * B2 give "A1,B2,". A null user list or an empty list gives "".
	 */
	public void getSerialList() {
		UserCert list = CertUitl.mKeyWithPin.setContext(wv.getContext()).getUserList();
		if (list != null) {
			String data = "";
			for (int i = 0; i < list.getCertList().size(); i++) {
				data += list.getCertList().get(i).getSerial() + ",";
			}
			JsonObject result = new JsonObject();
			result.addProperty("data", data);
			callback.applySuccess(result);
		}
		else {
			JsonObject result = new JsonObject();
			result.addProperty("data", "");
			callback.applySuccess(result);
		}
	}

	/**
	 * 获取证书列表(JSON格式)
	 */
	public void listCerts() {
		UserCert userList = CertUitl.mKeyWithPin.setContext(wv.getContext()).getUserList();
		if (userList != null) {
			JsonObject jsonObject = new JsonObject();
			// The list is serialized with Gson and sent as a JSON string inside "data", so the
			// page has to parse it a second time; a null user list sends "" instead.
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
	 * Changes the key's PIN; a false return is answered with the last error's description and
	 * code.
	 */
	public void modifyPIN() {
		String oldPin = param.optString("oldPin");
		String newPin = param.optString("newPin");
		boolean modified = CertUitl.mKeyWithPin.setContext(wv.getContext()).modifyPIN(oldPin, newPin);
		if (modified) {
			callback.applySuccess();
		}
		else {
			ResultVo err = CertUitl.mKeyWithPin.setContext(wv.getContext()).getLastError();
			Map<String, String> data = new HashMap<String, String>();
			data.put("code", "" + err.getResultCode());
			callback.apply(0, err.getResultDesc(), data);
		}
	}

	/**
	 * Handles fields the same way as applyEnterpriseCert, but targets the certificate given by
	 * certSerial and takes no month; the PIN is cached and the reply is left to MainActivity in
	 * the same way.
	 */
	public void reApplyEnterpriseCert() {
		String pin = param.optString("pin");
		AppConfig.setConfigValue("temporarycache", AesCipher.encrypt(AESKEY, pin));//录入口令
		String certSerial = param.optString("certSerial");
		String entName = param.optString("");
		String entCreditCode = param.optString("entCreditCode");
		String entRegNo = param.optString("");
		String entOrgCode = param.optString("entOrgCode");
		String entTINNo = param.optString("");
		String province = param.optString("province");
		String city = param.optString("city");
		String country = param.optString("country");
		String zipCode = param.optString("zipCode");
		String email = param.optString("email");
		String fax = param.optString("");
		String contactMan = param.optString("contactMan");
		String contactCardType = param.optString("contactCardType");
		String contactCardNo = param.optString("contactCardNo");
		String contactGender = param.optString("contactGender");
		String contactEmail = param.optString("contactEmail");
		String contactMoblie = param.optString("contactMoblie");
		String contactAddress = param.optString("contactAddress");
		String contactZipCode = param.optString("contactZipCode");
		String contactProvince = param.optString("contactProvince");
		String contactCity = param.optString("contactCity");
		String contactUnit = param.optString("contactUnit");
		String contactOrg = param.optString("contactOrg");
		String parameter = null;
		if (param.has("parameter")) {
			parameter = param.optString("parameter");
		}
		// 企业信息实体类
		Enterprise enterprise = new Enterprise();
		if (!"".equals(contactCardType)) {
			enterprise.setContactCardType(Integer.parseInt(contactCardType));
		}
		if (!"".equals(contactGender)) {
			enterprise.setContactGender(Integer.parseInt(contactGender));
		}
		if (!"".equals(city)) {
			enterprise.setCity(city);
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
		if (!"".equals(country)) {
			enterprise.setCountry(country);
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
		if (!"".equals(province)) {
			enterprise.setProvince(province);
		}
		if (!"".equals(zipCode)) {
			enterprise.setZipCode(zipCode);
		}
		MainActivity.setCallback(callback);
		CertUitl.certOperWithPin.setContext(MainActivity.activity).reApplyEnterpriseCert(enterprise, pin, certSerial, parameter);
	}

	/**
	 * 申请个人证书
	 */
	public void applyUserCert2() {
		String month = param.optString("month");
		// A missing or non-numeric month throws here, before the PIN is cached, which is the
		// reverse of the enterprise path's order.
		int months = Integer.parseInt(month);
		String macaddress = param.optString("pin");//pin必须填写

		AppConfig.setConfigValue("temporarycache", AesCipher.encrypt(AESKEY, macaddress));//储存默认口令

		String userName = param.optString("userName");
		String cardType = param.optString("cardType");
		String cardNo = param.optString("cardNo");
		String mobile = param.optString("mobile");
		String address = param.optString("address");
		String zipcode = param.optString("zipcode");
		String email = param.optString("email");
		String gender = param.optString("gender");
		String province = param.optString("province");
		String city = param.optString("city");
		String unit = param.optString("unit");
		String country = param.optString("country");
		String org = param.optString("org");
		String parameter = null;
		if (param.has("parameter")) {
			parameter = param.optString("parameter");
		}
		User user = new User();

		// userName is the only required field: without it the request fails before the SDK is
		// called, though the PIN has already been cached by then.
		if (!TextUtils.equals("", userName))//姓名
		{
			user.setUserName(userName);

		} else {
			callback.applyFail("没有用户姓名");
			return;
		}
		if (!TextUtils.equals("", cardType))//证件类型   1：身份证  2：护照  3：军官证  4：士兵证  5：回乡证  6：户口本   9：其他
		{
			// Card type is set only when the string appears inside "1234569"; anything else leaves
			// it unset rather than failing.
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
			// Gender is likewise set only when the string is found inside "12".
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
		// Registers the callback with MainActivity and submits with the activity as context; no
		// reply is sent from here.
		MainActivity.setCallback(callback);
		CertUitl.certOperWithPin.setContext(MainActivity.activity).applyUserCert(user, macaddress, months, parameter);
	}

	/**
	 * 重新申请个人证书
	 */
	public void reApplyUserCert2() {
		// Builds and checks the User exactly as applyUserCert2 does, but takes no month and
		// targets the certificate named by certSerial.
		String certSerial = param.optString("certSerial");//这里是数字证书的序列号 ，通过导出证书中getSerial()接口导出。
		String macaddress = param.optString("pin");//pin必须填写
		AppConfig.setConfigValue("temporarycache", AesCipher.encrypt(AESKEY, macaddress));//储存默认口令

		String userName = param.optString("userName");
		String cardType = param.optString("cardType");
		String cardNo = param.optString("cardNo");
		String mobile = param.optString("mobile");
		String address = param.optString("address");
		String zipcode = param.optString("zipcode");
		String email = param.optString("email");
		String gender = param.optString("gender");
		String province = param.optString("province");
		String city = param.optString("city");
		String unit = param.optString("unit");
		String country = param.optString("country");
		String org = param.optString("org");
		String parameter = null;
		if (param.has("parameter")) {
			parameter = param.optString("parameter");
		}
		User user = new User();

		if (!TextUtils.equals("", userName))//姓名
		{
			user.setUserName(userName);

		} else {
			// As in applyUserCert2, a missing userName fails after the PIN has already been
			// cached.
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
		MainActivity.setCallback(callback);
		// Needs the certOperWithPin handle from a successful getCertOperInstance.
		CertUitl.certOperWithPin.setContext(MainActivity.activity).reApplyUserCert(user, macaddress, certSerial, parameter);
	}

	/**
	 * 删除证书密钥
	 */
	public void deleteKey2() {
		// Deletes the key through the account handle and reports only success or failure, with no
		// error detail.
		boolean result = CertUitl.mKeyWithPin.setContext(wv.getContext()).deleteKey();
		if (result) {
			callback.applySuccess();
		} else {
			callback.applyFail("");
		}
	}

}
