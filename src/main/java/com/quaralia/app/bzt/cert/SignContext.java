/*
 * Holds the signing, certificate, key and asymmetric-crypto objects plus a result message as
 * static fields, so every caller shares one copy; nothing in this class creates those objects.
 */
package com.quaralia.app.bzt.cert;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

public class SignContext {
    public static AsymmetricWithPin asymmetricWithPin;
    /**
     * CA证书管理类
     **/
    public static CertOperWithPin certOper;
    /**
     * 主钥管理类
     **/
    public static MKeyWithPin mKey;

    /**
     * 签名类
     **/
    public static SignatureWithPin signature;
    public static String resultMessage = "";
}
