package com.renlelio.mkey.sof.entity;

/**
 * Parts of a PKCS#7 signed data, each Base64: the signature, the content when attached, and the signer certificate.
 */
public class P7SignDataInfo {

    private String signBlob;
    /**
     * Meaningful only for attached signed data; with a detached signature the content must be
     * supplied separately to verify.
     */
    private String plainData;
    private String cert;

    public String getSignBlob() {
        return signBlob;
    }

    public void setSignBlob(String signBlob) {
        this.signBlob = signBlob;
    }

    public String getPlainData() {
        return plainData;
    }

    public void setPlainData(String plainData) {
        this.plainData = plainData;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
