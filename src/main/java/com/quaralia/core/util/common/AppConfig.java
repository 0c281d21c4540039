package com.quaralia.core.util.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.plugin.manager.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Current session and application state (kept in SharedPreferences): logged-in user JSON, token,
 * login flag, app key, platform URL, enabled plugins, avatar URLs.
 */
public class AppConfig {

    private static final String PREFS_NAME = "frm_session";
    private static final String KEY_USER_INFO = "userinfo";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGIN = "islogin";
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_BUSINESS_URL = "business-rest-url";

    /**
     * Process-wide singleton. Its state is kept in SharedPreferences, except headUrlCache, which
     * lives only in memory.
     */
    private static AppConfig instance;

    /**
     * A plain HashMap, not synchronized, and emptied when the process ends.
     */
    private final Map<String, String> headUrlCache = new HashMap<>();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Looked up on every call. The framework keeps one SharedPreferences object per name, so this
     * does not reload the file.
     */
    private SharedPreferences prefs() {
        return FrmApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The logged-in user's JSON; an empty object when nobody is stored.
     */
    public JSONObject getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // Unparsable JSON is logged and treated as no user.
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Stores the user JSON; null clears it.
     */
    public void setUserInfo(String json) {
        // An empty string stands for no user, which makes getUserInfo return an empty object.
        // apply() writes in the background, but reads in this process see the new value at once.
        prefs().edit().putString(KEY_USER_INFO, json == null ? "" : json).apply();
    }

    public boolean isLogin() {
        return prefs().getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean login) {
        prefs().edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public String getToken() {
        // "" when no token has been stored.
        return prefs().getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * How web pages are signed in: "token" (default) or "cookie", from the frame config "auth-mode".
     */
    public String getAuthMode() {
        String mode = com.quaralia.core.config.AppConfig.getConfigValue("auth-mode");
        return TextUtils.isEmpty(mode) ? "token" : mode;
    }

    /**
     * The switch of the Home cards marked "1": they show only while the app parameter
     * "feature-switch" is "1".
     */
    public boolean isMarkedCardAllowed() {
        return "1".equals(com.quaralia.core.config.AppConfig.getConfigValue("feature-switch"));
    }

    /**
     * Whether a plugin is enabled; "a|b" is true when any of them is.
     */
    public boolean isPluginEnabled(String name) {
        // Splits on a literal "|": for "a|b", PluginManager is asked about a, then b. The first
        // enabled plugin stops the loop.
        for (String plugin : name.split("\\|")) {
            if (PluginManager.getInstance().isPluginEnabled(plugin)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frame config switch "account-save-enable": the account security row shows unless it is "0".
     */
    public boolean isAccountSaveEnable() {
        return !"0".equals(com.quaralia.core.config.AppConfig.getConfigValue("account-save-enable"));
    }

    /**
     * Frame config switch "edit-info-enable": personal info is editable unless it is "0".
     */
    public boolean canEditInfo() {
        return !"0".equals(com.quaralia.core.config.AppConfig.getConfigValue("edit-info-enable"));
    }

    /**
     * Platform URL from R.string.platform_url, always ending with "/".
     */
    public String getPlatformUrl() {
        String url = FrmApplication.getContext().getString(R.string.platform_url);
        return url.endsWith("/") ? url : url + "/";
    }

    public String getBusinessUrl() {
        return com.quaralia.core.config.AppConfig.getConfigValue(KEY_BUSINESS_URL);
    }

    public void setBusinessRestUrl(String url) {
        com.quaralia.core.config.AppConfig.setConfigValue(KEY_BUSINESS_URL, url);
    }

    /**
     * App key sent as appguid: the one set by setAppKey, else R.string.app_key.
     */
    public String getAppGuid() {
        String key = prefs().getString(KEY_APP_KEY, "");
        return TextUtils.isEmpty(key) ? FrmApplication.getContext().getString(R.string.app_key) : key;
    }

    public void setAppKey(String appKey) {
        prefs().edit().putString(KEY_APP_KEY, appKey).apply();
    }

    /**
     * Prefix of per-user cache keys in the frame config.
     */
    public String getKeyPrefix() {
        // For example, the app key "abc" gives "abc_".
        return getAppGuid() + "_";
    }

    /**
     * Absolute URL: http(s) URLs unchanged, relative ones resolved against the platform URL.
     */
    public String getFullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getPlatformUrl() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Avatar URL of the logged-in user.
     */
    public String getHeadUrl() {
        // optString gives "" when photourl is missing, and getFullUrl then returns "".
        return getFullUrl(getUserInfo().optString("photourl"));
    }

    /**
     * Avatar URLs by user id, kept for this process.
     */
    public Map<String, String> getHeadUrlCache() {
        // Returns the live map, not a copy, so changes made by callers show up here.
        return headUrlCache;
    }

    public void putHeadUrl(String id, String url) {
        headUrlCache.put(id, url);
    }

    /**
     * Drops the cached data of the user.
     */
    public void clearUserData() {
        // Token and login flag stay; clearLoginData removes those.
        headUrlCache.clear();
        prefs().edit().remove(KEY_USER_INFO).apply();
    }

    /**
     * Drops the login: token and login flag.
     */
    public void clearLoginData() {
        // The user JSON stays; clearUserData removes it.
        prefs().edit().remove(KEY_TOKEN).remove(KEY_LOGIN).apply();
    }

    /**
     * Transport security of the HTTP clients, as the frame config holds it now.
     */
    public SecurityParam getSecurityParam() {
        return new SecurityParam();
    }
}
