package com.renlelio.mkey.sof.core.cert.api.impl;

import com.renlelio.mkey.sof.net.impl.CertParserImpl;

/**
 * The certificate parser of secure_switch "0": the same native routines.
 */
public class CertParserAltImpl extends CertParserImpl {
}
