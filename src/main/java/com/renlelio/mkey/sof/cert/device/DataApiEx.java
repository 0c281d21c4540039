package com.renlelio.mkey.sof.cert.device;

/**
 * Extra data service of the locator.
 */
public interface DataApiEx {
}
