/*
 * Plain holder for one name's parts as strings that start null; setters store values unchanged.
 */
package com.renlelio.mkey.sof.entity;

/**
 * Names of a certificate's issuer or subject.
 */
public class CertDN {

    /**
     * Separate from CN: setCommonName writes only this field and getCN never reads it, so the two
     * can hold different values.
     */
    private String commonName;
    private String CN;
    private String org;
    private String OU;
    private String L;
    private String S;
    private String email;

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCN() {
        return CN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getOU() {
        return OU;
    }

    public void setOU(String OU) {
        this.OU = OU;
    }

    public String getL() {
        return L;
    }

    public void setL(String L) {
        this.L = L;
    }

    public String getS() {
        return S;
    }

    public void setS(String S) {
        this.S = S;
    }

    /**
     * Returns null until setEmail is called; no format is checked.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
