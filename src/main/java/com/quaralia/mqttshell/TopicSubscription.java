package com.quaralia.mqttshell;

/**
 * Topics to subscribe to, each with the QoS at the same index.
 */
public class TopicSubscription {
    final String[] topics;
    final int[] qos;

    public TopicSubscription(String[] topics, int[] qos) {
        // The arrays are stored as given, so later changes by the caller show through.
        this.topics = topics;
        this.qos = qos;
    }
}
