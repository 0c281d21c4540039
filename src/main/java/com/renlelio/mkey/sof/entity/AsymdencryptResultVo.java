package com.renlelio.mkey.sof.entity;

/**
 * Outcome of a private-key decryption: the plain text (data) or the plain bytes.
 */
public class AsymdencryptResultVo extends ResultVo {

    /**
     * Text form in data, raw bytes in plainData; each stays null until its setter is called.
     */
    private String data;
    private byte[] plainData;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte[] getPlainData() {
        return plainData;
    }

    public void setPlainData(byte[] plainData) {
        this.plainData = plainData;
    }
}
