/*
 * Runs an Android started service that keeps an MQTT connection subscribed to per-item topics and
 * relays arriving messages onto EventBus. startMqttService packs item GUIDs, the server URI and
 * credentials into an Intent. When no connected client exists, onStartCommand builds an MqttConfig
 * from that Intent with getConfig and connects an MqttShellClient, with this service as its
 * listener. onMessage posts each message as a MessageEvent2 only while the network is up and the
 * user is logged in. onDestroy, triggered by stopMqttService, disconnects or closes the client.
 */
package com.quaralia.zb.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.mqttshell.MqttShellClient;
import com.quaralia.mqttshell.MqttActionToken;
import com.quaralia.mqttshell.MqttClientService;
import com.quaralia.mqttshell.MqttConfig;
import com.quaralia.mqttshell.MqttEventListener;
import com.quaralia.mqttshell.TopicSubscription;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * Mqtt service.
 */
public class MqttService extends Service implements MqttEventListener {

    /**
     * Created in onStartCommand. It stays null until a start with valid extras, and is set back to
     * null in onDestroy.
     */
    MqttClientService epointMqttClientService;
    MqttConfig config;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A connected client is disconnected, otherwise it is closed. Exceptions are printed and
        // swallowed, and when one is thrown the reference is not cleared.
        try {
            if (epointMqttClientService.isConnected()) {
                epointMqttClientService.disconnect();
            } else {
                epointMqttClientService.close();
            }
            epointMqttClientService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 基于连接判断，判断是否需要重连。
        if (epointMqttClientService == null || !epointMqttClientService.isConnected()) {
            try {
                config = getConfig(intent);
                if (config != null) {
                    epointMqttClientService = new MqttShellClient(config, this);
                    epointMqttClientService.connect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // With START_STICKY the system may restart a killed service with a null Intent. getConfig
        // then returns null and no client is created.
        return START_STICKY;
    }

    @Override
    public void onMessage(String topic, MqttMessage message) {
        // Messages are dropped when the network type is -1 or the user is not logged in.
        if (checkConnect()) {
            try {
                Map<String, Object> data = new HashMap();
                data.put("topic", topic);
                data.put("message", message.toString());
                // The map holds the topic and the payload as text. Subscribers tell this event
                // apart by the code 4099.
                MessageEvent2 mess = new MessageEvent2(4099, data);
                EventBus.getDefault().post(mess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This callback and the ones below are empty, so lost connections and failures are not handled
     * here. A new connection is tried only on the next onStartCommand.
     */
    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void onPublishFailure(MqttActionToken actionToken) {

    }

    @Override
    public void onConnectFailure(Throwable cause) {
    }

    @Override
    public void disconnectSuccess() {

    }

    @Override
    public void disconnectFailure() {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void subcribeSuccess() {

    }

    @Override
    public void subcribeFailure() {

    }

    @Override
    public void onPublishSuccess(MqttActionToken actionToken) {

    }

    private boolean checkConnect() {
        return DeviceUtil.getNetworkType(FrmApplication.getContext()) != -1 && AppConfig.getInstance().isLogin();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start and stop.
        return null;
    }

    /**
     * 获取Mqtt配置。
     *
     * @param intent the intent
     * @return the config
     */
    private MqttConfig getConfig(Intent intent) {
        if (intent == null) return null;
        // These extra keys must match the ones written in startMqttService.
        String biaodiguid = intent.getStringExtra("biaodiguid");
        String dizhi = intent.getStringExtra("uri");
        String username = intent.getStringExtra("username");
        String pwd = intent.getStringExtra("pwd");

        if (TextUtils.isEmpty(biaodiguid)) return null;
        // Splitting on ";" turns "a;b" into the topics "bidopeningapp_a" and "bidopeningapp_b". A
        // lone "a" gives ["bidopeningapp_a"], and split drops trailing empty entries.
        String[] biaoDiGuid = biaodiguid.split(";");
        String[] topicStr;
        if (biaoDiGuid.length > 1) {
            topicStr = new String[biaoDiGuid.length];
            for (int i = 0; i < biaoDiGuid.length; i++) {
                topicStr[i] = "bidopeningapp_" + biaoDiGuid[i];
            }
        } else {
            topicStr = new String[]{"bidopeningapp_" + biaoDiGuid[0]};
        }

        // The client ID combines the first GUID with the device ID, so the same item on two
        // devices gets two distinct client IDs.
        String clientId = biaoDiGuid[0] + "_" + DeviceUtil.getDeviceId(FrmApplication.getContext());
        //订阅topic的QoS值，该值与发送消息的QoS值，共同决定接受消息的Qos值
        int[] qos = new int[biaoDiGuid.length];
        // Every topic gets QoS 1, and one entry is made per topic so that the qos and topic arrays
        // line up by index.
        for (int i = 0; i < biaoDiGuid.length; i++) {
            qos[i] = 1;
        }

        MqttConfig config = new MqttConfig(dizhi, clientId, username, pwd);
        // With a clean session, the broker keeps no subscriptions or queued messages from an
        // earlier connection of this client.
        config.setCleanSession(true);
        config.setTopicSubscription(new TopicSubscription(topicStr, qos));
        return config;
    }

    /**
     * 启动Mqtt服务。
     *
     * @param context
     * @param biaoDiGuid 标的guid
     * @param uri        mqttserver地址
     * @param username   用户名
     * @param pwd        用户密码
     */
    public static void startMqttService(Context context, String biaoDiGuid, String uri, String username, String pwd) {
        Intent intent = new Intent(context, MqttService.class);
        intent.putExtra("biaodiguid", biaoDiGuid);
        intent.putExtra("uri", uri);
        intent.putExtra("username", username);
        intent.putExtra("pwd", pwd);
        // Every call reaches onStartCommand, which skips reconnecting while a client is already
        // connected.
        context.startService(intent);
    }

    /**
     * stop mqtt service
     *
     * @param context
     */
    public static void stopMqttService(Context context) {
        // Stopping the service leads to onDestroy, which tears down the MQTT client.
        context.stopService(new Intent(context, MqttService.class));
    }

}
