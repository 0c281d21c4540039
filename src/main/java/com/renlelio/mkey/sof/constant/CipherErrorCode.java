/*
 * Gives each device status a fixed integer, kept in a final field and read back through getCode;
 * SAR_OK is the only zero, and every other entry is nonzero.
 */
package com.renlelio.mkey.sof.constant;

/**
 * Return codes of the key device (GM/T 0016); SAR_OK (0) means success.
 */
public enum CipherErrorCode {

    SAR_OK(0),
    SAR_FAIL(0x0A000001),
    SAR_INVALIDPARAMERR(0x0A000006),
    SAR_KEYNOTFOUNTERR(0x0A00001B),
    SAR_CERTNOTFOUNTERR(0x0A00001C),
    SAR_PIN_INCORRECT(0x0A000024),
    SAR_PIN_LOCKED(0x0A000025),
    SAR_PIN_INVALID(0x0A000026),
    SAR_USER_NOT_LOGGED_IN(0x0A00002D);

    private final int code;

    CipherErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
