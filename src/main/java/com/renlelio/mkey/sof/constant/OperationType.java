/*
 * Integer operation codes for log rows, grouped by tens: the 20s for signing and verifying, the
 * 30s for asymmetric encryption and decryption, and 41 for a PIN change.
 */
package com.renlelio.mkey.sof.constant;

/**
 * Operation codes of the user log (user_log_info.OPERATION).
 */
public class OperationType {

    public static final int SIGN_PLAIN = 21;
    public static final int SIGN_HASHED = 22;
    public static final int SIGN_RAW = 23;
    public static final int VERIFY_P7 = 24;
    public static final int VERIFY_SIGNATURE = 25;
    public static final int VERIFY_P7_WITH_DATA = 26;
    public static final int ASYM_ENCRYPT = 31;
    public static final int ASYM_DECRYPT = 32;
    public static final int CHANGE_PIN = 41;
}
