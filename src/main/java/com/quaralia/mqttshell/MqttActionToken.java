package com.quaralia.mqttshell;

/**
 * A publish the listener is told about. The app publishes nothing, so none is ever made.
 */
public class MqttActionToken {
}
