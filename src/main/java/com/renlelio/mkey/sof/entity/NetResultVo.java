/*
 * Plain holder for one server reply, with every field a string. Unlike ResultVo, whose resultCode
 * is an int, resultCode here must be parsed or compared with equals, since == on strings compares
 * references.
 */
package com.renlelio.mkey.sof.entity;

/**
 * Answer of the certificate server: resultCode (a numeric string), resultDesc and the fields of each call.
 */
public class NetResultVo {

    private String resultCode;
    private String resultDesc;
    private String s2;
    private String s3;
    private String r;
    private String T2;
    /**
     * mkeyState, applicationState, signCert, encCert and r have getters but no setters in this
     * class, so each getter returns null unless the field is written by other means.
     */
    private String mkeyState;
    private String applicationState;
    private String businessNo;
    /**
     * businessNo and applicationNo share their names with fields of AppInfo, but nothing here
     * copies values between the two classes.
     */
    private String applicationNo;
    private String signCert;
    private String encCert;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        return s3;
    }

    public void setS3(String s3) {
        this.s3 = s3;
    }

    public String getR() {
        return r;
    }

    public String getT2() {
        return T2;
    }

    public void setT2(String T2) {
        this.T2 = T2;
    }

    public String getMkeyState() {
        return mkeyState;
    }

    public String getApplicationState() {
        return applicationState;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getApplicationNo() {
        return applicationNo;
    }

    public void setApplicationNo(String applicationNo) {
        this.applicationNo = applicationNo;
    }

    public String getSignCert() {
        return signCert;
    }

    public String getEncCert() {
        return encCert;
    }
}
