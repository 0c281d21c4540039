package com.renlelio.mkey.sof.constant;

/**
 * The outcome of the last public call, which MKeyWithPin.getLastError() reads.
 */
public class LastResult {

    /**
     * Static and shared by every caller in the process. Each call overwrites it, so read it right
     * after the call it belongs to.
     */
    public static int code;

    public static String desc;
}
