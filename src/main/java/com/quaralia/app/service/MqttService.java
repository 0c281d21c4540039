/*
 * Keeps one MQTT client connected for as long as this started service lives, subscribed to one
 * topic per guid from the start intent, and reposts each arriving message on the default EventBus.
 * The static start() packs the guids, broker uri, user name and password into intent extras.
 * onStartCommand turns them into an MqttConfig through buildOptions and connects, and onDestroy
 * tears the client down. The fields client and options hold that connection across repeated start
 * commands, which reuse it while it stays connected.
 */
package com.quaralia.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.mqttshell.EpointMqttClient;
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

public class MqttService extends Service implements MqttEventListener
{
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A connected client is disconnected and any other is closed; errors are printed and do
        // not stop destruction.
        try{
            if(client.isConnected()) {
                client.disconnect();
            }else{
                client.close();
            }
            client=null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while connected keeps the existing client and ignores the new extras;
        // otherwise a fresh client is built in place of any disconnected one.
        if(client == null || !client.isConnected()){
            try {
                // After a sticky restart the system may pass a null intent; buildOptions then
                // returns null, so no client is created.
                options = buildOptions(intent);
                if(options!=null) {
                    client = new EpointMqttClient(options, this);
                    client.connect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;// 保证service被杀死时可以重新启动一次
    }
    MqttClientService client;
    MqttConfig options;

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onConnectFailure(Throwable throwable) {
    }

    @Override
    public void subcribeSuccess() {

    }

    @Override
    public void subcribeFailure() {

    }

    @Override
    public void disconnectSuccess() {

    }

    @Override
    public void disconnectFailure() {

    }

    @Override
    public void connectionLost(Throwable throwable) {
    }

    @Override
    public void onMessage(String topic, MqttMessage mqttMessage) {
        // Messages are dropped, not queued, while isReady() is false.
        if(isReady()){
            try{
                Map<String,Object> map = new HashMap<>();
                map.put("topic",topic);
                map.put("message",mqttMessage.toString());
                // Subscribers receive code 4099 with a map holding the topic under "topic" and the
                // payload text under "message".
                MessageEvent2 event = new MessageEvent2(4099,map);
                EventBus.getDefault().post(event);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPublishSuccess(MqttActionToken mqttActionToken) {

    }

    @Override
    public void onPublishFailure(MqttActionToken mqttActionToken) {

    }

    private boolean isReady(){
        return ClipboardUtil.isAvailable(AppContext.getContext())&& AppConfig.getInstance().isEnabled();
    }


    private MqttConfig buildOptions(Intent intent){
        if(intent ==null){
            return null;
        }
        String biaodiguid = intent.getStringExtra("biaodiguid");
        String url = intent.getStringExtra("uri");
        String username = intent.getStringExtra("username");
        String pwd = intent.getStringExtra("pwd");
        // 订阅的topic
        if(TextUtils.isEmpty(biaodiguid)){
            return null;
        }
        // For "a;b" this gives topics bidopeningapp_a and bidopeningapp_b, client id "a_" followed
        // by the device id, and QoS 1 for both; a single guid "a" takes the else branch and gives
        // one topic.
        String[] biaodiguids = biaodiguid.split(";");
        String[] topics ;
        if(biaodiguids.length>1){
            topics = new String[biaodiguids.length];
            for (int i = 0; i < biaodiguids.length; i++) {
                String guid = biaodiguids[i];
                topics[i]="bidopeningapp_"+guid;
            }
        }else{
            topics = new String[]{"bidopeningapp_" + biaodiguids[0]};
        }

        // 使用用户第一个标段guid+设备softid
        String clientid= biaodiguids[0] + "_"+ DeviceUtil.getDeviceId(AppContext.getContext());

        // 订阅消息质量
        int[] maxQos = new int[biaodiguids.length];
        // maxQos is sized to match topics, with one QoS 1 entry per guid.
        for (int i = 0; i < biaodiguids.length; i++) {
            maxQos[i] = 1;
        }
        TopicSubscription topicSubscription = new TopicSubscription(topics,maxQos);
        // 创建链接参数
        MqttConfig options = new MqttConfig(url,clientid,username,pwd);
        options.setCleanSession(true);
        // 保存订阅主题和消息质量
        options.setSubscription(topicSubscription);
        return  options;

    }
    /**
     * The extra keys written here are the ones buildOptions reads; the url goes under "uri".
     */
    public static void start(Context context,String biaodiguid,String url,String userName,String pwd){
        Intent startIntent = new Intent(context, MqttService.class);
        startIntent.putExtra("biaodiguid", biaodiguid);
        startIntent.putExtra("uri", url);
        startIntent.putExtra("username", userName);
        startIntent.putExtra("pwd", pwd);
        context.startService(startIntent);
    }
    public static void stop(Context context){
        Intent intent = new Intent(context, MqttService.class);
        context.stopService(intent);
    }

}
