/*
 * Implements the signer service with a constructor and a finalize method that both do nothing.
 */
package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.core.service.api.SignerApi;

/**
 * The offline signer service.
 */
public class ConfigApi implements SignerApi {

    public ConfigApi() {
    }

    @Override
    public void finalize() throws Throwable {
    }
}
