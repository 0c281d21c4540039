package com.renlelio.mkey.sof.core.cert.api.impl;

/**
 * The PKCS#7 service of secure_switch "0": the same encoding.
 */
public class P7SignApiLegacyImpl extends P7SignApiImpl {
}
