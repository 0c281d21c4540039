package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * One MQTT connection as a service holds it: connect (then subscribe), ask whether it is up,
 * disconnect, close.
 */
public interface MqttClientService {

    void connect() throws MqttException;

    /**
     * A connect call may still be pending when this is false.
     */
    boolean isConnected();

    void disconnect() throws MqttException;

    /**
     * A closed Paho client cannot be connected again.
     */
    void close() throws MqttException;
}
