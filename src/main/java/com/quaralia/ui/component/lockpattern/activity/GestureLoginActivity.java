package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;
import com.quaralia.ui.component.lockpattern.widget.GestureLockView;

import java.util.List;

/**
 * Gesture unlock screen. Unlock mode ({@link #go}) opens the next screen on a match; verify modes
 * ({@link #goReset}, {@link #goClose}) return RESULT_OK, reset first draws a new pattern. After
 * {@link GestureConfig#MAX_ATTEMPTS} wrong patterns in a row the gesture lock is dropped and the
 * user is logged out, to log in again with the password.
 */
public class GestureLoginActivity extends FrmBaseActivity implements GestureLockView.OnPatternListener {

    private static final String EXTRA_NEXT = "next";
    private static final String EXTRA_RESET = "reset";

    private TextView tvTip;
    private GestureLockView lockView;

    /**
     * The next screen is stored by class name and started through setClassName in this app's
     * package, so it must be an activity of this app.
     */
    public static void go(Activity activity, Class<?> next) {
        Intent intent = new Intent(activity, GestureLoginActivity.class);
        intent.putExtra(EXTRA_NEXT, next.getName());
        activity.startActivity(intent);
    }

    public static void goReset(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GestureLoginActivity.class);
        intent.putExtra(EXTRA_RESET, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends no extras, so a match only returns RESULT_OK. That lets the caller confirm the user
     * before switching the lock off.
     */
    public static void goClose(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GestureLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_gesture_activity);
        setTitle(getString(R.string.frm_gesture_login_title));
        tvTip = (TextView) findViewById(R.id.frm_gesture_tip);
        lockView = (GestureLockView) findViewById(R.id.frm_gesture_view);
        lockView.setOnPatternListener(this);
        tvTip.setText(R.string.frm_gesture_verify);
    }

    @Override
    public void onPatternDone(List<Integer> cells) {
        // checkPattern already counts this attempt. With MAX_ATTEMPTS 5, the third miss leaves 2
        // and the fifth leaves 0, which drops the lock.
        if (GestureConfig.checkPattern(cells)) {
            String next = getIntent().getStringExtra(EXTRA_NEXT);
            if (next != null) {
                startActivity(new Intent().setClassName(this, next));
            } else if (getIntent().getBooleanExtra(EXTRA_RESET, false)) {
                // The new pattern's result goes straight back to the caller of goReset.
                Intent intent = new Intent(this, CreateGestureActivity.class);
                // The result that CreateGestureActivity sets reaches the caller of goReset under
                // its requestCode. This activity sets no result of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            } else {
                setResult(RESULT_OK);
            }
            // Every match branch finishes, so Back does not return to the lock screen.
            finish();
        } else if (GestureConfig.getAttemptsLeft() > 0) {
            tvTip.setText(getString(R.string.frm_gesture_wrong, GestureConfig.getAttemptsLeft()));
            lockView.showError();
        } else {
            // This clears the whole store, fail count included, so a later pattern starts from
            // zero failures.
            GestureConfig.closeGesture();
            toast(getString(R.string.frm_gesture_locked));
            FrmApplication.getInstance().logout(this);
            finish();
        }
    }
}
