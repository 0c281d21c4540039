/*
 * Callbacks that MqttShellClient invokes from Paho threads for connect, subscribe and disconnect
 * outcomes, lost connections and incoming messages. That client calls neither publish method.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * What a client reports back about its connection, subscriptions and messages.
 */
public interface MqttEventListener {

    void onConnectSuccess();

    void onConnectFailure(Throwable cause);

    void subcribeSuccess();

    void subcribeFailure();

    void disconnectSuccess();

    void disconnectFailure();

    void connectionLost(Throwable cause);

    void onMessage(String topic, MqttMessage message);

    void onPublishSuccess(MqttActionToken actionToken);

    void onPublishFailure(MqttActionToken actionToken);
}
