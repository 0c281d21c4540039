package com.renlelio.mkey.sof.core;

import android.content.Context;

/**
 * Short names of the asymmetric object: a(Context) sets the context, a(cert, input) encrypts for a
 * Base64 certificate, b(cipher, pin) decrypts with the container's key.
 */
public interface SofCore {

    SofCore a(Context context);

    String a(String cert, String input);

    String b(String cipherB64, String pin);
}
