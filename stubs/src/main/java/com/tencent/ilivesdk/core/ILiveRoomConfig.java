// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk.core;

public class ILiveRoomConfig {
    public ILiveRoomConfig() {
    }
}
