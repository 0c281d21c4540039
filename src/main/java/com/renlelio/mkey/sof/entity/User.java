/*
 * Plain holder for one person's details; cardType and gender are ints defaulting to 0, the rest
 * strings defaulting to null, and setters store values unchanged.
 */
package com.renlelio.mkey.sof.entity;

/**
 * Person details sent with a personal certificate application.
 */
public class User {

    /**
     * Read back by getUserName; no length or empty check is made.
     */
    private String userName;
    /**
     * cardType, cardNo, gender, mobile, zipcode, unit and country have setters but no getters, so
     * they can be written but not read back through this class's methods.
     */
    private int cardType;
    private String cardNo;
    private int gender;
    private String mobile;
    private String address;
    private String zipcode;
    private String email;
    /**
     * province and city are read back through getters; both stay null until their setters are
     * called.
     */
    private String province;
    private String city;
    private String unit;
    private String country;
    private String org;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns null until setOrg is called; the value is not checked.
     */
    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }
}
