package com.renlelio.mkey.sof.core.cert.api.impl;

/**
 * The PIN screens of view_switch "0": the same screens.
 */
public class PinDialogServiceLegacyImpl extends PinDialogServiceImpl {
}
