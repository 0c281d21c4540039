package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a result string back to the calling screen as the extra "resultData" with RESULT_OK.
 */
public class ActivityResultUtil {

    public static void returnResult(Activity activity, String resultData) {
        Intent intent = new Intent();
        intent.putExtra("resultData", resultData);
        // This only sets the result; the caller receives it once this activity finishes.
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
