package com.renlelio.mkey.sof.constant;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from mkey_config.properties on the class path (server address,
 * app id, switches, PIN rules).
 */
public class ConfigStore {

    private static ConfigStore instance;

    private final Properties values = new Properties();

    private ConfigStore() {
        try {
            // A missing file or a failed read leaves the store empty. getValue then returns null
            // for every key for the life of the process, since the instance is kept.
            InputStream in = ConfigStore.class.getClassLoader().getResourceAsStream("mkey_config.properties");
            if (in != null) {
                values.load(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so that concurrent first calls build one instance.
     */
    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public String getValue(String key) {
        return values.getProperty(key);
    }
}
