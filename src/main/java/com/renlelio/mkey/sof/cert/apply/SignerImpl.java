package com.renlelio.mkey.sof.cert.apply;

/**
 * The online container session: the same as SignImpl.
 */
public class SignerImpl extends SignImpl {
}
