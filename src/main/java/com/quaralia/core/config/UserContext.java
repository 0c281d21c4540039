package com.quaralia.core.config;

import com.quaralia.core.util.common.AppConfig;

/**
 * Frame config keys that belong to the logged-in user (prefixed with the login id).
 */
public class UserContext {

    public static String getComingCallKey() {
        // The key includes the current login id, so each user keeps their own incoming-call
        // setting.
        return String.format("%s_SET_ComingCall", AppConfig.getInstance().getUserInfo().optString("loginid"));
    }

    public static String getNotificationKey() {
        return String.format("%s_SET_Notification", AppConfig.getInstance().getUserInfo().optString("loginid"));
    }
}
