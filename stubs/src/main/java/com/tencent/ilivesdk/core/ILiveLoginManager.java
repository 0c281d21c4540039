// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk.core;

import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

/**
 * Logs a user into the live service: it needs an initialised app id and a user id with its
 * signature; the login answers on the calling thread.
 */
public class ILiveLoginManager {
    public static final int ERR_SDK_NOT_INITIALIZED = 1;
    public static final int ERR_INVALID_ACCOUNT = 2;
    private static final ILiveLoginManager instance = new ILiveLoginManager();

    private String loginUser;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public int iLiveLogin(String userId, String userSig, ILiveCallBack cb) {
        if (ILiveSDK.getInstance().getAppId() <= 0) {
            cb.onError(ILiveSDK.MODULE, ERR_SDK_NOT_INITIALIZED, "sdk not initialized: invalid sdkAppId");
            return ERR_SDK_NOT_INITIALIZED;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            cb.onError(ILiveSDK.MODULE, ERR_INVALID_ACCOUNT, "login failed: userId and userSig are required");
            return ERR_INVALID_ACCOUNT;
        }
        // This stub makes no server check, so any non-empty signature logs in, unlike iLive.
        loginUser = userId;
        cb.onSuccess(0);
        return 0;
    }

    public int iLiveLogout(ILiveCallBack cb) {
        ILiveRoomManager.getInstance().leave();
        loginUser = null;
        if (cb != null) {
            cb.onSuccess(0);
        }
        return 0;
    }

    /**
     * The logged-in user, null when nobody is logged in.
     */
    public String getMyUserId() {
        return loginUser;
    }
}
