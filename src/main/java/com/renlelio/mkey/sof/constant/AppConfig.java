/*
 * Holds SDK settings read from ConfigStore when the class is first loaded.
 */
package com.renlelio.mkey.sof.constant;

public class AppConfig {

    /**
     * Each value is read once, at class initialization; later ConfigStore changes do not appear
     * unless a field is reassigned.
     */
    public static  String interfaceUrl=  ConfigStore.getInstance().getValue("interface_url");
    public static  String netOvertime=  ConfigStore.getInstance().getValue("net_overtime");
    public static  String pinLockLength=  ConfigStore.getInstance().getValue("pin_lock_length");
    public static  String pinRetryTimes=  ConfigStore.getInstance().getValue("pin_retry_times");
    public static  String pinCacheLength=  ConfigStore.getInstance().getValue("pin_cache_length");
    /**
     * RoundProcessDialog draws its dialogs only when this value equals "1".
     */
    public static  String viewSwitch=  ConfigStore.getInstance().getValue("view_switch");
    public static  String netSwitch=  ConfigStore.getInstance().getValue("net_switch");
    public static  String secureSwitch=  ConfigStore.getInstance().getValue("secure_switch");
    public static  String sdkVersion =  ConfigStore.getInstance().getValue("sdk_version");
}
