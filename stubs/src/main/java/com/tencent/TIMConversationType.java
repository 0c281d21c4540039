// Stand-in: Tencent IM message types bundled with iLive, not served by any registry (see README, Stand-ins).
package com.tencent;

public enum TIMConversationType {
    C2C, Group, System
}
