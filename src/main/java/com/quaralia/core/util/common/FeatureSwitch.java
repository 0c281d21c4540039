package com.quaralia.core.util.common;

/**
 * The global switch of the Home cards marked "1" (CardBean.mark): they show only while it is open.
 * It is the frame config "feature-switch" (from the app parameters), open when "1".
 */
public class FeatureSwitch {

    private static FeatureSwitch instance;

    public static synchronized FeatureSwitch getInstance() {
        if (instance == null) {
            instance = new FeatureSwitch();
        }
        return instance;
    }

    public boolean isOpen() {
        return "1".equals(com.quaralia.core.config.AppConfig.getConfigValue("feature-switch"));
    }
}
