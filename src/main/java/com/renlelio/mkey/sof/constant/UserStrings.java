/*
 * Holds the display label for the user PIN.
 */
package com.renlelio.mkey.sof.constant;

public class UserStrings {

    public static  String pinLabel=  "用户PIN";
 }
