// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;

/**
 * Live rooms on top of the room manager: join, quit and raising a member to a video role. Room
 * messages would go to the configured listener; with no message service here none arrive.
 */
public class ILVLiveManager {
    private static final ILVLiveManager instance = new ILVLiveManager();

    private ILVLiveConfig config;

    public static ILVLiveManager getInstance() {
        return instance;
    }

    public int init(ILVLiveConfig cfg) {
        config = cfg;
        return 0;
    }

    public ILVLiveConfig getConfig() {
        return config;
    }

    public int joinRoom(int roomId, ILVLiveRoomOption opt, ILiveCallBack cb) {
        return ILiveRoomManager.getInstance().joinRoom(roomId, opt, cb);
    }

    public int quitRoom(ILiveCallBack cb) {
        return ILiveRoomManager.getInstance().quitRoom(cb);
    }

    public int upToVideoMember(String role, boolean camera, boolean mic, ILiveCallBack cb) {
        return ILiveRoomManager.getInstance().changeRole(role, cb);
    }
}
