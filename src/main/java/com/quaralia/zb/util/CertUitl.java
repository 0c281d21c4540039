/*
 * Static holders for the mobile-key SDK objects, kept across bridge requests: a handle obtained in
 * one request is read by later ones, so each must be assigned before it is used.
 */
package com.quaralia.zb.util;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

public class CertUitl {
	// 证书操作的类
	public static CertOperWithPin certOperWithPin;

	// 账号及证书操作的类
	public static MKeyWithPin mKeyWithPin;

	// 签名的类
	public static SignatureWithPin signatureWithPin;

	// 非对称
	public static AsymmetricWithPin asymmetricWithPin;
}
