/*
 * Exercises the ztbejsapi bridge from H5 pages under Robolectric, against a local HTTP server and
 * MQTT broker that each test brings up before connecting its own publisher. A bridge call returns
 * a port, and H5Page.answer on that port gives the JSON result, whose code is 1 on success and 0
 * on refusal. The MQTT tests follow a fixed order: startMqttService, then build MqttService from
 * the captured start intent, then startMQEJSWebLoader, then register OnMqttMessage on the live
 * page, then publish from the Paho client until the page reports the message. The remaining tests
 * cover card height, opening the settings and feedback screens, and clearing caches and cookies.
 */
package com.quaralia.zb.restapi;

import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stub.MqttBroker;
import com.quaralia.zb.service.MqttService;
import com.quaralia.zb.view.FeedbackActivity;
import com.quaralia.zb.view.MainActivity;
import com.quaralia.zb.view.NotificationSettingActivity;
import com.quaralia.zb.view.ZTBMQEJSWebLoader;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ZTBEJSApiTest {
    /**
     * Argument for startMqttService: two bid ids joined by a semicolon, the broker URI on the
     * loopback test port, and the broker credentials. Tests build variants with String.replace, so
     * the id pair and the password must stay literal substrings of this text.
     */
    private static final String MQTT = "{\"itemguid\":\"BD-2026-001;BD-2026-002\",\"uri\":\"tcp://127.0.0.1:" + AppTestSupport.BROKER_PORT
            + "\",\"username\":\"" + MqttBroker.USERNAME + "\",\"pwd\":\"" + MqttBroker.PASSWORD + "\"}";

    /**
     * Separate Paho client that publishes on bid topics; it is connected in startServers and
     * closed in stop.
     */
    private MqttClient publisher;
    /**
     * Set only by tests that start MqttService. stop destroys it so a running service does not
     * carry into the next test, and a test that destroys it itself sets it to null to avoid a
     * second destroy.
     */
    private ServiceController<MqttService> service;

    @Before
    public void startServers() throws Exception {
        AppTestSupport.server();
        AppTestSupport.broker();
        // MemoryPersistence keeps the in-flight QoS 1 state in memory only, so nothing is written
        // to disk between tests.
        publisher = new MqttClient("tcp://127.0.0.1:" + AppTestSupport.BROKER_PORT, "bid-host", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(MqttBroker.USERNAME);
        options.setPassword(MqttBroker.PASSWORD.toCharArray());
        publisher.connect(options);
    }

    @After
    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // Paho allows close only once the client is disconnected, so this order matters.
        publisher.disconnect();
        publisher.close();
    }

    private static EJSWebLoader open(String page) {
        return H5Page.loader("www/" + page);
    }

    /** Publishes on the bid's topic until the page has the message (the app subscribes once connected). */
    private JSONObject publishUntilAnswered(H5Page page, String port, String topic, String text) throws Exception {
        // A one-element array lets the lambda pass the last answer out, since a captured local
        // must be effectively final.
        JSONObject[] answer = new JSONObject[1];
        waitUntil("message on the page", () -> {
            // Published again on every poll because a message sent before the subscription exists
            // never reaches the page; retained is false so no copy lingers on the broker for a
            // later subscriber.
            publisher.publish(topic, text.getBytes(StandardCharsets.UTF_8), 1, false);
            Thread.sleep(100);
            answer[0] = page.answer(port);
            // Matching on the text, not only on a non-null answer, stops an older answer on the
            // same port (the first bid's message while waiting for the second) from ending the
            // wait.
            return answer[0] != null && text.equals(answer[0].getJSONObject("result").getString("message"));
        });
        return answer[0];
    }

    @Test
    public void bidOpeningPageFollowsItsTopicUntilStopped() throws Exception {
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);
        H5Page hall = H5Page.of(open("bidopening.html").fragment);
        // The call answers code 1 and only queues a service start; Robolectric does not run
        // services on its own, so the next lines build MqttService from that intent and drive
        // create and startCommand by hand.
        assertEquals(1, hall.answer(hall.call("ztbejsapi", "startMqttService", MQTT)).getInt("code"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1);

        String live = AppTestSupport.server().baseUrl() + "www/bidopening-live.html?itemguid=BD-2026-001";
        assertEquals(1, hall.answer(hall.call("ztbejsapi", "startMQEJSWebLoader", "{\"url\":\"" + live + "\"}")).getInt("code"));
        Intent next = AppTestSupport.nextStarted();
        // startMQEJSWebLoader opens ZTBMQEJSWebLoader, not the plain loader, and the built
        // activity must load the given URL unchanged.
        assertEquals(ZTBMQEJSWebLoader.class.getName(), next.getComponent().getClassName());
        ZTBMQEJSWebLoader loader = Robolectric.buildActivity(ZTBMQEJSWebLoader.class, next).setup().get();
        H5Page page = H5Page.of(loader.fragment);
        assertEquals(live, page.url());
        // The returned port is where each MQTT message later shows up as an answer.
        String port = page.call("event", "registerEvent", "{\"key\":\"OnMqttMessage\"}");

        // The topic is "bidopeningapp_" followed by the bid id.
        JSONObject answer = publishUntilAnswered(page, port, "bidopeningapp_BD-2026-001", "第一标段开标");
        assertEquals(1, answer.getInt("code"));
        assertEquals("bidopeningapp_BD-2026-001", answer.getJSONObject("result").getString("topic"));
        String deviceId = DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // The app's broker client id is the first bid id, an underscore and the device id.
        assertTrue(AppTestSupport.broker().clientIds().contains("BD-2026-001_" + deviceId));
        // The second id of the semicolon list gets its own topic followed as well.
        answer = publishUntilAnswered(page, port, "bidopeningapp_BD-2026-002", "第二标段开标");
        assertEquals("bidopeningapp_BD-2026-002", answer.getJSONObject("result").getString("topic"));

        // Logged out, messages are dropped.
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(false);
        // Published once with a fixed wait instead of polling, since the check is for absence: the
        // last answer must still be the second bid's message.
        publisher.publish("bidopeningapp_BD-2026-001", "退出后的消息".getBytes(StandardCharsets.UTF_8), 1, false);
        Thread.sleep(500);
        assertEquals("第二标段开标", page.answer(port).getJSONObject("result").getString("message"));
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);

        String stop = page.call("ztbejsapi", "stopMqttService", "{}");
        assertEquals(1, page.answer(stop).getInt("code"));
        assertEquals(MqttService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so the test destroys the service itself and
        // clears the field so stop does not destroy it again.
        service.destroy();
        service = null;
        // The broker dropping the app's client shows the service disconnected; a message published
        // afterwards must leave no answer on the port.
        waitUntil("client gone", () -> !AppTestSupport.broker().clientIds().contains("BD-2026-001_" + deviceId));
        publisher.publish("bidopeningapp_BD-2026-001", "第三标段开标".getBytes(StandardCharsets.UTF_8), 1, false);
        Thread.sleep(300);
        assertNull(page.answer(port));
    }

    @Test
    public void singleBidWithTrailingSeparatorFollowsItsTopic() throws Exception {
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);
        H5Page hall = H5Page.of(open("bidopening.html").fragment);
        // Replacing the id pair with one id and a trailing semicolon checks that the empty item
        // after the separator does not keep the single bid from being followed.
        assertEquals(1, hall.answer(hall.call("ztbejsapi", "startMqttService", MQTT.replace("BD-2026-001;BD-2026-002", "BD-2026-001;"))).getInt("code"));
        // Same service construction as in the first test: the captured start intent is driven
        // through create and startCommand.
        service = Robolectric.buildService(MqttService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        String live = AppTestSupport.server().baseUrl() + "www/bidopening-live.html?itemguid=BD-2026-001";
        hall.call("ztbejsapi", "startMQEJSWebLoader", "{\"url\":\"" + live + "\"}");
        H5Page page = H5Page.of(Robolectric.buildActivity(ZTBMQEJSWebLoader.class, AppTestSupport.nextStarted()).setup().get().fragment);
        String port = page.call("event", "registerEvent", "{\"key\":\"OnMqttMessage\"}");

        JSONObject answer = publishUntilAnswered(page, port, "bidopeningapp_BD-2026-001", "第一标段开标");
        assertEquals("bidopeningapp_BD-2026-001", answer.getJSONObject("result").getString("topic"));
    }

    @Test
    public void startWithoutAPasswordIsRefused() throws Exception {
        H5Page hall = H5Page.of(open("bidopening.html").fragment);
        // The password is emptied by replace, so the call answers code 0 with the parameter-error
        // message.
        JSONObject answer = hall.answer(hall.call("ztbejsapi", "startMqttService", MQTT.replace(MqttBroker.PASSWORD, "")));
        assertEquals(0, answer.getInt("code"));
        assertEquals("参数错误", answer.getString("msg"));
        // A refused call must not queue any service start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Finds the Home card whose page URL ends with the given path. The exact class check skips
     * EJSFragment subclasses that instanceof alone would accept, and null while the card is not
     * added yet lets waitUntil poll on it.
     */
    private static EJSFragment card(MainActivity main, String page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EJSFragment && fragment.getClass() == EJSFragment.class
                    && ((EJSFragment) fragment).getEJSBean().pageUrl.endsWith(page)) {
                return (EJSFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void homeCardSizesItselfToItsPage() throws Exception {
        MainActivity main = H5Page.mainAfterLogin();
        waitUntil("notice card on Home", () -> card(main, "/www/card-notice.html") != null);
        EJSFragment notice = card(main, "/www/card-notice.html");
        H5Page page = H5Page.of(notice);
        EJSCardView cardView = (EJSCardView) notice.getCardView();

        // A height of "100" sets the content frame and the web view to 100 dp in pixels plus 10;
        // at a density of 1.0 that is 110.
        assertEquals(1, page.answer(page.call("ztbejsapi", "setCardHeigh", "{\"height\":\"100\"}")).getInt("code"));
        int expected = DensityUtil.dp2px(main, 100) + 10;
        assertEquals(expected, cardView.flContent.getLayoutParams().height);
        assertEquals(expected, notice.getEjsWebView().getLayoutParams().height);

        // With no height the call still answers 1, and the scroll container's height becomes 1.
        assertEquals(1, page.answer(page.call("ztbejsapi", "setCardHeigh", "{}")).getInt("code"));
        assertEquals(1, cardView.svContent.getLayoutParams().height);
    }

    @Test
    public void pageOpensNotificationSettingsAndFeedback() throws Exception {
        H5Page page = H5Page.of(open("todo.html").fragment);
        // Each call is checked by the next started intent naming the expected activity.
        page.call("ztbejsapi", "goNotificationSettingActivity", "{}");
        assertEquals(NotificationSettingActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        page.call("ztbejsapi", "goFeedbackActivity", "{}");
        assertEquals(FeedbackActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void cacheIsClearedOnlyAfterConfirming() throws Exception {
        EJSWebLoader loader = open("todo.html");
        H5Page page = H5Page.of(loader.fragment);
        // One file in the loader's cache dir and one at its database path give the clearing
        // something to delete.
        File cached = new File(loader.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        File webDb = loader.getDatabasePath("webview.db");
        // The databases folder may not exist yet, and createNewFile fails without its parent.
        webDb.getParentFile().mkdirs();
        assertTrue(webDb.createNewFile());

        // clearCache only shows a confirmation; the cached file must survive until the positive
        // button is pressed.
        page.call("ztbejsapi", "clearCache", "{}");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cached.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // advance(10) lets the work posted by the click run before the files are checked.
        AppTestSupport.advance(10);
        assertFalse(cached.exists());
        assertFalse(webDb.exists());
        // A second dialog then reports that the cache was cleared.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("缓存已清除", message.getText().toString());

        // clearWebViewCache deletes at once, with no confirmation.
        assertTrue(webDb.createNewFile());
        page.call("ztbejsapi", "clearWebViewCache", "{}");
        assertFalse(webDb.exists());
    }

    @Test
    public void webViewCacheFolderAndCookiesAreCleared() throws Exception {
        EJSWebLoader loader = open("todo.html");
        H5Page page = H5Page.of(loader.fragment);
        File webviewCache = new File(loader.getCacheDir(), "webviewCache");
        // The folder holds a subfolder, so removing it needs a recursive delete.
        assertTrue(new File(webviewCache, "data_1").mkdirs());
        String site = AppTestSupport.server().baseUrl();
        // A cookie for the test server's site; clearWebViewCache must remove it along with the
        // folder.
        CookieManager.getInstance().setCookie(site, "sid=s-01");

        assertEquals(1, page.answer(page.call("ztbejsapi", "clearWebViewCache", "{}")).getInt("code"));
        assertFalse(webviewCache.exists());
        assertNull(CookieManager.getInstance().getCookie(site));
    }
}
