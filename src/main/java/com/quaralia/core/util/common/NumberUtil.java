package com.quaralia.core.util.common;

/**
 * Lenient number parsing and URL tidying for WebView loads.
 */
public class NumberUtil {

    /**
     * The value as an int, 0 when it is not a number.
     */
    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    /**
     * The value as an int ("3", "3.0", 3.0 all give 3), defaultValue when it is null or not a number.
     */
    public static int parseInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // Second try for decimal text. The cast drops the fraction toward zero, so "3.9"
                // gives 3 and "-3.9" gives -3. Values outside the int range clamp to
                // Integer.MAX_VALUE or MIN_VALUE.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * URL ready for WebView.loadUrl: trimmed, spaces encoded.
     */
    public static String normalizeUrl(String url) {
        // Only spaces are encoded; every other character passes through unchanged.
        return url == null ? "" : url.trim().replace(" ", "%20");
    }
}
