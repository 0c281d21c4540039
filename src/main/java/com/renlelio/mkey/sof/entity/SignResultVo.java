package com.renlelio.mkey.sof.entity;

/**
 * Outcome of a signature: the result code and, on success, the Base64 signature.
 */
public class SignResultVo extends ResultVo {

    private String cert;
    /**
     * PinSignature.signDataByP7WithByte reads this only when the result code is SAR_OK.
     */
    private String signData;

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
