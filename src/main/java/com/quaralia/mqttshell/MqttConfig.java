/*
 * Holds the settings MqttShellClient reads. The URI and client id are used when the client is
 * built. User, password and clean-session are used on each connect, and the topic subscription is
 * used after a connect succeeds.
 */
package com.quaralia.mqttshell;

/**
 * Where and as whom to connect, and what to subscribe to once connected.
 */
public class MqttConfig {
    final String uri;
    final String clientId;
    final String username;
    final String password;
    /**
     * False until setCleanSession is called; it is read at connect time, so set it before connect.
     */
    boolean cleanSession;
    TopicSubscription topicSubscription;

    public MqttConfig(String uri, String clientId, String username, String password) {
        this.uri = uri;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setTopicSubscription(TopicSubscription topicSubscription) {
        this.topicSubscription = topicSubscription;
    }
}
