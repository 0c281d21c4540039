/*
 * Runs a loaded H5 page's calls to the MobileshieldNewApi bridge against the certificate SDK after
 * login. openThePage gives each test a fresh key: it clears CertUitl.mKeyWithPin, logs in, waits
 * for the main screen to set it, and deletes any existing key. It then opens www/bzt.html and asks
 * for a certificate-operation instance, which the later bridge calls need. call sends one bridge
 * call and polls the page until its reply arrives, and applied requests a personal certificate
 * protected by PIN. The tests cover applying for personal and enterprise certificates, signing,
 * encryption, PIN changes and caching, and key deletion.
 */
package com.quaralia.zb.plugin;

import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.util.CertUitl;
import com.quaralia.zb.view.MobileshieldApplySuccessActivity;
import com.renlelio.mkey.sof.constant.ConfigStore;
import com.renlelio.mkey.sof.constant.ResultCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * A page of the stand-in server calls the mobile-shield bridge after login;
 * the certificate SDK works against the stand-in certificate server with a PIN the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileshieldPageTest {
    private static final String NS = "MobileshieldNewApi";
    /**
     * The PIN used when applying for certificates; the wrong-PIN checks use a different value.
     */
    private static final String PIN = "112233";
    private H5Page page;

    /** Logs in, lets Main initialise the SDK, opens the page and has it prepare the certificate handle. */
    @Before
    public void openThePage() throws Exception {
        AppTestSupport.server();
        // Clears the static field, so the wait below detects the instance created by this test's
        // login and not one left over from an earlier test.
        CertUitl.mKeyWithPin = null;
        H5Page.mainAfterLogin();
        waitUntil("certificate SDK", () -> CertUitl.mKeyWithPin != null);
        // Deleting the key here keeps certificates from earlier tests out of the serial and
        // certificate lists.
        CertUitl.mKeyWithPin.deleteKey();
        page = H5Page.of(H5Page.loader("www/bzt.html").fragment);
        // The certificate-operation instance must exist before any apply or query call; code 1
        // means it was created.
        JSONObject handle = call("getCertOperInstance", "{\"userCN\":\"张三\",\"algorithm\":\"SM2\",\"algKeyLen\":\"256\",\"isDouble\":\"1\"}");
        assertEquals(handle.toString(), 1, handle.getInt("code"));
    }

    /** Calls the bridge as the page does and waits for its answer. */
    private JSONObject call(String method, String params) throws Exception {
        String port = page.call(NS, method, params);
        JSONObject[] answer = new JSONObject[1];
        // The assignment inside the lambda both stores and tests the reply, so the answer returned
        // is exactly the one that ended the wait.
        waitUntil(method, () -> (answer[0] = page.answer(port)) != null);
        return answer[0];
    }

    private JSONObject applied() throws Exception {
        // Sends every applicant field; the first test shows that leaving out the user name makes
        // the bridge refuse.
        JSONObject answer = call("applyUserCert", new JSONObject().put("month", "12").put("pin", PIN)
                .put("userName", "张三").put("cardType", "1").put("cardNo", "320500199001010011")
                .put("mobile", "13800000001").put("gender", "1").put("city", "苏州").toString());
        assertEquals(answer.toString(), 1, answer.getInt("code"));
        return answer;
    }

    @Test
    public void personalCertificateIsAppliedForFromThePage() throws Exception {
        // Month and PIN alone get code 0, with the bridge's message about the missing user name.
        JSONObject refused = call("applyUserCert", "{\"month\":\"12\",\"pin\":\"" + PIN + "\"}");
        assertEquals(0, refused.getInt("code"));
        assertEquals("没有用户姓名", refused.getString("msg"));

        applied();
        String kept = AppConfig.getConfigValue("temporarycache");
        // After applying, temporarycache holds the PIN in some form; it must be non-empty and must
        // not contain the PIN as plain text.
        assertFalse("the PIN is kept, not in plain text: " + kept, kept.isEmpty() || kept.contains(PIN));
        JSONObject info = call("getCertInfo", "{}").getJSONObject("result");
        assertEquals("张三", info.getString("subject_CN"));
        String serials = call("getSerialList", "{}").getJSONObject("result").getString("data");
        // The serial list ends each entry with a comma, so a single certificate with serial S
        // gives "S,".
        assertEquals(info.getString("serial") + ",", serials);
    }

    @Test
    public void unitCertificateFromThePageIsReportedToTheShieldServiceAndRenewed() throws Exception {
        // Sent without waiting for a reply, because success is seen when the main screen starts
        // the success page.
        page.call(NS, "applyEnterpriseCert", new JSONObject().put("month", "12").put("pin", PIN)
                .put("entCreditCode", "91320500MA0000001X").put("contactMan", "张三").put("contactCardType", "1").toString());
        // Main hears the SDK, sends the new certificates to the mobile-shield service and shows the success page.
        waitUntil("success page", () -> {
            // Other activities may start first, so the loop keeps reading started intents until
            // the success page appears.
            Intent next = AppTestSupport.nextStarted();
            return next != null && next.getComponent() != null
                    && MobileshieldApplySuccessActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Renewal with the same PIN and a six-month extension both succeed on the enterprise
        // certificate.
        assertEquals(1, call("updateCert", "{\"pin\":\"" + PIN + "\",\"month\":\"12\"}").getInt("code"));
        assertEquals(1, call("delayCert", "{\"month\":\"6\",\"parameter\":\"\"}").getInt("code"));
    }

    @Test
    public void signaturesFromThePageAndAWrongPinIsCounted() throws Exception {
        applied();
        assertEquals(1, call("getSignatureInstance", "{\"userCN\":\"张三\",\"algorithm\":\"SM2\"}").getInt("code"));
        // The data to sign is Base64 text with NO_WRAP, so no line breaks go into the JSON
        // parameter.
        String data = Base64.encodeToString("标书摘要".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JSONObject signed = call("signData", new JSONObject().put("inputData", data).put("pin", PIN).toString());
        assertEquals(signed.toString(), 1, signed.getInt("code"));
        assertNotEquals("", signed.getJSONObject("result").getString("signData"));
        JSONObject p7 = call("signDataP7", new JSONObject().put("inputData", data).put("pin", PIN).toString());
        // A PKCS#7 signature wraps the raw signature in a larger structure, so its encoded text is
        // longer.
        assertTrue(p7.getJSONObject("result").getString("signData").length() > signed.getJSONObject("result").getString("signData").length());

        JSONObject wrong = call("signData", new JSONObject().put("inputData", data).put("pin", "000000").toString());
        assertEquals(0, wrong.getInt("code"));
        // result.code carries the SDK's PIN-verification failure code.
        assertEquals(String.valueOf(ResultCode.SAR_PIN_VERIFY_FAILED.getCode()), wrong.getJSONObject("result").getString("code"));
        int tries = Integer.parseInt(ConfigStore.getInstance().getValue("pin_retry_times"));
        // The message ends with the tries left: if pin_retry_times is 6, one wrong PIN leaves a
        // message ending in "5".
        assertTrue(wrong.getString("msg"), wrong.getString("msg").endsWith(String.valueOf(tries - 1)));
        // The P7 signing call also rejects the wrong PIN.
        assertEquals(0, call("signDataP7", new JSONObject().put("inputData", data).put("pin", "000000").toString()).getInt("code"));
    }

    @Test
    public void whatThePageEncryptsForTheExchangeCertificateItDecryptsWithThePin() throws Exception {
        applied();
        // The exported exchange certificate is the recipient certificate passed to pubKeyEncrypt.
        String cert = call("exportExChangeUserCert", "{}").getJSONObject("result").getString("Cert");
        assertEquals(1, call("getAsymmetricInstance", "{\"userCN\":\"张三\",\"algorithm\":\"SM2\"}").getInt("code"));
        String cipher = call("pubKeyEncrypt", new JSONObject().put("inputData", "开标时间：十点").put("cert", cert).toString())
                .getJSONObject("result").getString("");
        // Encrypting against an empty certificate fails with code 0.
        assertEquals(0, call("pubKeyEncrypt", new JSONObject().put("inputData", "开标时间：十点").put("cert", "").toString()).getInt("code"));
        JSONObject plain = call("priKeyDecrypt", new JSONObject().put("", cipher).put("pin", PIN).toString());
        assertEquals("开标时间：十点", plain.getJSONObject("result").getString("outData"));
        // Decrypting with the wrong PIN fails with code 0, and msg holds the SDK's
        // PIN-verification code.
        JSONObject wrong = call("blooenPriKeyDecrypt", new JSONObject().put("", cipher).put("pin", "000000").toString());
        assertEquals(0, wrong.getInt("code"));
        assertEquals(String.valueOf(ResultCode.SAR_PIN_VERIFY_FAILED.getCode()), wrong.getString("msg"));
    }

    @Test
    public void pinAndKeyAreManagedFromThePage() throws Exception {
        applied();
        assertEquals(1, call("modifyPIN", "{\"oldPin\":\"" + PIN + "\",\"newPin\":\"246810\"}").getInt("code"));
        // Once the PIN has changed, the old PIN no longer verifies, so a second change starting
        // from it fails.
        assertEquals(0, call("modifyPIN", "{\"oldPin\":\"" + PIN + "\",\"newPin\":\"135790\"}").getInt("code"));

        // Caching is refused when the PIN given is empty.
        assertEquals(0, call("setPinCacheStatus", "{\"pin\":\"\",\"isCache\":\"1\"}").getInt("code"));
        assertEquals(1, call("setPinCacheStatus", "{\"pin\":\"246810\",\"isCache\":\"1\"}").getInt("code"));
        JSONObject cached = call("getPinCacheStatus", "{}").getJSONObject("result");
        // The cache returns the PIN exactly as it was set.
        assertEquals("246810", cached.getString("pin"));
        assertEquals("1", cached.getString("isCache"));
        // isCache "0" switches caching off without a PIN; the next call confirms the status.
        call("setPinCacheStatus", "{\"isCache\":\"0\"}");
        assertEquals("0", call("getPinCacheStatus", "{}").getJSONObject("result").getString("isCache"));

        // data is a JSON array held as a string, so it is parsed before counting the certificates.
        assertTrue(new JSONArray(call("getCertList", "{}").getJSONObject("result").getString("data")).length() > 0);
        assertEquals(1, call("deleteKey", "{}").getInt("code"));
        // After deleteKey the serial list is an empty string, not a lone comma.
        assertEquals("", call("getSerialList", "{}").getJSONObject("result").getString("data"));
    }
}
