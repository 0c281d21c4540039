package com.quaralia.core.receiver;

import java.util.Map;

/**
 * Framework-wide EventBus message: an int type plus optional data.
 */
public class MessageEvent2 {

    public int type;

    public Map<String, Object> data;

    public MessageEvent2(int type) {
        this.type = type;
    }

    /**
     * data stays null when built with the one-argument constructor.
     */
    public MessageEvent2(int type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
