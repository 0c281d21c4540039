package com.quaralia.app.tencent.zb.live;

/**
 * Receives a signature together with the user and room ids it was made for, so results can be matched
 * to requests.
 */
public interface LiveEventListener {
    void onSignResult(String id, String roomId, String sig);
}
