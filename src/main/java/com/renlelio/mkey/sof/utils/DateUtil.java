package com.renlelio.mkey.sof.utils;

import com.renlelio.mkey.sof.constant.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the local store keeps them (yyyy-MM-dd HH:mm:ss).
 */
public class DateUtil {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String now() {
        // A new SimpleDateFormat on each call, as that class is not thread-safe.
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /**
     * True once pin_cache_length minutes have passed since the time given (or it cannot be read):
     * false means a PIN cached then is still good.
     */
    public static boolean isValid(String time) {
        try {
            long start = new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
            // pin_cache_length is in minutes; e.g. start 10:00:00 with "30" expires at 10:30:00.
            long minutes = Long.parseLong(AppConfig.pinCacheLength.trim());
            return System.currentTimeMillis() >= start + minutes * 60000L;
        } catch (Exception e) {
            // A time or setting that cannot be read, including null, counts as expired.
            return true;
        }
    }

    /** A certificate time (yyyyMMddHHmmss) in the given pattern, by default FORMAT. */
    public static String formatDate(String time, String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time.trim());
            return new SimpleDateFormat(pattern == null ? FORMAT : pattern, Locale.US).format(date);
        } catch (Exception e) {
            // Text that does not parse comes back unchanged; a null time comes back null.
            return time;
        }
    }
}
