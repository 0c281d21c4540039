package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;
import com.quaralia.ui.component.lockpattern.widget.GestureLockView;

import java.util.List;

/**
 * Draw-a-new-gesture screen: the pattern is drawn twice, and when both match its hash is stored
 * and RESULT_OK is returned. Switching the lock on is left to the caller.
 */
public class CreateGestureActivity extends FrmBaseActivity implements GestureLockView.OnPatternListener {

    private TextView tvTip;
    private GestureLockView lockView;
    /** The first drawing, waiting for its confirmation; null while none is pending. */
    private List<Integer> firstPattern;

    /**
     * The result arrives in the caller's onActivityResult under requestCode. It is RESULT_OK only
     * after a confirmed save; this screen never turns the lock on.
     */
    public static void go(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CreateGestureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_gesture_activity);
        setTitle(getString(R.string.frm_gesture_create_title));
        tvTip = (TextView) findViewById(R.id.frm_gesture_tip);
        lockView = (GestureLockView) findViewById(R.id.frm_gesture_view);
        lockView.setOnPatternListener(this);
        tvTip.setText(R.string.frm_gesture_draw);
    }

    @Override
    public void onPatternDone(List<Integer> cells) {
        // A drawing that is too short keeps any pending first drawing, so the user redraws only
        // the step they were on.
        if (cells.size() < GestureConfig.MIN_POINTS) {
            tvTip.setText(R.string.frm_gesture_too_short);
            lockView.showError();
        } else if (firstPattern == null) {
            // Keeping the reference is fine because the view passes a copy, which its next touch
            // does not clear.
            firstPattern = cells;
            tvTip.setText(R.string.frm_gesture_draw_again);
            lockView.clearPattern();
        } else if (!firstPattern.equals(cells)) {
            // A mismatch starts over from the first drawing.
            firstPattern = null;
            tvTip.setText(R.string.frm_gesture_mismatch);
            lockView.showError();
        } else {
            // Saving also resets the wrong-attempt count to 0.
            GestureConfig.savePattern(cells);
            toast(getString(R.string.frm_gesture_saved));
            setResult(RESULT_OK);
            finish();
        }
    }
}
