package com.quaralia.ui.component.lockfinger.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.util.FingerprintConfig;
import com.quaralia.ui.component.lockpattern.util.constant.GestureRequestCode;

/**
 * Fingerprint unlock screen, listening through FingerprintManager while shown. Unlock mode
 * ({@link #go(Activity, Class)}) opens the next screen on a match; verify mode ({@link #go(Activity)})
 * returns RESULT_OK for {@link GestureRequestCode#REQUEST_FINGER}. After {@link #MAX_ATTEMPTS}
 * failed prints, or when the sensor cannot be used (system lockout, no prints, hardware error),
 * unlock mode logs the user out (to log in with the password) and verify mode gives up.
 */
public class FingerLoginActivity extends FrmBaseActivity {

    public static final int MAX_ATTEMPTS = 5;
    private static final String EXTRA_NEXT = "next";

    private TextView tvTip;
    private CancellationSignal cancelSignal;
    private int failCount;

    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FingerLoginActivity.class), GestureRequestCode.REQUEST_FINGER);
    }

    public static void go(Activity activity, Class<?> next) {
        Intent intent = new Intent(activity, FingerLoginActivity.class);
        // The next screen is stored by class name and started with setClassName in this app's
        // package, so it must be one of this app's activities.
        intent.putExtra(EXTRA_NEXT, next.getName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_finger_activity);
        setTitle(getString(R.string.frm_finger_title));
        tvTip = (TextView) findViewById(R.id.frm_finger_tip);
        tvTip.setText(R.string.frm_finger_verify);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below Android 6, or without the service, no listening starts and the screen only shows
        // its tip.
        final FingerprintManager manager = FingerprintConfig.getManager(this);
        if (manager == null) {
            return;
        }
        // A new signal is made on every resume, because onPause cancels it and a cancelled signal
        // cannot be reused.
        cancelSignal = new CancellationSignal();
        // The null CryptoObject means a match is not tied to any key.
        manager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // failCount is never reset, so wrong prints add up across pause and resume. After
                // 3 wrong prints the tip shows 2 tries left.
                failCount++;
                if (failCount >= MAX_ATTEMPTS) {
                    onLockout();
                } else {
                    tvTip.setText(getString(R.string.frm_finger_wrong, MAX_ATTEMPTS - failCount));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                tvTip.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancels come from onPause or the user; a timeout starts listening again. Any
                // other error (lockout, no prints, sensor gone) means the sensor cannot be used.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    // Cancel errors return early so that onPause's own cancel does not end the
                    // screen.
                    return;
                }
                tvTip.setText(errString);
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                    onLockout();
                } else {
                    // The restart keeps the same callback, and failCount carries over. The new
                    // signal is stored so onPause can cancel it.
                    cancelSignal = new CancellationSignal();
                    manager.authenticate(null, cancelSignal, 0, this, null);
                }
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    private void onSuccess() {
        String next = getIntent().getStringExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent().setClassName(this, next));
        } else {
            // In verify mode RESULT_OK is set only on a match; any other exit returns
            // RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        finish();
    }

    private void onLockout() {
        // A fifth failure and a following error can both arrive here, and this guard keeps them
        // from toasting or finishing twice.
        if (isFinishing()) {
            return;
        }
        // Whether the next screen is present separates unlock mode from verify mode.
        if (getIntent().hasExtra(EXTRA_NEXT)) {
            toast(getString(R.string.frm_finger_relogin));
            FrmApplication.getInstance().logout(this);
        } else {
            toast(getString(R.string.frm_finger_failed));
        }
        finish();
    }
}
