/*
 * Wraps a Paho async client. The constructor routes lost connections and incoming messages to the
 * listener. connect returns once Paho has the options; when the connect succeeds, the listener
 * hears of it and the config's topics are subscribed. disconnect reports its outcome and then
 * closes the client whether it succeeded or failed. The config is read at call time, not copied,
 * so changes made through its setters before connect take effect.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client over Paho: connects to the config's broker with its user and password, subscribes
 * to its topics once connected, and hands every message to the listener.
 */
public class MqttShellClient implements MqttClientService {
    private final MqttConfig config;
    private final MqttEventListener listener;
    private final MqttAsyncClient client;

    public MqttShellClient(MqttConfig config, MqttEventListener listener) throws MqttException {
        this.config = config;
        this.listener = listener;
        // MemoryPersistence keeps in-flight state in memory only. Paho throws MqttException here
        // if it rejects the URI or client id.
        this.client = new MqttAsyncClient(config.uri, config.clientId, new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                MqttShellClient.this.listener.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                MqttShellClient.this.listener.onMessage(topic, message);
            }

            // Only publishes produce delivery tokens, and this class sends none, so there is
            // nothing to report.
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    @Override
    public void connect() throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(config.username);
        // A null password becomes an empty char array, because toCharArray cannot be called on
        // null.
        options.setPassword(config.password == null ? new char[0] : config.password.toCharArray());
        options.setCleanSession(config.cleanSession);
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                listener.onConnectSuccess();
                // Subscribing waits for the connect to succeed, so the topics go to a live
                // session.
                subscribe();
            }

            @Override
            public void onFailure(IMqttToken token, Throwable cause) {
                listener.onConnectFailure(cause);
            }
        });
    }

    private void subscribe() {
        TopicSubscription subscription = config.topicSubscription;
        // With no subscription, nothing is subscribed and no subscribe callback fires.
        if (subscription == null) {
            return;
        }
        try {
            // Topics and QoS values are paired by index, so both arrays are expected to be the
            // same length.
            client.subscribe(subscription.topics, subscription.qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    listener.subcribeSuccess();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    listener.subcribeFailure();
                }
            });
        } catch (MqttException e) {
            // A synchronous rejection is reported the same way as an asynchronous failure, so the
            // listener sees a single subcribeFailure either way.
            listener.subcribeFailure();
        }
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Disconnects, then closes the client once the broker has let it go.
     */
    @Override
    public void disconnect() throws MqttException {
        // Both outcomes end in closeQuietly, so after disconnect this client is not connected
        // again.
        client.disconnect(null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                listener.disconnectSuccess();
                closeQuietly();
            }

            @Override
            public void onFailure(IMqttToken token, Throwable cause) {
                listener.disconnectFailure();
                closeQuietly();
            }
        });
    }

    /**
     * Runs on a Paho callback with no caller to rethrow to, so errors are only logged.
     */
    private void closeQuietly() {
        try {
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws MqttException {
        // Paho will not close a client that is still connected, so disconnect is needed before
        // this.
        client.close();
    }
}
