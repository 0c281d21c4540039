// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;

/**
 * Live rooms on top of the room manager: join, quit and raising a member to a video role and back,
 * commands to the room's group. Room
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

    public int joinRoom(int roomId, ILVLiveRoomOption opt, ILiveCallBack cb) {
        return ILiveRoomManager.getInstance().joinRoom(roomId, opt, cb);
    }

    public int quitRoom(ILiveCallBack cb) {
        return ILiveRoomManager.getInstance().quitRoom(cb);
    }

    public int upToVideoMember(String role, boolean camera, boolean mic, ILiveCallBack cb) {
        // This stub ignores camera and mic and only changes the role, unlike iLive, which turns
        // them on.
        return ILiveRoomManager.getInstance().changeRole(role, cb);
    }

    public int downToNorMember(String role, ILiveCallBack cb) {
        return ILiveRoomManager.getInstance().changeRole(role, cb);
    }

    /**
     * Sends a command to the group of the room the user is in; any other group is refused.
     */
    public int sendCustomCmd(ILVCustomCmd cmd, ILiveCallBack cb) {
        int roomId = ILiveRoomManager.getInstance().getRoomId();
        if (roomId == 0 || !String.valueOf(roomId).equals(cmd.getDestId())) {
            cb.onError(ILiveSDK.MODULE, ILiveRoomManager.ERR_NOT_IN_ROOM, "send failed: not in group " + cmd.getDestId());
            return ILiveRoomManager.ERR_NOT_IN_ROOM;
        }
        cb.onSuccess(0);
        return 0;
    }
}
