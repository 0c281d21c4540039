/*
 * Checks the rules for drawing a new gesture. A pattern needs at least four cells, and it must be
 * drawn twice the same way. A second drawing that differs starts over. A line that passes over a
 * cell also takes that cell in. A matching second drawing finishes the screen and saves the
 * pattern.
 */
package com.quaralia.ui.component.lockpattern.activity;

import static com.quaralia.zb.view.UnlockTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateGestureActivityTest {

    /**
     * Reads the prompt text that reports each drawing's outcome.
     */
    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.frm_gesture_tip)).getText().toString();
    }

    @Test
    public void aPatternNeedsFourPointsAndTheSameSecondDrawing() {
        Activity create = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
        // Three cells are too few, so the drawing is rejected and nothing is kept.
        draw(create, 0, 1, 2);
        assertEquals(create.getString(R.string.frm_gesture_too_short), tip(create));
        // Four cells are accepted as the first drawing, and the screen asks for it again.
        draw(create, 0, 1, 2, 5);
        assertEquals(create.getString(R.string.frm_gesture_draw_again), tip(create));
        // A different second drawing starts over: the next one is a first drawing again.
        draw(create, 0, 1, 2, 4);
        assertEquals(create.getString(R.string.frm_gesture_mismatch), tip(create));
        // A line over a cell joins it: 0 -> 2 -> 8 is 0, 1, 2, 5, 8.
        draw(create, 0, 2, 8);
        assertEquals(create.getString(R.string.frm_gesture_draw_again), tip(create));
        draw(create, 0, 1, 2, 5, 8);
        // The second drawing of the same five cells finishes with RESULT_OK, and the saved pattern
        // then passes checkPattern.
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(GestureConfig.checkPattern(Arrays.asList(0, 1, 2, 5, 8)));
    }
}
