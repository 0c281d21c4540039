package com.quaralia.ejs.bean;

import java.io.Serializable;

/**
 * Parameters of one EJS web page: its URL and how it is shown. Passed in Intents and Bundles as
 * the extra "bean".
 */
public class EJSBean implements Serializable {
    /**
     * http(s) or file URL of the page; any other text is shown as a plain message.
     */
    public String pageUrl;

    /**
     * -1 card (embedded, reserves the status bar), 1 normal page; ejs_pagestyle in the URL overrides it.
     */
    public int pageStyle = 1;

    /**
     * Screen orientation taken from ejs_orientation.
     */
    public int orientation = 1;

    /**
     * 1 slides the page in from the bottom and turns swipe-back off.
     */
    public int openStyle;

    /**
     * Keeps the field defaults: pageStyle 1, orientation 1, openStyle 0.
     */
    public EJSBean() {
    }

    /**
     * Only the URL is set; the display fields keep their defaults.
     */
    public EJSBean(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
