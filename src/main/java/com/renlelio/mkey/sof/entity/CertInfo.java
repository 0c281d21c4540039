package com.renlelio.mkey.sof.entity;

/**
 * Parsed fields of a certificate held by the key.
 */
public class CertInfo {

    private String serial;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
