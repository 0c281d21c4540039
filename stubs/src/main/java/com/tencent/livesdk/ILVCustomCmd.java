// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.livesdk;

/**
 * A custom command of a live room: its number, parameter and the group it is sent to.
 */
public class ILVCustomCmd {
    private int cmd;
    private String param;
    private String destId;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public String getDestId() {
        return destId;
    }
}
