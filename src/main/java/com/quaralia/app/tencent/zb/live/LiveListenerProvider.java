package com.quaralia.app.tencent.zb.live;

import com.tencent.livesdk.ILVLiveConfig;

/**
 * Hands the live SDK the listener that dispatches room messages to the LiveControllers.
 */
public class LiveListenerProvider {

    /**
     * Every call returns LiveMessageDispatcher.getInstance(); this class creates no listener of
     * its own.
     */
    public static ILVLiveConfig.ILVLiveMsgListener getListener() {
        return LiveMessageDispatcher.getInstance();
    }
}
