package com.quaralia.ui.component.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.FrmApplication;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Gesture lock store: the on/off switch, the SHA-256 hash of the pattern and the count of wrong
 * attempts, kept in SharedPreferences.
 */
public class GestureConfig {
    /** Wrong attempts allowed in a row; the last one drops the gesture lock. */
    public static final int MAX_ATTEMPTS = 5;
    /** Fewest cells a pattern must join. */
    public static final int MIN_POINTS = 4;

    private static final String PREFS = "frm_gesture_lock";
    private static final String KEY_OPEN = "open";
    private static final String KEY_PATTERN = "pattern";
    private static final String KEY_FAILS = "fails";

    /**
     * Only gesture keys may live in this file, because closeGesture clears all of it.
     */
    private static SharedPreferences prefs() {
        return FrmApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * On only when switched on and a pattern is stored.
     */
    public static boolean isGestureOpen() {
        // A switch left on with no stored pattern counts as off.
        return prefs().getBoolean(KEY_OPEN, false) && prefs().contains(KEY_PATTERN);
    }

    public static void openGesture() {
        prefs().edit().putBoolean(KEY_OPEN, true).apply();
    }

    /**
     * Switches the lock off and forgets the pattern.
     */
    public static void closeGesture() {
        // clear() removes every key in PREFS: the switch, the pattern hash and the fail count.
        prefs().edit().clear().apply();
    }

    /**
     * Stores the hash of a new pattern and clears the wrong-attempt count.
     */
    public static void savePattern(List<Integer> cells) {
        prefs().edit().putString(KEY_PATTERN, hash(cells)).putInt(KEY_FAILS, 0).apply();
    }

    /**
     * Checks a drawn pattern against the stored one; a match clears the wrong-attempt count, a miss
     * adds one.
     */
    public static boolean checkPattern(List<Integer> cells) {
        // With no stored pattern, getString gives null, so every check is a miss and is counted.
        boolean match = hash(cells).equals(prefs().getString(KEY_PATTERN, null));
        prefs().edit().putInt(KEY_FAILS, match ? 0 : prefs().getInt(KEY_FAILS, 0) + 1).apply();
        return match;
    }

    /**
     * Wrong attempts left before the lock is dropped.
     */
    public static int getAttemptsLeft() {
        return MAX_ATTEMPTS - prefs().getInt(KEY_FAILS, 0);
    }

    private static String hash(List<Integer> cells) {
        try {
            // The input is List.toString, e.g. "[0, 4, 8]", so order counts: the same cells in
            // reverse hash differently. The output is 64 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(cells.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
