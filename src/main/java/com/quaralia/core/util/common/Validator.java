/*
 * Regex checks for contact input. Each returns false for null and otherwise needs the whole string
 * to match.
 */
package com.quaralia.core.util.common;

import java.util.regex.Pattern;

/**
 * Input validators for contact fields.
 */
public class Validator {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Optional area code (0 plus two or three digits, optional hyphen), a 7- or 8-digit number,
     * then an optional hyphen and up to six extension digits; 010-12345678-123 matches.
     */
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }
}
