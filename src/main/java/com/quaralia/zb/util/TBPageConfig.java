/*
 * Supplies config keys and page URLs read from AppConfig, caching each looked-up value in a static
 * field on first use.
 */
package com.quaralia.zb.util;

import com.quaralia.core.config.AppConfig;

public class TBPageConfig {
    public static String ConfigKey_BottomTab = "bottom-tab";
    public static String ConfigKey_BottomPageurl = "tb-bottom-pageurl";
    public static String ConfigKey_H5ImageURL = "h5-imge-url";
    public static String ConfigKey_LoginUrl = "tb-login-url";
    public static String Configkey_SettingUrl = "setting-url";
    /**
     * These four URLs are built once at class initialisation from getIP(). A later change to the
     * config value does not reach them, and a null base yields a "null" prefix.
     */
    public static String JYXXURL =  getIP() + "/bidding/deal/deal_index";
    public static String WYTBURL =  getIP() + "/bidding/iwantbid/iwantbid_index";
    public static String WDXMURL =  getIP() + "/bidding/myproject/myproject_index?pageType=myproject";
    public static String YZBXMURL = getIP() + "/bidding/winproject/winproject_index?pageType=winprojec";
    private static String settingPageUrl;
    /**
     * No initialiser, so the value getIP stored while the URL fields above were being initialised
     * is kept.
     */
    private static String ip;
    private static String imageUrl;
    private static String loginUrl;

    public static String getSettingPageUrl() {
        // A null config result is not cached, so the lookup repeats on every call until a value
        // exists.
        if (settingPageUrl == null) {
            settingPageUrl = AppConfig.getConfigValue(Configkey_SettingUrl);
        }
        return settingPageUrl;
    }

    public static String getIP() {
        if (ip == null) {
            ip = AppConfig.getConfigValue(ConfigKey_BottomPageurl);
        }
        return ip;
    }

    public static String getImageUrl(String url) {
        if (imageUrl == null) {
            imageUrl = AppConfig.getConfigValue(ConfigKey_H5ImageURL);
        }
        return imageUrl + url;
    }

    public static String getLoginPageUrl() {
        if (loginUrl == null) {
            loginUrl = AppConfig.getConfigValue(ConfigKey_LoginUrl);
        }
        return loginUrl;
    }
}
