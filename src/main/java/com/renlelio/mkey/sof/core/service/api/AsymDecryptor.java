package com.renlelio.mkey.sof.core.service.api;

/**
 * Encrypts for a given certificate and decrypts with the container's exchange key. sessionId is
 * the application handle, keyId the container handle, userId the container name and deviceCode
 * the log user.
 */
public interface AsymDecryptor {

    /**
     * Sets every handle of the session in one call.
     */
    void initSession(String certificate, String deviceCode, String appId, Long sessionId,
                     String userId, Long keyId, String certAlgorithm);

    /**
     * Replaces only the application handle of the session set by initSession.
     */
    void setSessionId(Long sessionId);

    /** Base64 ciphertext of the GB2312 input, or null; see LastResult. */
    String encryptData(String certB64, String inputData);

    /** The plain text, or null; see LastResult. */
    String decryptWithPin(String encData, String pin);

    void finalize() throws Throwable;
}
