package com.renlelio.mkey.sof.signature;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignResultVo;

/**
 * Signs data with the container's signing key.
 */
public interface SignatureWithPin {

    /** Returns this object for chaining. */
    SignatureWithPin setContext(Context context);

    /** Result code 0 means success; getSignData() is then the Base64 signature. */
    SignResultVo signDataWithByte(byte[] data, String pin);

    /** Base64 PKCS#7 signed data holding data, or null; see MKeyWithPin.getLastError(). */
    String signDataByP7WithByte(byte[] data, String pin);

    /** 0 when the Base64 signature of the Base64 data verifies with the Base64 certificate, otherwise an error code. */
    int verifySignedData(String signData, String data, String cert);
}
