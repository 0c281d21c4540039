package com.quaralia.zb.view;

import android.os.Bundle;

import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ejs.view.EJSWebLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开标 page: an EJS page that follows the MQTT topics MqttService subscribes to while it is open.
 * Each message (EventBus event 4099, {topic, message}) reaches the page as its event
 * "OnMqttMessage".
 */
public class ZTBMQEJSWebLoader extends EJSWebLoader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is registered after super.onCreate and unregistered in onDestroy, so events
        // arrive only while the page exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 event) {
        // Events of other types are ignored, and so are messages that come while the fragment or
        // its control is still null. Such messages are dropped, not queued.
        if (event.type == 4099 && event.data != null && fragment != null && fragment.getWebloaderControl() != null) {
            fragment.getWebloaderControl().eventDispatcher.onMqttMessage(event.data);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
