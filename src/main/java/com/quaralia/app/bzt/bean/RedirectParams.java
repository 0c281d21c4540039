/*
 * Carries three public strings posted together as one EventBus event.
 */
package com.quaralia.app.bzt.bean;

public class RedirectParams {
    public String mobile;
    public String pageNo;
    public String params;
}
