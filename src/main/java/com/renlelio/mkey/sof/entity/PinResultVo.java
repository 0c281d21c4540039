package com.renlelio.mkey.sof.entity;

/**
 * Outcome of a PIN check, set or change: setPin holds the PIN hash (the raw PIN as it comes from the dialog).
 */
public class PinResultVo extends ResultVo {

    /**
     * Can hold a raw PIN when it comes from the dialog, so keep it out of DebugLog and stored
     * rows.
     */
    private String setPin;
    /**
     * Boxed, so it can be null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer remainRetryCount;
    private boolean cacheEffective;
    private String newPin;
    private String oldPin;

    public String getSetPin() {
        return setPin;
    }

    public void setSetPin(String setPin) {
        this.setPin = setPin;
    }

    public Integer getRemainRetryCount() {
        return remainRetryCount;
    }

    public void setRemainRetryCount(Integer remainRetryCount) {
        this.remainRetryCount = remainRetryCount;
    }

    public boolean isCacheEffective() {
        return cacheEffective;
    }

    public void setCacheEffective(boolean cacheEffective) {
        this.cacheEffective = cacheEffective;
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getOldPin() {
        return oldPin;
    }

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }
}
