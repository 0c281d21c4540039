package com.quaralia.zb.restapi;

import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stub.MqttBroker;
import com.quaralia.zb.service.MqttService;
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

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ZTBEJSApiTest {
    private static final String MQTT = "{\"itemguid\":\"BD-2026-001\",\"uri\":\"tcp://127.0.0.1:" + AppTestSupport.BROKER_PORT
            + "\",\"username\":\"" + MqttBroker.USERNAME + "\",\"pwd\":\"" + MqttBroker.PASSWORD + "\"}";

    private MqttClient publisher;
    private ServiceController<MqttService> service;

    @Before
    public void startServers() throws Exception {
        AppTestSupport.server();
        AppTestSupport.broker();
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);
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
        publisher.disconnect();
        publisher.close();
    }

    private static EJSWebLoader open(String page) {
        EJSBean bean = new EJSBean(AppTestSupport.server().baseUrl() + "www/" + page);
        return Robolectric.buildActivity(EJSWebLoader.class, new Intent().putExtra("bean", bean)).setup().get();
    }

    /** Publishes on the bid's topic until the page has the message (the app subscribes once connected). */
    private JSONObject publishUntilAnswered(H5Page page, String port, String text) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        waitUntil("message on the page", () -> {
            publisher.publish("bidopeningapp_BD-2026-001", text.getBytes(StandardCharsets.UTF_8), 1, false);
            Thread.sleep(100);
            answer[0] = page.answer(port);
            return answer[0] != null;
        });
        return answer[0];
    }

    @Test
    public void bidOpeningPageFollowsItsTopicUntilStopped() throws Exception {
        H5Page hall = H5Page.of(open("bidopening.html").fragment);
        assertEquals(1, hall.answer(hall.call("ztbejsapi", "startMqttService", MQTT)).getInt("code"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1);

        String live = AppTestSupport.server().baseUrl() + "www/bidopening-live.html?itemguid=BD-2026-001";
        assertEquals(1, hall.answer(hall.call("ztbejsapi", "startMQEJSWebLoader", "{\"url\":\"" + live + "\"}")).getInt("code"));
        Intent next = AppTestSupport.nextStarted();
        assertEquals(ZTBMQEJSWebLoader.class.getName(), next.getComponent().getClassName());
        ZTBMQEJSWebLoader loader = Robolectric.buildActivity(ZTBMQEJSWebLoader.class, next).setup().get();
        H5Page page = H5Page.of(loader.fragment);
        assertEquals(live, page.url());
        String port = page.call("event", "registerEvent", "{\"key\":\"OnMqttMessage\"}");

        JSONObject answer = publishUntilAnswered(page, port, "第一标段开标");
        assertEquals(1, answer.getInt("code"));
        assertEquals("bidopeningapp_BD-2026-001", answer.getJSONObject("result").getString("topic"));
        assertEquals("第一标段开标", answer.getJSONObject("result").getString("message"));

        String stop = page.call("ztbejsapi", "stopMqttService", "{}");
        assertEquals(1, page.answer(stop).getInt("code"));
        assertEquals(MqttService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        publisher.publish("bidopeningapp_BD-2026-001", "第二标段开标".getBytes(StandardCharsets.UTF_8), 1, false);
        Thread.sleep(300);
        assertNull(page.answer(port));
    }

    @Test
    public void startWithoutAPasswordIsRefused() throws Exception {
        H5Page hall = H5Page.of(open("bidopening.html").fragment);
        JSONObject answer = hall.answer(hall.call("ztbejsapi", "startMqttService", MQTT.replace(MqttBroker.PASSWORD, "")));
        assertEquals(0, answer.getInt("code"));
        assertEquals("参数错误", answer.getString("msg"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
