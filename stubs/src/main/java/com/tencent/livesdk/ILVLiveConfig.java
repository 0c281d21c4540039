// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.livesdk;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

/**
 * Live configuration: the listener room messages are delivered to.
 */
public class ILVLiveConfig {
    public interface ILVLiveMsgListener {
        void onNewTextMsg(ILVText text, String senderId, TIMUserProfile profile);

        void onNewCustomMsg(ILVCustomCmd cmd, String id, TIMUserProfile profile);

        void onNewOtherMsg(TIMMessage message);
    }

    private ILVLiveMsgListener liveMsgListener;

    public ILVLiveConfig() {
    }

    public ILVLiveConfig setLiveMsgListener(ILVLiveMsgListener l) {
        liveMsgListener = l;
        return this;
    }
}
