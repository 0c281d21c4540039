/*
 * Robolectric tests of the BZT page activity. The first checks that the page opened through go
 * shows the given URL, and that it switches to the configured redirection URL only when a
 * MessageEvent2 carrying BztEjsFragment.versionDate is posted. The second checks that recreating
 * the activity leaves exactly one fragment.
 */
package com.quaralia.app.bzt.view;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quaralia.app.H5Page;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.receiver.MessageEvent2;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The BZT page, which reloads the configured redirection page on the BZT event only. */
@RunWith(RobolectricTestRunner.class)
public class BztMainEjsActivityTest {

    @Test
    public void theBztEventReloadsTheRedirectionPage() {
        String page = server().baseUrl() + "www/bzt.html";
        // The redirection value differs from the opened page only by its query, so the last
        // assertion can tell a reload to it apart from the first load.
        AppConfig.setConfigValue("ejs_bzt_redirection_url", page + "?step=done");
        // go is called from a plain started activity, and the BZT activity is then built from the
        // Intent that go started, so it sees the extras go wrote.
        BztMainEjsActivity.go(Robolectric.buildActivity(Activity.class).setup().get(), page);
        BztMainEjsActivity activity = Robolectric.buildActivity(BztMainEjsActivity.class, nextStarted()).setup().get();
        H5Page shown = H5Page.of((BztEjsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_ejsfragment));
        assertEquals(page, shown.url());

        // An event of any other type must leave the URL as it was; idling the main looper first
        // runs whatever the event posted.
        EventBus.getDefault().post(new MessageEvent2(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shown.url());
        // Only this type, the fragment's versionDate, triggers the reload.
        EventBus.getDefault().post(new MessageEvent2(BztEjsFragment.versionDate));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page + "?step=done", shown.url());
    }

    @Test
    public void aRecreatedPageKeepsOneFragment() {
        BztMainEjsActivity.go(Robolectric.buildActivity(Activity.class).setup().get(), server().baseUrl() + "www/bzt.html");
        ActivityController<BztMainEjsActivity> controller = Robolectric.buildActivity(BztMainEjsActivity.class, nextStarted()).setup();
        // recreate goes through saving and restoring state; a count of one shows the restored
        // fragment is reused rather than joined by a second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
