// Stand-in: iFlytek speech engine (MSC), not served by any registry (see README, Stand-ins).
package com.iflytek.cloud;

import android.content.Context;

/**
 * The speech engine of the process, made once from "key=value,key=value" parameters (appid).
 */
public class SpeechUtility {
    private static SpeechUtility utility;

    private final Context context;
    private final String appId;

    private SpeechUtility(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static synchronized SpeechUtility createUtility(Context ctx, String params) {
        String appId = null;
        if (params != null) {
            for (String pair : params.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && "appid".equals(kv[0].trim())) {
                    appId = kv[1].trim();
                }
            }
        }
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        // The stub only stores the context and appid; no speech engine starts.
        utility = new SpeechUtility(ctx.getApplicationContext(), appId);
        return utility;
    }
}
