package com.quaralia.app.tencent.zb.live;

/**
 * A member of the live room, as listed to LiveActivity.refreshMember.
 */
public class MemberID {
}
