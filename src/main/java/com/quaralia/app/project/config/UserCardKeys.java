package com.quaralia.app.project.config;

import com.quaralia.core.util.common.AppConfig;

/**
 * 以登录账号为前缀的卡片及人脸登录存储key
 */
public class UserCardKeys {

    /**
     * The keys of the hidden and of the shown cards read the current loginid on every call.
     */
    public static String getHiddenCardsKey() {
        return AppConfig.getInstance().getUserInfo().optString("loginid") + "_hiddedcards";
    }

    public static String getDisplayCardsKey() {
        return AppConfig.getInstance().getUserInfo().optString("loginid") + "_displaycards";
    }

    /**
     * Like the keys above, this reads the current loginid on every call. An empty loginid yields
     * "_SET_FaceLogin".
     */
    public static String getFaceLoginKey() {
        return String.format("%s_SET_FaceLogin", AppConfig.getInstance().getUserInfo().optString("loginid"));
    }
}
