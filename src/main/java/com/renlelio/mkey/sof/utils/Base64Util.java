package com.renlelio.mkey.sof.utils;

import android.util.Base64;

/**
 * Base64 (no line breaks) of whole buffers or of their first bytes.
 */
public class Base64Util {

    /**
     * NO_WRAP gives one line, so the text fits in a single JSON or form field.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Base64 of the first len bytes. */
    public static String encode(byte[] data, int len) {
        // Same as encodeLength and bytesToString: all three encode bytes 0 to len-1.
        return encodeRange(data, 0, len);
    }

    public static String encodeLength(byte[] data, int len) {
        return encodeRange(data, 0, len);
    }

    public static String encodeRange(byte[] data, int offset, int len) {
        return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
    }

    /**
     * Base64, not hex, unlike StringUtil.bytesToString of the same name.
     */
    public static String bytesToString(byte[] data, int len) {
        return encodeRange(data, 0, len);
    }

    /** Throws IllegalArgumentException on text that is not Base64 (and NullPointerException on null). */
    public static byte[] decode(String data) throws Exception {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
