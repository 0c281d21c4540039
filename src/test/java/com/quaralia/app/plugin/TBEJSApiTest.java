/*
 * Robolectric tests drive the tbejsapi bridge of the EJS web container. Before each test, openPage
 * loads a platform page in EJSWebLoader, and H5Page then issues each bridge call as the page's
 * script would and reads back the JSON answer posted to that call's port. Each test checks both
 * the answer's code and the effect on app state: the login session and config store, per-user
 * favourites, the live player and live room managers, the WeChat pay callback, and an intent
 * handed to another package. nextStartedOf skips started intents until it reaches the one for a
 * given activity class.
 */
package com.quaralia.app.plugin;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.app.R;
import com.quaralia.app.tencent.zb.live.LiveSession;
import com.quaralia.app.tencent.zb.views.LivePlayer;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.mobileframenew.tb.wxapi.WXPayEntryActivity;
import com.quaralia.zb.view.InitActivity;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in the EJS container calls the tbejsapi bridge and gets the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TBEJSApiTest {

    /**
     * Set anew before each test: the application, the platform base URL from resources, and the
     * page that bridge calls go through.
     */
    private Application app;
    private String platform;
    private H5Page page;

    @Before
    public void openPage() {
        // The return value is unused; the call is made before the page is built, so the server is
        // in place when the page loads.
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        platform = app.getString(R.string.platform_url);
        // The EJSBean under the "bean" extra carries the page URL the container loads.
        Intent intent = new Intent(app, EJSWebLoader.class).putExtra("bean", new EJSBean(platform + "www/notice.html"));
        // H5Page wraps the container's fragment field; setup drives the activity to resumed, so
        // the page exists before any call.
        page = H5Page.of(Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get().fragment);
    }

    /**
     * Login state lives in the util.common AppConfig singleton, while settings such as usertype
     * live in core.config AppConfig, so the fully qualified name keeps the two apart.
     */
    private static com.quaralia.core.util.common.AppConfig session() {
        return com.quaralia.core.util.common.AppConfig.getInstance();
    }

    /** Calls tbejsapi.method(params) as the page does and waits for the page's answer. */
    private JSONObject call(String method, String params) throws Exception {
        // page.call returns the port the answer is posted to. The one-element array lets the
        // lambda hand the non-null answer out, and waitUntil keeps checking until that answer
        // exists.
        String port = page.call("tbejsapi", method, params);
        final JSONObject[] answer = new JSONObject[1];
        waitUntil("answer to " + method, () -> (answer[0] = page.answer(port)) != null);
        return answer[0];
    }

    private static Intent nextStartedOf(String className) {
        Intent next = nextStarted();
        // Returns null when the started intents run out before a match; getComponent is read
        // unchecked, so every intent passed over here must name an explicit component.
        while (next != null && !className.equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        return next;
    }

    public static class HomeRefresh {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent2 event) {
            types.add(event.type);
        }
    }

    @Test
    public void pageLogsInKeepsTheUserRefreshesAndLogsOut() throws Exception {
        // getToken with a login id and password answers code 1 and leaves the session logged in
        // with a non-empty token.
        assertEquals(1, call("getToken", "{\"loginId\":\"zhangsan\",\"pwd\":\"Zs@123456\"}").getInt("code"));
        assertTrue(session().isLogin());
        String token = session().getToken();
        assertFalse(TextUtils.isEmpty(token));

        // userInfo is itself a JSON string nested inside the params, hence the doubly escaped
        // quotes.
        assertEquals(1, call("saveUserInfo", "{\"userInfo\":\"{\\\"loginid\\\":\\\"zhangsan\\\",\\\"userguid\\\":\\\"u-0001\\\"}\"}").getInt("code"));
        assertEquals("u-0001", session().getUserInfo().optString("userguid"));

        // With isAutoLogOut "0", the refresh keeps the session and replaces the token, which must
        // differ from the one saved above.
        assertEquals(1, call("refreshToken", "{\"isAutoLogOut\":\"0\"}").getInt("code"));
        assertFalse(token.equals(session().getToken()));

        // No answer is awaited here, and the value is read back at once, so the bridge must store
        // it before call returns.
        page.call("tbejsapi", "setFrmConfig", "{\"key\":\"tb-login-url\",\"value\":\"" + platform + "www/todo.html\"}");
        assertEquals(platform + "www/todo.html", AppConfig.getConfigValue("tb-login-url"));

        // The subscriber is registered only around the refresh call and removed in finally, so a
        // failed assertion cannot leave it on the default bus for later tests.
        HomeRefresh home = new HomeRefresh();
        EventBus.getDefault().register(home);
        try {
            // The refresh reaches subscribers as a MessageEvent2 of type 666.
            assertEquals(1, call("refushHomepage", "{}").getInt("code"));
            assertTrue(home.types.contains(666));
        } finally {
            EventBus.getDefault().unregister(home);
        }

        // Logging out resets usertype to "0", empties the token and starts the launch screen,
        // which is found among the started intents by class name.
        assertEquals(1, call("loginOut", "{}").getInt("code"));
        assertEquals("0", AppConfig.getConfigValue("usertype"));
        assertFalse(session().isLogin());
        assertEquals("", session().getToken());
        assertNotNull("back to the launch screen", nextStartedOf(InitActivity.class.getName()));
    }

    @Test
    public void loginWithoutPasswordIsRefusedToThePage() throws Exception {
        // Without pwd the bridge refuses with code 0 and the message checked below, and no login
        // takes place.
        JSONObject answer = call("getToken", "{\"loginId\":\"zhangsan\"}");
        assertEquals(0, answer.getInt("code"));
        assertEquals("参数错误", answer.getString("msg"));
        assertFalse(session().isLogin());
    }

    @Test
    public void favouritesAreAddedListedAndRemovedPerUser() throws Exception {
        // Favourites are keyed to the userguid in the stored user info, so replacing that info
        // changes whose list the calls see.
        session().setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\"}");
        // The first entry carries every field and the second only type, id and title; both are
        // accepted.
        assertEquals(1, call("saveCollections", "{\"type\":\"notice\",\"msgGuid\":\"m1\",\"title\":\"停电通知\","
                + "\"dateTime\":\"2026-12-01\",\"publisher\":\"p1\",\"forward\":\"0\",\"remark\":\"\",\"flag\":\"1\"}").getInt("code"));
        assertEquals(1, call("saveCollections", "{\"type\":\"notice\",\"msgGuid\":\"m2\",\"title\":\"招标公告\"}").getInt("code"));

        assertEquals(1, call("isCollection", "{\"msgGuid\":\"m1\"}").getJSONObject("result").getInt("isCollection"));
        JSONArray all = call("getCollections", "{}").getJSONObject("result").getJSONArray("collectionInfo");
        assertEquals(2, all.length());
        // The listing's order is not relied on; the entry is picked by msgGuid.
        JSONObject first = all.getJSONObject(0).getString("msgGuid").equals("m1") ? all.getJSONObject(0) : all.getJSONObject(1);
        assertEquals("停电通知", first.getString("title"));
        assertEquals("u-0001", first.getString("userGuid"));
        assertFalse(TextUtils.isEmpty(first.getString("collectionTime")));
        // pageIndex counts from 1: with two entries and pageSize 1, page 2 holds exactly one
        // entry.
        assertEquals(1, call("getCollections", "{\"pageSize\":1,\"pageIndex\":2}")
                .getJSONObject("result").getJSONArray("collectionInfo").length());

        assertEquals(1, call("delCollection", "{\"msgGuid\":\"m1\"}").getInt("code"));
        assertEquals(0, call("isCollection", "{\"msgGuid\":\"m1\"}").getJSONObject("result").getInt("isCollection"));
        // Deleting an id that is already gone answers code 0 with a failure message instead of
        // succeeding again.
        JSONObject again = call("delCollection", "{\"msgGuid\":\"m1\"}");
        assertEquals(0, again.getInt("code"));
        assertEquals("操作失败", again.getString("msg"));

        // Another user sees none of the first user's favourites, and clearing that user's empty
        // list reports code 0.
        session().setUserInfo("{\"loginid\":\"lisi\",\"userguid\":\"u-0002\"}");
        assertEquals(0, call("getCollections", "{}").getJSONObject("result").getJSONArray("collectionInfo").length());
        assertEquals(0, call("delAllCollections", "{}").getInt("code"));

        session().setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\"}");
        // Back as the first user, clearing all succeeds and the list comes back empty.
        assertEquals(1, call("delAllCollections", "{}").getInt("code"));
        assertEquals(0, call("getCollections", "{}").getJSONObject("result").getJSONArray("collectionInfo").length());
    }

    @Test
    public void liveStreamPlaysInThePlayer() throws Exception {
        String url = platform + "www/live/stream.m3u8";
        // The bridge starts LivePlayer with the stream URL as its "url" extra.
        assertEquals(1, call("gotoLiveActivity", "{\"url\":\"" + url + "\"}").getInt("code"));
        Intent intent = nextStartedOf(LivePlayer.class.getName());
        assertEquals(url, intent.getStringExtra("url"));

        // ShadowMediaPlayer only prepares data sources it has been told about; this registers the
        // URL with a 60000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 10));
        final List<MediaPlayer> players = new ArrayList<>();
        // The create listener captures each MediaPlayer the activity makes, so the test can check
        // there is exactly one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildActivity(LivePlayer.class, intent).setup();
        // Running 50 ms of the main looper covers the 10 ms preparation delay, after which the
        // player must be in the STARTED state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    @Test
    public void voiceQuestionEntersAsGuestRaisedToVoiceAndQuits() throws Exception {
        // voiceQuestion with all four fields joins room 20261213 as LiveGuest with host01 as host;
        // the roomid string ends up as the int room id.
        JSONObject enter = call("voiceQuestion", "{\"userid\":\"u-0001\",\"zcruserid\":\"host01\",\"roomid\":\"20261213\",\"usersig\":\"sig-u-0001\"}");
        assertEquals(1, enter.getInt("code"));
        assertEquals(20261213, ILiveRoomManager.getInstance().getRoomId());
        assertEquals("host01", LiveSession.getHostId());
        assertEquals("LiveGuest", ILiveRoomManager.getInstance().getCurrentRole());

        // Quitting resets the room id to 0 at once, but the logout from the live service completes
        // later, hence the wait; a second quit with no room answers code 0.
        assertEquals(1, call("voiceQuestionOut", "{}").getInt("code"));
        assertEquals(0, ILiveRoomManager.getInstance().getRoomId());
        waitUntil("logged out of the live service", () -> ILiveLoginManager.getInstance().getMyUserId() == null);
        assertEquals(0, call("voiceQuestionOut", "{}").getInt("code"));

        // Without usersig the call is refused and no room is joined.
        JSONObject noSig = call("voiceQuestion", "{\"userid\":\"u-0001\",\"zcruserid\":\"host01\",\"roomid\":\"20261213\"}");
        assertEquals(0, noSig.getInt("code"));
        assertEquals(0, ILiveRoomManager.getInstance().getRoomId());

        // voiceQuestion1 takes only the user id and sig; its answer is not awaited, and the result
        // is read from the room manager and from the dialog it shows.
        page.call("tbejsapi", "voiceQuestion1", "{\"userid\":\"u-0001\",\"usersig\":\"sig-u-0001\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1547100263, ILiveRoomManager.getInstance().getRoomId());
        assertEquals("LiveGuest", ILiveRoomManager.getInstance().getCurrentRole());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("加入房间成功", message.getText().toString());
    }

    @Test
    public void weChatPayResultReachesThePage() throws Exception {
        // startWXPay stores the appid under WX_PAY_APP_ID and parks the page's callback in
        // WXPayEntryActivity.pendingCallback; until a pay result arrives the page has no answer.
        String port = page.call("tbejsapi", "startWXPay", "{\"appid\":\"wx0123456789abcdef\",\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx201410272009395522657a690389285100\",\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\","
                + "\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");
        waitUntil("pay request sent", () -> WXPayEntryActivity.pendingCallback != null);
        assertEquals("wx0123456789abcdef", AppConfig.getConfigValue("WX_PAY_APP_ID"));
        assertNull("nothing paid yet", page.answer(port));

        // WeChat answers through the OpenSDK: the user left the pay sheet.
        PayResp resp = new PayResp();
        // This errCode reaches the page unchanged in result.errCode, while the answer's own code
        // is 0.
        resp.errCode = -2;
        resp.prepayId = "wx201410272009395522657a690389285100";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle is built as a WeChat response: the PayResp fields plus the OpenSDK message
        // token.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx0123456789abcdef";
        // send starts the named activity; building it from that started intent handles the
        // response, which answers the page and clears pendingCallback.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStartedOf(WXPayEntryActivity.class.getName())).setup();

        JSONObject answer = page.answer(port);
        assertEquals(0, answer.getInt("code"));
        assertEquals(-2, answer.getJSONObject("result").getInt("errCode"));
        assertNull(WXPayEntryActivity.pendingCallback);
    }

    @Test
    public void weChatPayResultSentToTheAppPackageReachesThePage() throws Exception {
        // A minimal request is enough to park the callback.
        String port = page.call("tbejsapi", "startWXPay", "{\"appid\":\"wx0123456789abcdef\",\"prepayid\":\"wx2014\"}");
        waitUntil("pay request sent", () -> WXPayEntryActivity.pendingCallback != null);

        // The OpenSDK addresses a pay result to <app package>.wxapi.WXPayEntryActivity; the system resolves that name.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target name sits under the app package rather than the entry activity's own package.
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx0123456789abcdef";
        MMessageActV2.send(app, args);
        Intent sent = nextStartedOf(args.targetClassName);
        // targetActivity of the resolved ActivityInfo is the class this name stands for, and that
        // class is the one built; errCode 0 yields answer code 1.
        ActivityInfo resolved = app.getPackageManager().getActivityInfo(sent.getComponent(), 0);
        Robolectric.buildActivity(Class.forName(resolved.targetActivity).asSubclass(Activity.class), sent).setup();

        assertEquals(1, page.answer(port).getInt("code"));
    }

    @Test
    public void mobileShieldAppIsHandedTheJob() throws Exception {
        // No answer is awaited; the hand-off is an intent for InitActivity in the mshield package,
        // carrying mobile, pageno and params as string extras.
        page.call("tbejsapi", "openMobileshield", "{\"mobile\":\"13800000000\",\"pageno\":\"3\",\"params\":\"certguid=c-01\"}");
        Intent handOff = nextStartedOf("com.quaralia.app.view.InitActivity");
        assertNotNull(handOff);
        assertEquals("com.quaralia.mobileframenew.mshield", handOff.getComponent().getPackageName());
        assertEquals("13800000000", handOff.getStringExtra("mobile"));
        assertEquals("3", handOff.getStringExtra("pageno"));
        assertEquals("certguid=c-01", handOff.getStringExtra("params"));
    }
}
