// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk.core;

/**
 * Options of a room join; every setter returns the option.
 */
public class ILiveRoomOption {
    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    /**
     * Only controlRole is read back in this stub; the other options are stored but change nothing
     * on a join, unlike the iLive SDK, which applies them when entering the room.
     */
    private final String hostId;
    private String imGroupId;
    private String controlRole;
    private long authBits;
    private int videoRecvMode;
    private int videoMode;
    private boolean autoCamera;
    private boolean autoMic;
    private boolean imSupport = true;
    private onRoomDisconnectListener disconnectListener;

    public ILiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILiveRoomOption imGroupId(String id) {
        imGroupId = id;
        return this;
    }

    public ILiveRoomOption autoCamera(boolean b) {
        autoCamera = b;
        return this;
    }

    public ILiveRoomOption controlRole(String role) {
        controlRole = role;
        return this;
    }

    public ILiveRoomOption authBits(long bits) {
        authBits = bits;
        return this;
    }

    public ILiveRoomOption videoRecvMode(int mode) {
        videoRecvMode = mode;
        return this;
    }

    public ILiveRoomOption autoMic(boolean b) {
        autoMic = b;
        return this;
    }

    public ILiveRoomOption imsupport(boolean b) {
        imSupport = b;
        return this;
    }

    public ILiveRoomOption roomDisconnectListener(onRoomDisconnectListener l) {
        disconnectListener = l;
        return this;
    }

    public ILiveRoomOption videoMode(int mode) {
        videoMode = mode;
        return this;
    }

    public String getControlRole() {
        return controlRole;
    }
}
