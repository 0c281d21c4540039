/*
 * Tests two screens reached from SettingActivity after a full login: notification preferences and
 * incoming-caller display. fromSettings logs in, taps the settings row tagged with a string
 * resource and returns the intent that tap started, which each test builds its screen from.
 * Notification choices are checked through AppConfig under the user's notification key and through
 * a newly built screen. Caller display is driven by phone-state broadcasts and checked by counting
 * views in Robolectric's window manager.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.zb.view.MainTabs.waitFor;
import static com.quaralia.zb.view.MainTabs.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.config.UserContext;
import com.quaralia.ui.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Jobs reached from Me → Settings: notification preferences and caller ID. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /** The screen the settings item opens, for the logged-in user. */
    private static Intent fromSettings(int item) throws Exception {
        // Main is opened only for the logged-in session it leaves; the activity it returns is not
        // used.
        MainTabs.loginAndOpenMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_container).findViewWithTag(settings.getString(item)).performClick();
        return nextStarted();
    }

    @Test
    public void notificationPreferencesAreStoredAndATypeCanBeMuted() throws Exception {
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class,
                fromSettings(R.string.set_notification)).setup().get();
        RecyclerView types = activity.findViewById(R.id.rv_msg_type);
        waitFor("message types", () -> find(types, "待办提醒") != null);
        SwitchButton open = activity.findViewById(R.id.tb_notification);
        SwitchButton voice = activity.findViewById(R.id.tb_voice);

        // Turning notifications off stores -1 and hides ll_msg_type, the per-type list.
        open.performClick();
        assertEquals("-1", AppConfig.getConfigValue(UserContext.getNotificationKey()));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_msg_type).getVisibility());
        voice.setChecked(false);
        // Turning notifications back on while sound is unchecked checks sound again and stores 3;
        // turning sound off then stores 2, so 3 means on with sound and 2 on without.
        open.performClick();
        assertTrue("sound comes back on with notifications", voice.isChecked());
        assertEquals("3", AppConfig.getConfigValue(UserContext.getNotificationKey()));
        voice.performClick();
        assertEquals("2", AppConfig.getConfigValue(UserContext.getNotificationKey()));

        waitFor("message types", () -> find(types, "待办提醒") != null);
        View row = MainTabs.row(types, "待办提醒");
        SwitchButton mute = row.findViewById(R.id.tb_msg_nodisturb);
        assertFalse(mute.isChecked());
        mute.performClick();
        // The one-element array lets the lambda hand back the switch of the last screen it built,
        // since a lambda can only capture effectively final locals.
        SwitchButton[] kept = new SwitchButton[1];
        // Each poll builds a new screen without an intent and waits for its types, so it shows the
        // server's state; polling ends once 待办提醒 reads back as muted.
        waitFor("muted on the server, seen by the screen opened again", () -> {
            NotificationSettingActivity again = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
            RecyclerView againTypes = again.findViewById(R.id.rv_msg_type);
            waitFor("types again", () -> find(againTypes, "待办提醒") != null);
            kept[0] = MainTabs.row(againTypes, "待办提醒").findViewById(R.id.tb_msg_nodisturb);
            return kept[0].isChecked();
        });
        // The kept switch unmutes the type again, and advance lets that call finish.
        kept[0].performClick();
        advance(500);
    }

    /**
     * The caller display is added through the app's WindowManager, so the list of views that its
     * Robolectric shadow records counts the overlays shown.
     */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Sets the shadow call state, sends the phone-state broadcast with an incoming number, then
     * advances 100 ms so the receiver's work runs.
     */
    private static void phone(int state) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("incoming_number", "13800000004"));
        advance(100);
    }

    @Test
    public void callerIdNeedsASyncFirstThenShowsWhoIsCalling() throws Exception {
        ComingCallSettingActivity activity = Robolectric.buildActivity(ComingCallSettingActivity.class,
                fromSettings(R.string.coming_call_title)).setup().get();
        SwitchButton on = activity.findViewById(R.id.tb);
        // Before any organization sync, tapping tb_btn only shows the sync toast and leaves the
        // switch tb off.
        activity.findViewById(R.id.tb_btn).performClick();
        advance(100);
        assertEquals("请先同步组织架构", ShadowToast.getTextOfLatestToast());
        assertFalse(on.isChecked());

        // rl_syn_org asks for confirmation before syncing, and tv_syn_time gets text once the sync
        // completes.
        activity.findViewById(R.id.rl_syn_org).performClick();
        MainTabs.confirm();
        waitFor("synced", () -> ((TextView) activity.findViewById(R.id.tv_syn_time)).length() > 0);
        // Overlay permission is granted before the second tap so that the switch can turn on.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.tb_btn).performClick();
        advance(100);
        assertTrue(on.isChecked());
        // Turning it on stores 1 under the user's coming-call key.
        assertEquals("1", AppConfig.getConfigValue(UserContext.getComingCallKey()));

        int before = overlays().size();
        phone(TelephonyManager.CALL_STATE_RINGING);
        // Ringing adds one overlay, a TextView whose text starts with the caller's name and a
        // newline, found through the synced organization.
        waitFor("caller shown", () -> overlays().size() == before + 1);
        TextView caller = (TextView) overlays().get(overlays().size() - 1);
        assertTrue(caller.getText().toString().startsWith("赵六\n"));
        // Going idle removes the overlay, bringing the count back to what it was before the call.
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(before, overlays().size());
    }
}
