/*
 * Static methods read the device's fingerprint capability and a stored on/off flag, fetching the
 * application context and preferences again on each call, so nothing is cached. isFingerSupported
 * and hasFingerprints both go through getManager and give false when it returns null. The flag
 * does not depend on them, so openFinger checks neither hardware nor enrolled prints.
 */
package com.quaralia.ui.component.lockfinger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.quaralia.core.application.FrmApplication;

/**
 * Fingerprint lock settings: device support and enrolled prints come from Android's
 * FingerprintManager, the on/off switch is kept in SharedPreferences.
 */
public class FingerprintConfig {
    private static final String PREFS = "frm_finger_lock";
    private static final String KEY_OPEN = "open";

    private static SharedPreferences prefs() {
        return FrmApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The fingerprint service, or null below Android 6.0 or without one.
     */
    public static FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isFingerSupported() {
        FingerprintManager manager = getManager(FrmApplication.getContext());
        // The null check comes first, so the manager is never called below Android 6.0.
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasFingerprints() {
        FingerprintManager manager = getManager(FrmApplication.getContext());
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public static boolean isFingerOpen() {
        // False until openFinger has been called at least once.
        return prefs().getBoolean(KEY_OPEN, false);
    }

    public static void openFinger() {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following isFingerOpen already reads true.
        prefs().edit().putBoolean(KEY_OPEN, true).apply();
    }

    public static void closeFinger() {
        prefs().edit().putBoolean(KEY_OPEN, false).apply();
    }
}
