package com.renlelio.mkey.sof.core.service.api;

/**
 * The signer service, online (DataApi) or offline (ConfigApi).
 */
public interface SignerApi {
}
