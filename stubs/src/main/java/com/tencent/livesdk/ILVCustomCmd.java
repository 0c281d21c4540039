// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.livesdk;

/**
 * A custom command of a live room (a listener parameter only).
 */
public class ILVCustomCmd {
}
