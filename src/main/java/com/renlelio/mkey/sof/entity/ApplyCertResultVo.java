package com.renlelio.mkey.sof.entity;

/**
 * Outcome of a certificate apply, re-apply, update or delay, handed to the *CertCallBack methods.
 */
public class ApplyCertResultVo extends ResultVo {
}
