// Stand-in: Tencent IM message types bundled with iLive, not served by any registry (see README, Stand-ins).
package com.tencent;

public class TIMUserProfile {
}
