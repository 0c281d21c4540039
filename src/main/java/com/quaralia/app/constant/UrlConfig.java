/*
 * Supplies configuration keys and H5 page URLs built from base addresses that are read from
 * AppConfig and cached in static fields on first use.
 */
package com.quaralia.app.constant;

import com.quaralia.core.config.AppConfig;

public class UrlConfig {
    public static String bottomTabKey = "bottom-tab";
    public static String bottomPageUrlKey = "tb-bottom-pageurl";
    public static String h5ImageUrlKey = "h5-imge-url";
    public static String loginUrlKey = "tb-login-url";
    public static String settingUrlKey = "setting-url";

    private static String cachedBaseUrl;
    private static String cachedH5BaseUrl;

    /**
     * These four URLs are built once when the class loads, so they keep the base address read at
     * that moment.
     */
    public static String dealUrl = getBaseUrl() + "/bidding/deal/deal_index";
    public static String iwantBidUrl = getBaseUrl() + "/bidding/iwantbid/iwantbid_index";
    public static String myProjectUrl = getBaseUrl() + "/bidding/myproject/myproject_index?pageType=myproject";
    public static String winProjectUrl = getBaseUrl() + "/bidding/winproject/winproject_index?pageType=winprojec";


    /**
     * 底部 tab 界面的基础地址
     */
    public static String getBaseUrl() {
        // A null result is not cached, so the config is read again on the next call until it
        // returns a value.
        if (cachedBaseUrl == null) {
            cachedBaseUrl = AppConfig.getConfigValue(bottomPageUrlKey);
        }
        return cachedBaseUrl;
    }

    /**
     * 在 h5 图片地址后拼接子路径
     */
    public static String getH5Url(String subPath) {
        if (cachedH5BaseUrl == null) {
            cachedH5BaseUrl = AppConfig.getConfigValue(h5ImageUrlKey);
        }
        return cachedH5BaseUrl + subPath;
    }
}
