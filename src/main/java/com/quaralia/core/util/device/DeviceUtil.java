package com.quaralia.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Device helpers: identity and description, network type, screen metrics, SMS, soft keyboard and
 * status bar.
 */
public class DeviceUtil {

    /**
     * @return Settings.Secure.ANDROID_ID of the device
     */
    public static String getDeviceId(Context context) {
        // From Android 8 the value differs per app signing key and user, and it changes after a
        // factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return maker, model and Android version, e.g. "Google Pixel 7, Android 14 (API 34)"
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * @return -1 without a connected network, otherwise the ConnectivityManager type
     * (TYPE_MOBILE 0, TYPE_WIFI 1, ...)
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the display density scale rounded to a whole number (xhdpi 2, xxhdpi 3)
     */
    public static int getDensity(Context context) {
        // Math.round, so density 2.625 gives 3 and 1.5 gives 2.
        return Math.round(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the SMS app with the number filled in.
     */
    public static void sendSms(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Throws ActivityNotFoundException when no app handles smsto.
        context.startActivity(intent);
    }

    /**
     * Hides the soft keyboard shown for the given view's window.
     */
    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows or hides the status bar (full-screen window flag).
     */
    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            // FLAG_FULLSCREEN applies to this activity's window only and stays set until it is
            // cleared.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
