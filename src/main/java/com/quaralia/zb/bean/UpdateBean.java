/*
 * Version update details; must is an int defaulting to 0.
 */
package com.quaralia.zb.bean;

public class UpdateBean {
    public String versionname;
    public String message;
    public String url;
    public int must = 0;
}
