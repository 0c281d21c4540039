/*
 * Checks the base page controller of a screen: its status page that hides the content, and its
 * navigation bar wiring. The first test builds a StatusViewController by hand over the activity's
 * content container. It then compares it with the page's own lazily made status page. The second
 * test gives PageControl a callback that records each button click as text.
 */
package com.quaralia.ui.baseactivity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.navbar.NavViewHolder;
import com.quaralia.ui.baseactivity.control.navbar.NbCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageControlTest {

    /**
     * A new activity is built and set up for each test, because JUnit creates a new test instance
     * for every test method.
     */
    private final FrmBaseActivity activity = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();

    @Test
    public void statusPageCoversTheContentWithItsTextUntilHiddenAndTapsRetry() {
        PageControl page = activity.pageControl;
        FrameLayout container = page.getContentView();
        View content = new View(activity);
        container.addView(content);
        // The controller switches visibility between the status view and the content view it is
        // given. The test adds both views to the container itself.
        StatusViewController status = new StatusViewController(page, container, content);
        container.addView(status.getStatusView());
        // An array holds the retry count because a lambda can only capture effectively final
        // locals.
        final int[] retries = {0};
        status.setOnRetryClickListener(v -> retries[0]++);
        TextView text = (TextView) status.getStatusView().findViewById(R.id.frm_status_tv);

        // An error status shows the status view and sets the content to GONE, and each status code
        // selects its own text.
        status.showStatus(StatusViewController.STATUS_REQUEST_ERROR);
        assertEquals(View.VISIBLE, status.getStatusView().getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(activity.getString(R.string.status_request_error), text.getText().toString());
        status.showStatus(StatusViewController.STATUS_NETWORK);
        assertEquals(activity.getString(R.string.frm_status_network), text.getText().toString());
        // A raw code of 2 selects the load-error text.
        status.showStatus(2);
        assertEquals(activity.getString(R.string.frm_status_load_error), text.getText().toString());
        // A tap anywhere on the status view calls the retry listener exactly once.
        status.getStatusView().performClick();
        assertEquals(1, retries[0]);
        status.hideStatus();
        assertEquals(View.GONE, status.getStatusView().getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());

        // The page's own status page lies over the whole content area and is made once.
        assertTrue(page.getStatusPage() == page.getStatusPage());
        // A drawable with free text shows that text, and the status view sits directly in the
        // content container.
        page.getStatusPage().showStatus(R.drawable.frm_status_error, "无数据");
        assertEquals(container, page.getStatusPage().getStatusView().getParent());
        assertEquals("无数据", ((TextView) page.getStatusPage().getStatusView().findViewById(R.id.frm_status_tv)).getText().toString());
    }

    @Test
    public void navBarButtonsReachThePageCallbacks() {
        final StringBuilder calls = new StringBuilder();
        // The second constructor argument is left null, and only the navigation callback is needed
        // here.
        PageControl page = new PageControl(activity, null, new NbCallback() {
            public void onNbBack() {
                calls.append("back ");
            }

            public void onNbLeft(View v) {
                calls.append("left ");
            }

            public void onNbRight(View v, int index) {
                calls.append("right").append(index).append(' ');
            }

            public void onNbTitle(View v) {
                calls.append("title ");
            }

            public void onNbSearch(String keyword) {
            }

            public void onNbSearchClear() {
            }
        });
        NavViewHolder nb = page.getNbBar().getViewHolder();
        // The buttons are clicked in this order, so the expected log below follows it.
        View[] buttons = {nb.nbBack, nb.nbLeft, nb.closeButton, nb.nbTitle, nb.nbRight[0], nb.nbRightImages[0],
                nb.nbRight[1], nb.nbRightImages[1]};
        for (View button : buttons) {
            button.performClick();
        }
        // The close button reports onNbLeft, the same as the left button. Each right image button
        // reports the same index as the text button at that index.
        assertEquals("back left left title right0 right0 right1 right1 ", calls.toString());

        // A screen's back button closes it.
        activity.getNbViewHolder().nbBack.performClick();
        assertTrue(activity.isFinishing());
    }
}
