package com.quaralia.app.project.config;

import com.quaralia.core.util.common.AppConfig;

/**
 * 以登录账号为前缀的卡片及人脸登录存储key
 */
public class UserCardKeys {

    /**
     * Static finals are fixed when the class first loads. They keep the loginid of the user logged
     * in at that moment, even after a later account change.
     */
    public static final String hiddenCardsKey = AppConfig.getInstance().getUserInfo().optString("loginid") + "_hiddedcards";
    public static final String displayCardsKey = AppConfig.getInstance().getUserInfo().optString("loginid") + "_displaycards";

    /**
     * Unlike the keys above, this reads the current loginid on every call. An empty loginid yields
     * "_SET_FaceLogin".
     */
    public static String getFaceLoginKey() {
        return String.format("%s_SET_FaceLogin", AppConfig.getInstance().getUserInfo().optString("loginid"));
    }
}
