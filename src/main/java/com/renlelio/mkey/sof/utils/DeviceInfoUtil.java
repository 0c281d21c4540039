package com.renlelio.mkey.sof.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The application context and this device's identity, for the services that have no context of
 * their own.
 */
public class DeviceInfoUtil {

    private Context context;

    public DeviceInfoUtil(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        // Keeps only the application context, so this object does not keep an Activity alive.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** ANDROID_ID, or "" without a context. */
    public String getDeviceId() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can return null; "" is returned then too, so the two cases
        // look alike.
        return id == null ? "" : id;
    }
}
