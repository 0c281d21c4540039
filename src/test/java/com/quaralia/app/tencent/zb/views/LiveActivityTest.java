/*
 * Robolectric tests of the live room screen, opened directly with host and room extras after setup
 * logs the test user in to the live SDK. With permissions granted in advance, one test checks that
 * the room is joined as LiveGuest with the first video view visible, that the two mic buttons
 * switch the role between FSD and LiveGuest, and that destroying the screen restores the message
 * dispatcher's observer count. The other checks that without granted permissions the room is only
 * joined once the permission request is answered.
 */
package com.quaralia.app.tencent.zb.views;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WAKE_LOCK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.app.tencent.zb.live.LiveMessageDispatcher;
import com.quaralia.app.tencent.zb.live.LiveSession;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The live room screen: nothing in the app starts it (README, Not reached), so the test opens it the
 * way its extras say, for a user logged in to the live service as the voice Q&A page logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private Application app;

    @Before
    public void logIntoTheLiveService() {
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Logging out first clears any login an earlier test left, before the SDK is set up and
        // logged in again.
        ILiveLoginManager.getInstance().iLiveLogout(null);
        ILiveSDK.getInstance().initSdk(app, 1400131377, 36301);
        // Any login error is turned into an AssertionError; success needs no action.
        ILiveLoginManager.getInstance().iLiveLogin("u-0001", "sig-u-0001", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
    }

    @Test
    public void entersTheRoomShowsTheVideoAndTakesAndLeavesTheMic() {
        // Granting up front lets the screen enter the room during setup instead of requesting
        // permissions.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WAKE_LOCK, MODIFY_AUDIO_SETTINGS);
        // The count is taken before the screen exists, so the end of the test can check that the
        // screen removed what it added.
        int observers = LiveMessageDispatcher.getInstance().countObservers();
        Intent intent = new Intent(app, LiveActivity.class).putExtra("userid", "host01").putExtra("roomid", "20261213");
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        LiveActivity activity = screen.get();

        assertEquals(20261213, ILiveRoomManager.getInstance().getRoomId());
        assertEquals("host01", LiveSession.getHostId());
        AVRootView video = activity.findViewById(R.id.av_root_view);
        // The AVRootView's view at index 0 must be visible once the room is entered.
        assertEquals(View.VISIBLE, video.getViewByIndex(0).getVisibility());
        assertEquals("LiveGuest", ILiveRoomManager.getInstance().getCurrentRole());

        // bt_xiamai switches the role to FSD at once; the looper is idled before the next click so
        // work the switch posted has run.
        activity.findViewById(R.id.bt_xiamai).performClick();
        assertEquals("FSD", ILiveRoomManager.getInstance().getCurrentRole());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bt_shangma).performClick();
        assertEquals("LiveGuest", ILiveRoomManager.getInstance().getCurrentRole());

        // The full teardown must unregister the screen from the dispatcher.
        screen.pause().stop().destroy();
        assertEquals("no room messages after the screen is gone", observers,
                LiveMessageDispatcher.getInstance().countObservers());
    }

    @Test
    public void firstLaunchEntersTheRoomOnlyOnceThePermissionsAreAnswered() {
        Intent intent = new Intent(app, LiveActivity.class).putExtra("userid", "host01").putExtra("roomid", "20261213");
        // With nothing granted, setup ends with a permission request pending and the room id still
        // 0.
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        assertEquals(0, ILiveRoomManager.getInstance().getRoomId());

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.length];
        // The shadow grant makes later permission checks agree with the results passed to the
        // callback.
        shadowOf(app).grantPermissions(asked);
        // The request code comes from the recorded request, so it matches the one the activity
        // used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        assertEquals(20261213, ILiveRoomManager.getInstance().getRoomId());
    }
}
