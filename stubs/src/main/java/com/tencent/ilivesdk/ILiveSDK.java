// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.av.sdk.AVVideoCtrl;

/**
 * Holds the app id and account type the app initialises the SDK with; a login needs a valid app id.
 */
public class ILiveSDK {
    public static final String MODULE = "ILiveSDK";
    private static final ILiveSDK instance = new ILiveSDK();

    private Context context;
    private int sdkAppId;
    private int accountType;
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public int initSdk(Context ctx, int sdkAppId, int accountType) {
        this.context = ctx == null ? null : ctx.getApplicationContext();
        this.sdkAppId = sdkAppId;
        this.accountType = accountType;
        return 0;
    }

    public int getAppId() {
        return sdkAppId;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        return videoCtrl;
    }
}
