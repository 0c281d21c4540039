package com.renlelio.mkey.sof.certoper;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;

/**
 * Certificate operations of the current container that answer through the callback the Context
 * passed to setContext implements; months is the validity asked for.
 */
public interface CertOperWithoutPin {

    CertOperWithoutPin setContext(Context context);

    void applyEnterpriseCert(Enterprise enterprise, int months, String pin);

    void applyUserCert(User user, int months, String pin);

    /**
     * Needs no PIN. The PKCS#10 is returned through GenEnterpriseCSRCallBack.
     */
    void genEnterpriseCSR(Enterprise enterprise);

    void genUserCSR(User user);

    void reApplyEnterpriseCert(Enterprise enterprise, String pin, String certSerial);

    void reApplyUserCert(User user, String pin, String certSerial);

    /** operType 1 renews the certificate with new keys, 2 extends it by months. */
    void updateCert(int operType, String pin);

    void updateEntInfo(Enterprise enterprise, String pin);

    void updateUserInfo(User user, String pin);

    /**
     * As a public finalize() it overrides Object.finalize, so the garbage collector may also call
     * it.
     */
    void finalize();
}
