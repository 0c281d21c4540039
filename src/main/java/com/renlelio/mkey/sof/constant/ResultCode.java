package com.renlelio.mkey.sof.constant;

/**
 * Result codes of the SDK's public API; SAR_OK (0) means success.
 */
public enum ResultCode {

    SAR_OK(0);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
