package com.quaralia.core.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime-permission checks and requests, the permission groups the app asks for and their
 * request codes. Results arrive in the Activity's onRequestPermissionsResult.
 */
public class PermissionUtil {

    /**
     * Each group is checked and requested as a whole; checkPermission needs every permission in
     * it.
     */
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSION_CALL_PHONE = {Manifest.permission.CALL_PHONE};
    public static final String[] PERMISSION_SEND_SMS = {Manifest.permission.SEND_SMS};
    /**
     * Fine and coarse together, so a user who grants only approximate location does not pass
     * checkPermission. No request code maps to this group; check it with checkPermission directly.
     */
    public static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Shared storage; from Android 13 these permissions are no longer granted to apps, so the group
     * is empty there and counts as granted.
     */
    public static final String[] PERMISSION_STORAGE = Build.VERSION.SDK_INT >= 33 ? new String[0]
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Request code of PERMISSION_CAMERA. */
    public static final int PERMISSION_REQUEST_CODE = 0x1101;
    /**
     * The codes must stay distinct: getPermissions switches on them, and duplicate case labels do
     * not compile.
     */
    public static final int REQUEST_CALL_PHONE = 0x1102;
    public static final int REQUEST_SEND_SMS = 0x1103;
    public static final int REQUEST_STORAGE_CODE = 0x1104;

    /**
     * @return true when every given permission is granted
     */
    public static boolean checkPermission(Context context, String... permissions) {
        // An empty list returns true; that is how the empty storage group on Android 13+ counts as
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; context must be an Activity.
     */
    public static void requestPermission(Context context, String[] permissions, int requestCode) {
        // The cast throws ClassCastException for a non-Activity context.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * @return true when the group of the request code is granted
     * @throws IllegalArgumentException for a code that is not one of the request codes above
     */
    public static boolean isGranted(Context context, int requestCode) {
        return checkPermission(context, getPermissions(requestCode));
    }

    /**
     * @return true when the system would show a rationale for any permission of the code's group
     * (denied before, not "don't ask again")
     * @throws IllegalArgumentException for a code that is not one of the request codes above
     */
    public static boolean shouldShowRationale(Activity activity, int requestCode) {
        for (String permission : getPermissions(requestCode)) {
            // False both before the first request and after "don't ask again", so this result
            // alone cannot tell those two apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system settings page of this app, where permissions can be granted by hand.
     */
    public static void openPermissionSettings(Activity activity) {
        // The package: Uri selects this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                return PERMISSION_CAMERA;
            case REQUEST_CALL_PHONE:
                return PERMISSION_CALL_PHONE;
            case REQUEST_SEND_SMS:
                return PERMISSION_SEND_SMS;
            case REQUEST_STORAGE_CODE:
                return PERMISSION_STORAGE;
            // Location has no code here, so its group cannot be used with isGranted or
            // shouldShowRationale.
            default:
                throw new IllegalArgumentException("unknown permission request code " + requestCode);
        }
    }
}
