// Stand-in: the bid-opening MQTT broker of the app's backend, an embedded Moquette (see README, Stand-ins).
package com.quaralia.stub;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

/**
 * A Moquette MQTT broker on 127.0.0.1 (plain TCP, nothing kept on disk) that lets in one user, the
 * one the bid-opening page hands to ztbejsapi.startMqttService (stubs/data/www/bidopening.html).
 */
public class MqttBroker {
    public static final String USERNAME = "bidopening";
    public static final String PASSWORD = "Bo@123456";

    private final Server server = new Server();

    public static MqttBroker start(int port) {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        MqttBroker broker = new MqttBroker();
        try {
            broker.server.startServer(new MemoryConfig(properties), Collections.emptyList(), null,
                    (clientId, username, password) -> USERNAME.equals(username) && password != null
                            && PASSWORD.equals(new String(password, StandardCharsets.UTF_8)),
                    new PermitAllAuthorizatorPolicy());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return broker;
    }

    public void stop() {
        server.stopServer();
    }
}
