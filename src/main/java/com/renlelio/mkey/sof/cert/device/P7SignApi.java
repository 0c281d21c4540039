/*
 * Declares parsing of P7 byte data into P7SignDataInfo, and assembly of signature strings from a
 * raw signature, certificate, data and algorithm id.
 */
package com.renlelio.mkey.sof.cert.device;

import com.renlelio.mkey.sof.entity.P7SignDataInfo;

public interface P7SignApi
{
    public P7SignDataInfo parseP7(byte[] p7);

    public String buildSignature(byte[] signature, Integer signLen, byte[] cert, String data, int algId);

    public String buildSignatureWithData(byte[] signature, byte[] cert, String data, int algId);

    public P7SignDataInfo parseP7Content(byte[] p7);
}
