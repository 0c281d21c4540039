// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk.data;

/**
 * The result of pushing a room's stream (a listener parameter only).
 */
public class ILivePushRes {
}
