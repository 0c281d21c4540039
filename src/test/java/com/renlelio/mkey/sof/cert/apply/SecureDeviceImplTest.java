/*
 * Exercises the certificate SDK's entry object, SecureDeviceImpl, against the server. setUp
 * initialises it for the configured app id and deletes any keys. applied then issues an enterprise
 * certificate protected by PIN, and each test signs, verifies, encrypts, decrypts or changes the
 * PIN through instances keyed by APPLY_NO and CN. Results come back as result codes: either on the
 * returned value objects, or through getLastError after a call returns null or false. The Answers
 * context is handed to setContext, so the apply result lands in its applied field, which applied
 * polls.
 */
package com.renlelio.mkey.sof.cert.apply;

import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.quaralia.app.AppTestSupport;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.constant.ConfigStore;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The certificate SDK's rules, through its entry object against the stand-in certificate server:
 * PIN tries and lock, result codes, signatures that verify or not, encryption and decryption.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureDeviceImplTest {

    /**
     * PIN given when the certificate is applied for; signing and decryption must use it until
     * modifyPIN changes it.
     */
    private static final String PIN = "123456";
    private static final String APPLY_NO = "CA-0001";
    private static final String CN = "张三";

    /** The Context the certificate calls answer through. */
    static class Answers extends ContextWrapper implements ApplyEnterpriseCertCallBack {
        /**
         * Null until the apply callback fires. JUnit builds a new test object for each test, so it
         * starts as null every time.
         */
        ApplyCertResultVo applied;

        Answers() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
            applied = applyCertResultVo;
        }
    }

    private SecureDeviceImpl mKey;
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        mKey = new SecureDeviceImpl(RuntimeEnvironment.getApplication());
        final ResultVo[] init = new ResultVo[1];
        // The anonymous callback writes into a one-element array, which the wait below polls.
        mKey.initialize(ConfigStore.getInstance().getValue("app_id"), "zhangsan", "", new InitializeCallBack() {
            @Override
            public void initializeCallBack(ResultVo resultVo) {
                init[0] = resultVo;
            }
        });
        waitUntil("initialised", () -> init[0] != null);
        // Every later test assumes initialisation succeeded, so setUp fails here otherwise.
        assertEquals(ResultCode.SAR_OK.getValue(), init[0].getResultCode());
        // The device stand-in lives as long as the process: every test starts without keys.
        assertTrue(mKey.deleteKey());
    }

    private CertOperWithPin applied() throws Exception {
        return applied("SM2", 256);
    }

    private CertOperWithPin applied(String algorithm, int keyLength) throws Exception {
        // setContext returns the entry object, so the certificate instance is taken with answers
        // as its context.
        CertOperWithPin certOper = mKey.setContext(answers).getCertOperInstance(APPLY_NO, CN, algorithm, keyLength, true);
        Enterprise enterprise = new Enterprise();
        enterprise.setEntName("示例招标代理有限公司");
        enterprise.setCity("苏州");
        // The result arrives only through the Answers callback, hence the wait.
        certOper.setContext(answers).applyEnterpriseCert(enterprise, PIN, 12, "");
        waitUntil("certificate", () -> answers.applied != null);
        // Result code 0 means the certificate was issued; the description becomes the failure
        // message.
        assertEquals(answers.applied.getResultDesc(), 0, answers.applied.getResultCode());
        return certOper;
    }

    private SignResultVo sign(String pin) {
        // Signs the UTF-8 bytes of one fixed text with a new SM2 signature instance and returns
        // its result object.
        return mKey.getSignatureInstance(APPLY_NO, CN, "SM2", "").signDataWithByte("标书摘要".getBytes(StandardCharsets.UTF_8), pin);
    }

    /** Initialises a new entry object offline (no network) for the application. */
    private static int offline(String appId) {
        // Clearing the active network makes the device report no connection for the rest of this
        // test.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final ResultVo[] init = new ResultVo[1];
        new SecureDeviceImpl(RuntimeEnvironment.getApplication()).initialize(appId, "zhangsan", "", new InitializeCallBack() {
            @Override
            public void initializeCallBack(ResultVo resultVo) {
                init[0] = resultVo;
            }
        });
        // Read right after initialize returns, with no wait. Offline, the callback must already
        // have run, or this line throws.
        return init[0].getResultCode();
    }

    @Test
    public void offlineTheApplicationIsAsActiveAsTheServerLastSaid() {
        // The configured app id was activated online in setUp, so offline it still reads OK. An id
        // never checked with the server reads as not initialised.
        assertEquals(ResultCode.SAR_OK.getCode(), offline(ConfigStore.getInstance().getValue("app_id")));
        assertEquals(ResultCode.SAR_NOT_INITIALIZE.getCode(), offline("never-checked"));
    }

    @Test
    public void anUninitialisedSdkOrAContainerWithoutCertificateAnswersItsCode() throws Exception {
        SecureDeviceImpl fresh = new SecureDeviceImpl(RuntimeEnvironment.getApplication());
        // A new object that was never initialised returns null and records SAR_NOT_INITIALIZE as
        // its last error.
        assertNull(fresh.getCertOperInstance(APPLY_NO, CN, "SM2", 256, true));
        assertEquals(ResultCode.SAR_NOT_INITIALIZE.getCode(), fresh.getLastError().getResultCode());

        // An empty apply number is refused as bad input.
        assertNull(mKey.getCertOperInstance("", CN, "SM2", 256, true));
        assertEquals(ResultCode.SAR_IN_DATA_ERR.getCode(), mKey.getLastError().getResultCode());

        // setUp deleted every key, so signing finds no certificate.
        assertEquals(ResultCode.SAR_CERT_NOT_FOUNT.getCode(), sign(PIN).getResultCode());
    }

    @Test
    public void theIssuedCertificateCarriesTheApplicantAndItsSignaturesVerifyUntilAByteChanges() throws Exception {
        CertOperWithPin certOper = applied();
        String cert = certOper.exportUserCert();
        // The test expects certificate info 2 to be CN, info 14 the enterprise name, and info 3
        // the serial of the first certificate in the user list.
        assertEquals(CN, certOper.getCertInfo(2));
        assertEquals("示例招标代理有限公司", certOper.getCertInfo(14));
        assertEquals(mKey.getUserList().getCertList().get(0).getSerial(), certOper.getCertInfo(3));

        SignatureWithPin signature = mKey.getSignatureInstance(APPLY_NO, CN, "SM2", "");
        byte[] data = "标书摘要".getBytes(StandardCharsets.UTF_8);
        SignResultVo signed = signature.signDataWithByte(data, PIN);
        assertEquals(signed.getResultDesc(), 0, signed.getResultCode());
        // verifySignedData takes the original data in Base64 and the exported signing certificate,
        // and returns 0 when they match.
        assertEquals(0, signature.verifySignedData(signed.getSignData(), Base64.encodeToString(data, Base64.NO_WRAP), cert));

        String p7 = signature.signDataByP7WithByte(data, PIN);
        // The PKCS#7 form of the same signature verifies through the service locator's sign API.
        assertTrue(ServiceLocatorImpl.getInstance().getSignApi().verifyP7(p7));

        // Flipping the lowest bit of the first byte is enough to make the same signature fail.
        data[0] ^= 1;
        assertEquals(ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode(),
                signature.verifySignedData(signed.getSignData(), Base64.encodeToString(data, Base64.NO_WRAP), cert));
    }

    @Test
    public void wrongPinsAreCountedAndTheLastOneLocksTheKey() throws Exception {
        applied();
        // Number of PIN tries allowed, read from the SDK config.
        int tries = Integer.parseInt(ConfigStore.getInstance().getValue("pin_retry_times"));
        // Each wrong PIN must report the tries left at the end of its description. With 3 tries,
        // the loop signs twice and expects the endings 2 then 1, leaving one try.
        for (int left = tries - 1; left > 0; left--) {
            SignResultVo wrong = sign("654321");
            assertEquals(ResultCode.SAR_PIN_VERIFY_FAILED.getCode(), wrong.getResultCode());
            assertTrue(wrong.getResultDesc(), wrong.getResultDesc().endsWith(String.valueOf(left)));
        }
        // A right PIN before the last try gives the tries back.
        assertEquals(0, sign(PIN).getResultCode());
        // After the reset, tries minus one wrong PINs again leave a single try, and the next wrong
        // one locks the key.
        for (int i = 0; i < tries - 1; i++) {
            sign("654321");
        }
        assertEquals(ResultCode.SAR_PIN_LOCKED.getCode(), sign("654321").getResultCode());
        // Once the key is locked, even the right PIN is refused as locked.
        assertEquals(ResultCode.SAR_PIN_LOCKED.getCode(), sign(PIN).getResultCode());
    }

    @Test
    public void whatIsEncryptedForTheExchangeCertificateDecryptsWithThePinOnly() throws Exception {
        CertOperWithPin certOper = applied();
        AsymmetricWithPin asymmetric = mKey.getAsymmetricInstance(APPLY_NO, CN, "SM2");
        // Encrypts for the exchange certificate exported after applying. The round trip must
        // return the mixed Chinese and ASCII text unchanged.
        String cipher = asymmetric.pubKeyEncrypt(certOper.exportExChangeUserCert(), "开标时间：十点 open 10:00");
        assertNotNull(cipher);
        assertNotEquals("", cipher);

        // A wrong PIN gives null, with SAR_PIN_VERIFY_FAILED as the last error.
        assertNull(asymmetric.priKeyDecrypt(cipher, "000000"));
        assertEquals(ResultCode.SAR_PIN_VERIFY_FAILED.getCode(), mKey.getLastError().getResultCode());
        assertEquals("开标时间：十点 open 10:00", asymmetric.priKeyDecrypt(cipher, PIN));
    }

    @Test
    public void anRsaExchangeCertificateDecryptsAndATextTooLongForItIsRefused() throws Exception {
        CertOperWithPin certOper = applied("RSA", 2048);
        AsymmetricWithPin asymmetric = mKey.getAsymmetricInstance(APPLY_NO, CN, "RSA");
        String cert = certOper.exportExChangeUserCert();
        assertEquals("开标时间：十点", asymmetric.priKeyDecrypt(asymmetric.pubKeyEncrypt(cert, "开标时间：十点"), PIN));

        StringBuilder tooLong = new StringBuilder();
        // Appends 11-character chunks until the text has at least 300 characters: 27 chunks give
        // 297, so 28 give 308.
        while (tooLong.length() < 300) {
            tooLong.append("open 10:00 ");
        }
        // Encrypting that text for the RSA-2048 exchange certificate returns null and records
        // SAR_ASYM_ENC_FAILED.
        assertNull(asymmetric.pubKeyEncrypt(cert, tooLong.toString()));
        assertEquals(ResultCode.SAR_ASYM_ENC_FAILED.getCode(), mKey.getLastError().getResultCode());
    }

    @Test
    public void aPinChangeNeedsTheOldPinAndTheNewOneSignsAfterwards() throws Exception {
        applied();
        // A wrong old PIN changes nothing: the call returns false and records a PIN verify
        // failure.
        assertFalse(mKey.modifyPIN("000000", "246810"));
        assertEquals(ResultCode.SAR_PIN_VERIFY_FAILED.getCode(), mKey.getLastError().getResultCode());

        assertTrue(mKey.modifyPIN(PIN, "246810"));
        // After the change, the old PIN fails and the new one signs.
        assertEquals(ResultCode.SAR_PIN_VERIFY_FAILED.getCode(), sign(PIN).getResultCode());
        assertEquals(0, sign("246810").getResultCode());
    }
}
