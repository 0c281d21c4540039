/*
 * Known module parameters split out by key; params holds rest-url plus unrecognised keys.
 */
package com.quaralia.zb.bean;

import java.util.List;

/**
 * 关键参数字段
 */

public class ModuleLoadBean {
    public String restUrl;
    public String h5Enter;
    public String androidEnter;
    public String canSearch;
    public String searchUrl;
    public String tipType;
    public String menukey;
    public List<ParamBean> params;
}
