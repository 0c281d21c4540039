/*
 * One menu entry read from config JSON; loadBean is filled in afterwards.
 */
package com.quaralia.zb.bean;

import java.util.List;

public class MenuBean {
    public String menuguid;
    public String menuname;
    public Object menulogo = "";
    public ModuleLoadBean loadBean;
    public List<ParamBean> params;
}
