package com.quaralia.app.tencent.zb.live;

/**
 * Receives a signature together with the link and key it was made for, so results can be matched
 * to requests.
 */
public interface LiveEventListener {
    void onSignResult(String link, String signKey, String sig);
}
