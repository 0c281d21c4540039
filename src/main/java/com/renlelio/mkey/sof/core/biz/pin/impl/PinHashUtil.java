package com.renlelio.mkey.sof.core.biz.pin.impl;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * The form a PIN reaches the key in: upper-case hex of its SM3 hash. The second argument does not
 * change it.
 */
public class PinHashUtil {

    /**
     * The handle is ignored, so a PIN hashes the same for every handle.
     */
    public static String hash(String pin, Long handle) {
        return hash(pin);
    }

    private static String hash(String pin) {
        // A null PIN gives null. UTF-8 is always present on the Java platform, so the catch below
        // should not return.
        if (pin == null) {
            return null;
        }
        byte[] data;
        try {
            data = pin.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Two upper-case digits per byte: SM3's 32 bytes give 64 characters.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
