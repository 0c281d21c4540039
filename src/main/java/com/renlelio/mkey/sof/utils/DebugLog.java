/*
 * Writes debug messages to the Android log under the tag mkey, prefixed by the caller's tag.
 */
package com.renlelio.mkey.sof.utils;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d("mkey", tag + " " + msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }
}
