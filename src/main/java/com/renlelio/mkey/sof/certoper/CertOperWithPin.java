package com.renlelio.mkey.sof.certoper;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;

/**
 * Certificate operations of one container. The apply, update and delay calls answer through the
 * matching *CertCallBack, which the Context passed to setContext must implement.
 */
public interface CertOperWithPin {

    /** Returns this object for chaining. */
    CertOperWithPin setContext(Context context);

    /**
     * months is the validity asked for. parameter is passed along as it stands.
     */
    void applyUserCert(User user, String pin, int months, String parameter);

    /**
     * certSerial names the certificate to issue again. The answer goes to ReApplyUserCertCallBack
     * on the Context.
     */
    void reApplyUserCert(User user, String pin, String certSerial, String parameter);

    void applyEnterpriseCert(Enterprise enterprise, String pin, int months, String parameter);

    void reApplyEnterpriseCert(Enterprise enterprise, String pin, String certSerial, String parameter);

    /**
     * pin is checked before the renewal and months sets the new validity.
     */
    void updateCert(String pin, int months, String parameter);

    /**
     * Takes no PIN. The answer goes to DelayCertCallBack.
     */
    void delayCert(int months, String parameter);

    /** Base64 signing certificate. */
    String exportUserCert();

    /** Base64 encryption (exchange) certificate. */
    String exportExChangeUserCert();

    /** One field of the signing certificate, item 1 to 19 (3 is the serial). */
    String getCertInfo(int item);
}
