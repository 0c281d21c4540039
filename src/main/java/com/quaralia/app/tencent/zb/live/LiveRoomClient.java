package com.quaralia.app.tencent.zb.live;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * The account side of a live session: logs the current user out of the live SDK once the room is
 * left, and signs room links.
 */
public class LiveRoomClient {
    private static final String TAG = "LiveRoomClient";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LiveRoomClient instance = new LiveRoomClient();

    public static LiveRoomClient getInstance() {
        return instance;
    }

    /**
     * Logs out of the live SDK and forgets the session's user.
     */
    public void exitRoom() {
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                LiveLog.info(TAG, "exitRoom->logout success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // A failed logout is only logged. The session user is cleared below either way.
                LiveLog.warn(TAG, "exitRoom->logout failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
        // The user is cleared right away rather than in the logout callback, so it is null even
        // while the logout is still pending or if it fails.
        LiveSession.setUserId(null);
        LiveSession.setUserSig(null);
    }

    /**
     * Signature for linking with another room. No link-sign service is configured for this app,
     * so there is none: null tells the listener the link is unsigned.
     */
    public String getLinkSig(String id, String roomId) {
        // Always returns null, whatever id and roomId are passed.
        LiveLog.warn(TAG, "getLinkSig->no link-sign service for " + id);
        return null;
    }
}
