package com.renlelio.mkey.sof.asymmetric;

import android.content.Context;

/**
 * Public-key encryption with a given certificate and decryption with the container's private key.
 */
public interface AsymmetricWithPin {

    /** Returns this object for chaining. */
    AsymmetricWithPin setContext(Context context);

    /** Base64 ciphertext of input for the Base64 certificate cert. */
    String pubKeyEncrypt(String cert, String input);

    /** Plain text, or null or "" on error; see MKeyWithPin.getLastError(). */
    String priKeyDecrypt(String cipherB64, String pin);
}
