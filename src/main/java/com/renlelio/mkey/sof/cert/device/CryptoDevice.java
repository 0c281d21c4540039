package com.renlelio.mkey.sof.cert.device;

/**
 * The key device (GM/T 0016 style): handles, int return codes (0 is SAR_OK, see CipherErrorCode)
 * and boxed Integer out-lengths, which the device overwrites with the real length. A boolean
 * after a container handle selects the signing (true) or the exchange (false) key.
 */
public interface CryptoDevice {

    /** The handle of an application, 0 when it does not exist. */
    long openApplication(String appName);

    /** Creates an application with the PIN hash and the number of tries; returns its handle. */
    long createApplication(String appName, String pinHash, int maxRetry);

    int deleteApplication(String appName);

    /** The handle of a container, 0 when it does not exist. */
    long openContainer(Long appHandle, String containerName);

    long createContainer(Long appHandle, String containerName);

    /** Generates the signing or exchange key pair of a container: algId SGD_SM2_1, SGD_RSA or threshold. */
    int genKeyPair(Long containerHandle, boolean signFlag, int algId, int keyLen);

    /**
     * Returns 0 on success. CertRequestHelper maps any other code for the signing certificate to
     * SAR_CERT_CODED_ERR.
     */
    int importCert(Long containerHandle, boolean signFlag, byte[] cert, int certLen);

    int verifyPin(Long appHandle, String pinHash, Integer retryCount);

    int changePin(Long appHandle, String oldPinHash, String newPinHash, Integer retryCount);

    /** maxRetry and remainRetry are written back; remainRetry 0 means locked. */
    int queryPinStatus(Long appHandle, Integer maxRetry, Integer remainRetry);

    int unlockPin(Long appHandle, Integer retryCount);

    /**
     * certLen goes in as the capacity of cert, like the other out-lengths.
     */
    int exportCert(Long containerHandle, boolean signFlag, byte[] cert, Integer certLen);

    /** ECCPUBLICKEYBLOB: bit length (4 bytes, little-endian), X and Y (64 bytes each). */
    int exportSm2PublicKey(Long containerHandle, boolean signFlag, byte[] blob, Integer blobLen);

    /**
     * CertRequestHelper passes a 2048-byte buffer here and to exportSm2PublicKey. The ECC blob
     * needs 4 + 64 + 64 = 132 bytes of it.
     */
    int exportRsaPublicKey(Long containerHandle, boolean signFlag, byte[] blob, Integer blobLen);

    /** algId 1 (SM3) hashes Z of the public key blob and id first. */
    int digestInit(int algId, byte[] publicKey, int publicKeyLen, byte[] id, int idLen, Long hashHandle);

    /**
     * With algId 1 (SM3) the hash is 32 bytes, so hash needs at least that much room.
     */
    int digest(Long hashHandle, byte[] data, int dataLen, byte[] hash, Integer hashLen);

    int closeHash(Long hashHandle);

    /**
     * Takes the PIN hash on every call, not only at verifyPin. hash is the output of digest.
     */
    int eccSignData(Long containerHandle, String pinHash, byte[] hash, int hashLen, byte[] signature, Integer signatureLen);

    int rsaSignData(Long containerHandle, String pinHash, byte[] hash, int hashLen, byte[] signature, Integer signatureLen);

    /**
     * 0 (SAR_OK) means the signature matches. Any other code is a failure or a mismatch.
     */
    int eccVerify(byte[] publicKeyBlob, int blobLen, byte[] hash, Integer hashLen, byte[] signature, int signatureLen);

    int rsaVerify(byte[] publicKey, Integer publicKeyLen, byte[] hash, Integer hashLen, byte[] signature, int signatureLen);

    int sm2Encrypt(byte[] publicKey, int publicKeyLen, byte[] plain, int plainLen, byte[] cipher, Integer cipherLen);

    int rsaEncrypt(byte[] publicKey, int publicKeyLen, byte[] plain, int plainLen, byte[] cipher, Integer cipherLen);

    int sm2Decrypt(Long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] plain, Integer plainLen);

    int rsaDecrypt(Long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] plain, Integer plainLen);

    /**
     * The first step of a threshold signature. Its out is fed to a later thresholdFullSign
     * together with s2, s3 and r.
     */
    int thresholdPartialSign(Long containerHandle, String pinHash, byte[] data, int dataLen, byte[] out, Integer outLen);

    int thresholdFullSign(Long containerHandle, String pinHash, byte[] s2, int s2Len, byte[] s3, int s3Len,
                          byte[] r, int rLen, byte[] signature, Integer signatureLen);

    /**
     * Takes a primitive long, unlike the other container calls, so a null handle cannot be passed.
     */
    int partialDecrypt(long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] out, Integer outLen);

    int thresholdDecrypt(Long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] t2, int t2Len,
                         byte[] plain, Integer plainLen);
}
