package com.quaralia.core.util.reflect;

import android.content.Context;

import com.quaralia.core.application.FrmApplication;

/**
 * Looks up the app's resource ids by resource name.
 */
public class ResManager {

    /**
     * @return the id of R.string.name, 0 when there is none
     */
    public static int getStringInt(String name) {
        return getId(name, "string");
    }

    /**
     * @return the id of R.color.name, 0 when there is none
     */
    public static int getColorInt(String name) {
        return getId(name, "color");
    }

    private static int getId(String name, String type) {
        // The application context must already be set up.
        Context context = FrmApplication.getContext();
        // getIdentifier returns 0 when no resource of that type and name exists; pass the bare
        // name, e.g. "app_name".
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
