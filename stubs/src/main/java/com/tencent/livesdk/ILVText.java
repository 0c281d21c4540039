// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.livesdk;

/**
 * A text message of a live room (a listener parameter only).
 */
public class ILVText {
}
