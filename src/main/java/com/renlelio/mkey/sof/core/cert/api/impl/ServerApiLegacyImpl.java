package com.renlelio.mkey.sof.core.cert.api.impl;

/**
 * The server client of net_switch "0": the same calls, its context set later.
 */
public class ServerApiLegacyImpl extends ServerApiImpl {

    /**
     * Starts with a null context; setContext gives it one later.
     */
    public ServerApiLegacyImpl() {
        super(null);
    }
}
