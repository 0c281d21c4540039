package com.renlelio.mkey.sof.cert.device;

import com.renlelio.mkey.sof.entity.CertInfo;

/**
 * Reads certificates and builds public-key packages and PKCS#10 requests.
 */
public interface CertParser {

    /**
     * Any implementing class must declare a public finalize(), which overrides Object.finalize, so
     * the garbage collector may also call it.
     */
    void finalize();

    /** Base64 of the extension oid of the certificate, or null. */
    String getCertExtension(byte[] cert, int certLen, String oid);

    /**
     * Takes the certificate bytes with no length, unlike getCertExtension.
     */
    CertInfo parseCertInfo(byte[] cert);

    /** The second half of a threshold PKCS#10, Base64, or null. */
    String buildP10Request(byte[] tbs, int tbsLen, byte[] signBlob, int signBlobLen);

    /** reqType 1 packages the public key, 2 builds a PKCS#10, 3 returns the key; Base64, or null. */
    String buildPublicKeyBlob(Long appHandle, String cn, int reqType, byte[] key, Integer keyLen,
                              String realCn, int algType, int encLevel);
}
