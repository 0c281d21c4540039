package com.renlelio.mkey.sof.core.service.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

/**
 * Signs with the container's signing key: Plain gives a P1 signature, Hashed a PKCS#7 with the
 * signature length, Raw a PKCS#7; the Sync forms take the PIN, the others ask for it (Cached ones
 * accept a PIN cached earlier). Verifies P1 and PKCS#7 signatures.
 */
public interface SignApi {

    /**
     * Sets the session the sign calls work in; setAppHandle later replaces only the application
     * handle.
     */
    void setSignParams(String sessionId, String appId, String userName, Long appHandle,
                       String containerName, Long containerHandle, String algorithmName, String hashAlgorithmName);

    void setContext(Context context);

    void setAppHandle(Long appHandle);

    void signPlain(String inputData, SignDataCallBack callBack);

    void signPlainBytes(byte[] inputData, SignDataCallBack callBack);

    /**
     * May use a PIN cached earlier instead of asking again.
     */
    void signPlainCached(String inputData, SignDataCallBack callBack);

    void signPlainCachedBytes(byte[] inputData, SignDataCallBack callBack);

    /**
     * Returns the result directly and takes the PIN from the caller instead of asking for it.
     */
    SignResultVo signPlainSync(String inputData, String pin);

    SignResultVo signPlainSyncBytes(byte[] inputData, String pin);

    void signHashed(String inputData, SignDataCallBack callBack);

    void signHashedBytes(byte[] inputData, SignDataCallBack callBack);

    SignResultVo signHashedSync(String inputData, String pin);

    SignResultVo signHashedSyncBytes(byte[] inputData, String pin);

    void signHashedCached(String inputData, SignDataCallBack callBack);

    void signHashedCachedBytes(byte[] inputData, SignDataCallBack callBack);

    void signRaw(String inputData, SignDataCallBack callBack);

    void signRawBytes(byte[] inputData, SignDataCallBack callBack);

    SignResultVo signRawSync(String inputData, String pin);

    SignResultVo signRawSyncBytes(byte[] inputData, String pin);

    void signRawCached(String inputData, SignDataCallBack callBack);

    void signRawCachedBytes(byte[] inputData, SignDataCallBack callBack);

    /**
     * Checks a PKCS#7 signature; the WithData and WithBytes forms also take the signed input.
     */
    boolean verifyP7(String p7SignData);

    boolean verifyP7WithData(String p7SignData, String inputData);

    boolean verifyP7WithBytes(String p7SignData, byte[] inputData);

    /**
     * Checks a P1 signature of the input against the Base64 certificate given.
     */
    boolean verifyRawSignature(String signatureData, String inputData, String certBase64);

    boolean verifyRawSignatureAlt(String signatureData, byte[] inputData, String certBase64);

    void finalize() throws Throwable;
}
