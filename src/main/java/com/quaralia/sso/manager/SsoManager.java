package com.quaralia.sso.manager;

import java.util.HashMap;

/**
 * SSO plugin manager: holds the extra parameters that go along with the next SSO login call.
 */
public class SsoManager {
    private static SsoManager instance;

    private HashMap<String, String> extraParams = new HashMap<>();

    public static synchronized SsoManager getInstance() {
        if (instance == null) {
            instance = new SsoManager();
        }
        return instance;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        // The whole map is replaced and kept by reference; a null argument is stored as it is.
        this.extraParams = extraParams;
    }
}
