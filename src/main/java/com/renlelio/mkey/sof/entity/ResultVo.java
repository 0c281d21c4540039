package com.renlelio.mkey.sof.entity;

/**
 * Outcome of an SDK call: a result code (0 is SAR_OK) and its description.
 */
public class ResultVo {

    /**
     * Starts at 0, which is SAR_OK, so a result never set reads as success.
     */
    private int resultCode;
    private String resultDesc;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
