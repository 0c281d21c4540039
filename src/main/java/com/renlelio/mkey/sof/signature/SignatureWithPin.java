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
}
