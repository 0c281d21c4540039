package com.renlelio.mkey.sof.cert.device;

import com.renlelio.mkey.sof.entity.P7SignDataInfo;

/**
 * Builds and parses PKCS#7 signed data.
 */
public interface P7SignApi
{
    public P7SignDataInfo parseP7(byte[] certDatas);

    public String buildSignature(byte[] mockData, Integer flags, byte[] resultBuf, String signBlob, int resultLen);

    public String buildSignatureWithData(byte[] content, byte[] signature, String encryptCert, int flags);

    public P7SignDataInfo parseP7Content(byte[] encryptCert);
}
