// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

/**
 * The one room the logged-in user is in: joining needs a login and a room number, a second join
 * while in a room is refused with 8010 (leave first), quitting needs a room; the member's role
 * starts as the option's control role and changes when raised.
 */
public class ILiveRoomManager {
    public static final int ERR_NOT_LOGGED_IN = 3;
    public static final int ERR_INVALID_ROOM = 4;
    public static final int ERR_NOT_IN_ROOM = 5;
    public static final int ERR_NO_LINK_SIGN = 6;
    public static final int ERR_ALREADY_IN_ROOM = 8010;
    private static final ILiveRoomManager instance = new ILiveRoomManager();

    private int roomId;
    private String role;
    private ILiveRoomOption option;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public int init(ILiveRoomConfig cfg) {
        return 0;
    }

    public synchronized int joinRoom(int roomId, ILiveRoomOption opt, ILiveCallBack cb) {
        if (ILiveLoginManager.getInstance().getMyUserId() == null) {
            cb.onError(ILiveSDK.MODULE, ERR_NOT_LOGGED_IN, "join failed: not logged in");
            return 0;
        }
        if (this.roomId != 0) {
            return ERR_ALREADY_IN_ROOM;
        }
        if (roomId <= 0) {
            cb.onError(ILiveSDK.MODULE, ERR_INVALID_ROOM, "join failed: invalid room " + roomId);
            return 0;
        }
        this.roomId = roomId;
        this.option = opt;
        this.role = opt.getControlRole();
        cb.onSuccess(0);
        return 0;
    }

    public synchronized int quitRoom(ILiveCallBack cb) {
        if (roomId == 0) {
            cb.onError(ILiveSDK.MODULE, ERR_NOT_IN_ROOM, "quit failed: not in a room");
            return ERR_NOT_IN_ROOM;
        }
        leave();
        cb.onSuccess(0);
        return 0;
    }

    /**
     * Changes the member's role in the current room.
     */
    public synchronized int changeRole(String newRole, ILiveCallBack cb) {
        if (roomId == 0) {
            cb.onError(ILiveSDK.MODULE, ERR_NOT_IN_ROOM, "change role failed: not in a room");
            return ERR_NOT_IN_ROOM;
        }
        role = newRole;
        cb.onSuccess(0);
        return 0;
    }

    /**
     * Links the current room with another user's room; the link needs its signature.
     */
    public synchronized int linkRoom(int linkRoomId, String userId, String sign, ILiveCallBack cb) {
        if (roomId == 0) {
            cb.onError(ILiveSDK.MODULE, ERR_NOT_IN_ROOM, "link failed: not in a room");
            return ERR_NOT_IN_ROOM;
        }
        if (sign == null || sign.isEmpty()) {
            cb.onError(ILiveSDK.MODULE, ERR_NO_LINK_SIGN, "link failed: no signature for " + userId + "|" + linkRoomId);
            return ERR_NO_LINK_SIGN;
        }
        // This stub only checks the arguments and makes no link, unlike iLive.
        cb.onSuccess(0);
        return 0;
    }

    /**
     * The room's video follows the screen; nothing is drawn here, so there is nothing to pause.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    synchronized void leave() {
        roomId = 0;
        role = null;
        option = null;
    }

    /**
     * The current room, 0 outside a room.
     */
    public synchronized int getRoomId() {
        return roomId;
    }

    /**
     * The member's role in the current room, null outside a room.
     */
    public synchronized String getCurrentRole() {
        return role;
    }
}
