package com.renlelio.mkey.sof.signature;

/**
 * A signature object of one container.
 */
public interface SignatureWithoutPin {
}
