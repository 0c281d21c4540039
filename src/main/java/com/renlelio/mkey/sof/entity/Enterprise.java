/*
 * Plain holder for an enterprise and its contact person. Every field has a setter, but only
 * entName, province and city have getters, so those three are the only values code can read back
 * through this class's methods.
 */
package com.renlelio.mkey.sof.entity;

/**
 * Enterprise details sent with an enterprise certificate application.
 */
public class Enterprise {

    /**
     * contactCardType and contactGender are ints defaulting to 0, so an unset value cannot be told
     * apart from an explicit 0.
     */
    private int contactCardType;
    private int contactGender;
    /**
     * The enterprise's identifiers are all strings and are stored as given, with no check of
     * length or format.
     */
    private String entName;
    private String entCreditCode;
    private String entRegNo;
    private String entOrgCode;
    private String entTINNo;
    /**
     * province and city belong to the enterprise; contactProvince and contactCity are separate
     * fields, so setting one pair leaves the other null.
     */
    private String province;
    private String city;
    private String country;
    private String zipCode;
    /**
     * email and fax are the enterprise's own; contactEmail is a separate field set by its own
     * setter.
     */
    private String email;
    private String fax;
    private String contactMan;
    private String contactCardNo;
    private String contactEmail;
    private String contactMoblie;
    private String contactAddress;
    private String contactZipCode;
    private String contactProvince;
    private String contactCity;
    private String contactUnit;
    private String contactOrg;

    /**
     * Accepts any int, including negatives; the value is not checked against a list of card types.
     */
    public void setContactCardType(int contactCardType) {
        this.contactCardType = contactCardType;
    }

    public void setContactGender(int contactGender) {
        this.contactGender = contactGender;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setEntCreditCode(String entCreditCode) {
        this.entCreditCode = entCreditCode;
    }

    public void setEntRegNo(String entRegNo) {
        this.entRegNo = entRegNo;
    }

    public void setEntOrgCode(String entOrgCode) {
        this.entOrgCode = entOrgCode;
    }

    public void setEntTINNo(String entTINNo) {
        this.entTINNo = entTINNo;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setContactMan(String contactMan) {
        this.contactMan = contactMan;
    }

    public void setContactCardNo(String contactCardNo) {
        this.contactCardNo = contactCardNo;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactMoblie(String contactMoblie) {
        this.contactMoblie = contactMoblie;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setContactZipCode(String contactZipCode) {
        this.contactZipCode = contactZipCode;
    }

    public void setContactProvince(String contactProvince) {
        this.contactProvince = contactProvince;
    }

    public void setContactCity(String contactCity) {
        this.contactCity = contactCity;
    }

    public void setContactUnit(String contactUnit) {
        this.contactUnit = contactUnit;
    }

    public void setContactOrg(String contactOrg) {
        this.contactOrg = contactOrg;
    }

    /**
     * Returns null until setEntName is called; the same holds for getCity and getProvince.
     */
    public String getEntName() {
        return entName;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
