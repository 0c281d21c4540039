package com.quaralia.app.tencent.zb.live;

/**
 * 直播逻辑的抽象基类
 */

public abstract class LiveBase {
}
