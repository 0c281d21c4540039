package com.renlelio.mkey.sof.constant;

/**
 * Maps the algorithm names the callers pass (SM2, RSA, THRESHOLD; SM3, SHA1, SHA256) to the
 * device's identifiers (GM/T 0006).
 */
public class AlgorithmUtil {

    public static final int SGD_SM3 = 1;
    public static final int SGD_SHA1 = 2;
    public static final int SGD_SHA256 = 4;
    public static final int SGD_RSA = 0x10000;
    public static final int SGD_SM2_1 = 0x20100;
    public static final int SGD_THRESHOLD = 0x30200;

    /** 1 for SM3, 2 for SHA-1, 4 for SHA-256; SM3 when the name is empty or unknown. */
    public static int getHashAlgId(String hashName) {
        String name = normalize(hashName);
        if (name.equals("SHA1")) {
            return SGD_SHA1;
        }
        if (name.equals("SHA256")) {
            return SGD_SHA256;
        }
        return SGD_SM3;
    }

    /** "RSA", "THRESHOLD" or "SM2" (the default). */
    public static String getAsymAlgName(String alg) {
        String name = normalize(alg);
        // This is a prefix match, so "rsa-2048" gives RSA. Any other name, null included, falls to
        // SM2.
        if (name.startsWith("RSA")) {
            return "RSA";
        }
        if (name.startsWith("THRESHOLD")) {
            return "THRESHOLD";
        }
        return "SM2";
    }

    /**
     * Example: "rsa_2048" gives 0x10000, "threshold" 0x30200, and "" 0x20100.
     */
    public static int getAsymAlgId(String alg) {
        String name = getAsymAlgName(alg);
        if (name.equals("RSA")) {
            return SGD_RSA;
        }
        if (name.equals("THRESHOLD")) {
            return SGD_THRESHOLD;
        }
        return SGD_SM2_1;
    }

    /** The asymmetric algorithm that goes with a hash: RSA for the SHA family, otherwise SM2. */
    public static String getAlgNameByHash(String hashName) {
        // Unknown and empty hash names count as SM3, so they pair with SM2.
        return getHashAlgId(hashName) == SGD_SM3 ? "SM2" : "RSA";
    }

    /** The algorithm of a certificate: "RSA", "SM2" or "THRESHOLD". */
    public static String getAlgorithmType(String certAlg) {
        return getAsymAlgName(certAlg);
    }

    /** "THRESHOLD" when PIN changes go through the server, "LOCAL" otherwise. */
    public static String getPinMode(String alg) {
        return "THRESHOLD".equals(getAsymAlgName(alg)) ? "THRESHOLD" : "LOCAL";
    }

    private static String normalize(String name) {
        // null becomes "". Case, dashes and underscores are ignored, so "sha-256", "SHA_256" and
        // "Sha256" all match "SHA256".
        return name == null ? "" : name.toUpperCase().replace("-", "").replace("_", "");
    }
}
