package com.quaralia.zb.bean;

/**
 * One bottom tab of the server config "bottom-tab": its title, the icon paths under the H5 image
 * address, whether it needs a login, and the fragment class (native when ish5 is "0") or the page
 * it shows.
 */
public class TBMainBean {
    public String title;
    public String selectedImageId;
    public String unselectedImageId;
    /**
     * needLogin and ish5 stay strings as the server sends them. ish5 "0" means a native fragment.
     */
    public String needLogin;
    public String ish5;
    public String fragment;
    public String h5pageurl;
}
