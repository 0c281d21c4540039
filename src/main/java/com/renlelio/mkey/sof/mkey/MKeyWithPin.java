package com.renlelio.mkey.sof.mkey;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.impl.PinAsymmetric;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

/**
 * Public entry object of the certificate SDK: hands out the certificate, signature and
 * asymmetric objects for one container and reports the last error.
 */
public interface MKeyWithPin {

    /** Returns this object for chaining. */
    MKeyWithPin setContext(Context context);

    /** Returns null on error; see getLastError(). */
    CertOperWithPin getCertOperInstance(String certApplyNo, String userCN, String algorithm, int algKeyLen, boolean isDouble);

    /** Returns null on error; see getLastError(). */
    SignatureWithPin getSignatureInstance(String certApplyNo, String userCN, String algorithm, String hashAlg);

    /** Returns null on error; see getLastError(). */
    PinAsymmetric getAsymmetricInstance(String certApplyNo, String userCN, String algorithm);

    /**
     * Read it straight after the failing call; any later SDK call may replace it with its own
     * result.
     */
    ResultVo getLastError();

    /**
     * UserCert's list is never null, so an empty result needs no null check on the list.
     */
    UserCert getUserList();

    /** Returns false on failure; see getLastError(). */
    boolean modifyPIN(String oldPin, String newPin);

    /** Deletes the keys and certificates of the application; false on failure. */
    boolean deleteKey();
}
