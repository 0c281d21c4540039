// Stand-in: the key device under the certificate SDK, doing its work with BouncyCastle (see README, Stand-ins).
package com.renlelio.mkey.sof.core.cert.api.impl;

import com.renlelio.mkey.sof.cert.device.CryptoDevice;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.BigIntegers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * One key device for the process: applications (PIN hash, tries left) holding containers, each
 * with a signing and an exchange key pair (SM2 on sm2p256v1, or RSA) and their certificates.
 * SM2 signatures are r||s (32 bytes each) over the pre-hashed e; SM2 ciphertext is C1C3C2; RSA is
 * PKCS#1 v1.5. The SM2 key blob is bit length (4 bytes, little-endian), X and Y (64 bytes each).
 * Every out-length is written back into the Integer passed.
 */
public class CryptoDeviceImpl implements CryptoDevice {

    static final int SAR_OK = 0;
    static final int SAR_FAIL = 0x0A000001;
    static final int SAR_INVALIDPARAMERR = 0x0A000006;
    static final int SAR_BUFFER_TOO_SMALL = 0x0A000020;
    static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;
    static final int SAR_CERTNOTFOUNTERR = 0x0A00001C;
    static final int SAR_PIN_INCORRECT = 0x0A000024;
    static final int SAR_PIN_LOCKED = 0x0A000025;
    static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;

    static final int SGD_SM3 = 1;
    static final int SGD_SHA1 = 2;
    static final int SGD_RSA = 0x10000;
    static final int BLOB_LEN = 132;

    static final Provider BC = new BouncyCastleProvider();
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An application of the device. */
    static class App {
        long handle;
        String name;
        String pinHash;
        int maxRetry;
        int remain;
        final Map<String, Container> containers = new HashMap<String, Container>();
    }

    /** A container: two key pairs and their certificates. */
    static class Container {
        long handle;
        App app;
        String name;
        KeyPair sign;
        KeyPair enc;
        byte[] signCert;
        byte[] encCert;
        byte[] pendingE;
    }

    private static long nextHandle = 1000;
    private static final Map<String, App> apps = new HashMap<String, App>();
    private static final Map<Long, App> appHandles = new HashMap<Long, App>();
    private static final Map<Long, Container> containerHandles = new HashMap<Long, Container>();
    private static final Map<Long, Digest> hashes = new HashMap<Long, Digest>();

    // ---- applications and containers ----

    @Override
    public synchronized long openApplication(String appName) {
        App app = appName == null ? null : apps.get(appName);
        return app == null ? 0 : app.handle;
    }

    @Override
    public synchronized long createApplication(String appName, String pinHash, int maxRetry) {
        App app = apps.get(appName);
        if (app == null) {
            app = new App();
            app.handle = nextHandle++;
            app.name = appName;
            apps.put(appName, app);
            appHandles.put(app.handle, app);
        }
        app.pinHash = pinHash;
        app.maxRetry = maxRetry;
        app.remain = maxRetry;
        return app.handle;
    }

    @Override
    public synchronized int deleteApplication(String appName) {
        App app = apps.remove(appName);
        if (app == null) {
            return SAR_INVALIDPARAMERR;
        }
        appHandles.remove(app.handle);
        for (Container container : app.containers.values()) {
            containerHandles.remove(container.handle);
        }
        return SAR_OK;
    }

    @Override
    public synchronized long openContainer(Long appHandle, String containerName) {
        App app = appHandles.get(appHandle);
        Container container = app == null ? null : app.containers.get(containerName);
        return container == null ? 0 : container.handle;
    }

    @Override
    public synchronized long createContainer(Long appHandle, String containerName) {
        App app = appHandles.get(appHandle);
        if (app == null) {
            return 0;
        }
        Container container = app.containers.get(containerName);
        if (container == null) {
            container = new Container();
            container.handle = nextHandle++;
            container.app = app;
            container.name = containerName;
            app.containers.put(containerName, container);
            containerHandles.put(container.handle, container);
        }
        return container.handle;
    }

    /** The container of an application, for the device's own ASN.1 routines. */
    static synchronized Container container(Long appHandle, String containerName) {
        App app = appHandles.get(appHandle);
        return app == null ? null : app.containers.get(containerName);
    }

    @Override
    public synchronized int genKeyPair(Long containerHandle, boolean signFlag, int algId, int keyLen) {
        Container container = containerHandles.get(containerHandle);
        if (container == null) {
            return SAR_INVALIDPARAMERR;
        }
        try {
            KeyPairGenerator generator;
            if (algId == SGD_RSA) {
                generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(keyLen >= 1024 ? keyLen : 2048, RANDOM);
            } else {
                generator = KeyPairGenerator.getInstance("EC", BC);
                generator.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"), RANDOM);
            }
            KeyPair pair = generator.generateKeyPair();
            if (signFlag) {
                container.sign = pair;
                container.signCert = null;
            } else {
                container.enc = pair;
                container.encCert = null;
            }
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    @Override
    public synchronized int importCert(Long containerHandle, boolean signFlag, byte[] cert, int certLen) {
        Container container = containerHandles.get(containerHandle);
        if (container == null || cert == null) {
            return SAR_INVALIDPARAMERR;
        }
        byte[] copy = Arrays.copyOf(cert, certLen);
        if (signFlag) {
            container.signCert = copy;
        } else {
            container.encCert = copy;
        }
        return SAR_OK;
    }

    // ---- PIN ----

    @Override
    public synchronized int verifyPin(Long appHandle, String pinHash, Integer retryCount) {
        App app = appHandles.get(appHandle);
        if (app == null) {
            return SAR_INVALIDPARAMERR;
        }
        int ret = check(app, pinHash);
        setLength(retryCount, app.remain);
        return ret;
    }

    @Override
    public synchronized int changePin(Long appHandle, String oldPinHash, String newPinHash, Integer retryCount) {
        App app = appHandles.get(appHandle);
        if (app == null) {
            return SAR_INVALIDPARAMERR;
        }
        int ret = check(app, oldPinHash);
        if (ret == SAR_OK) {
            app.pinHash = newPinHash;
        }
        setLength(retryCount, app.remain);
        return ret;
    }

    @Override
    public synchronized int queryPinStatus(Long appHandle, Integer maxRetry, Integer remainRetry) {
        App app = appHandles.get(appHandle);
        if (app == null) {
            return SAR_INVALIDPARAMERR;
        }
        setLength(maxRetry, app.maxRetry);
        setLength(remainRetry, app.remain);
        return SAR_OK;
    }

    @Override
    public synchronized int unlockPin(Long appHandle, Integer retryCount) {
        App app = appHandles.get(appHandle);
        if (app == null) {
            return SAR_INVALIDPARAMERR;
        }
        app.remain = app.maxRetry;
        setLength(retryCount, app.remain);
        return SAR_OK;
    }

    private static int check(App app, String pinHash) {
        if (app.remain <= 0) {
            return SAR_PIN_LOCKED;
        }
        if (pinHash != null && pinHash.equals(app.pinHash)) {
            app.remain = app.maxRetry;
            return SAR_OK;
        }
        app.remain--;
        return app.remain == 0 ? SAR_PIN_LOCKED : SAR_PIN_INCORRECT;
    }

    /** The container, when the PIN hash given is the application's and it is not locked. */
    private static Container authorised(Long containerHandle, String pinHash) {
        Container container = containerHandles.get(containerHandle);
        if (container == null || container.app.remain <= 0 || pinHash == null || !pinHash.equals(container.app.pinHash)) {
            return null;
        }
        return container;
    }

    // ---- export ----

    @Override
    public synchronized int exportCert(Long containerHandle, boolean signFlag, byte[] cert, Integer certLen) {
        Container container = containerHandles.get(containerHandle);
        byte[] data = container == null ? null : signFlag ? container.signCert : container.encCert;
        if (data == null) {
            return SAR_CERTNOTFOUNTERR;
        }
        return output(data, cert, certLen);
    }

    @Override
    public synchronized int exportSm2PublicKey(Long containerHandle, boolean signFlag, byte[] blob, Integer blobLen) {
        KeyPair pair = pair(containerHandle, signFlag);
        if (pair == null || !(pair.getPublic() instanceof org.bouncycastle.jce.interfaces.ECPublicKey)) {
            return SAR_KEYNOTFOUNTERR;
        }
        ECPoint q = ((org.bouncycastle.jce.interfaces.ECPublicKey) pair.getPublic()).getQ();
        return output(toBlob(q), blob, blobLen);
    }

    @Override
    public synchronized int exportRsaPublicKey(Long containerHandle, boolean signFlag, byte[] blob, Integer blobLen) {
        KeyPair pair = pair(containerHandle, signFlag);
        if (pair == null || !(pair.getPublic() instanceof RSAPublicKey)) {
            return SAR_KEYNOTFOUNTERR;
        }
        return output(pair.getPublic().getEncoded(), blob, blobLen);
    }

    private static KeyPair pair(Long containerHandle, boolean signFlag) {
        Container container = containerHandles.get(containerHandle);
        return container == null ? null : signFlag ? container.sign : container.enc;
    }

    // ---- hash ----

    @Override
    public synchronized int digestInit(int algId, byte[] publicKey, int publicKeyLen, byte[] id, int idLen, Long hashHandle) {
        Digest digest = algId == SGD_SM3 ? new SM3Digest() : algId == SGD_SHA1 ? new SHA1Digest() : new SHA256Digest();
        if (algId == SGD_SM3 && publicKeyLen == BLOB_LEN && publicKey != null && !allZero(publicKey, publicKeyLen)) {
            byte[] z = z(fromBlob(publicKey), Arrays.copyOf(id, idLen));
            digest.update(z, 0, z.length);
        }
        hashes.put(hashHandle, digest);
        return SAR_OK;
    }

    @Override
    public synchronized int digest(Long hashHandle, byte[] data, int dataLen, byte[] hash, Integer hashLen) {
        Digest digest = hashes.get(hashHandle);
        if (digest == null) {
            return SAR_INVALIDPARAMERR;
        }
        digest.update(data, 0, dataLen);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return output(out, hash, hashLen);
    }

    @Override
    public synchronized int closeHash(Long hashHandle) {
        hashes.remove(hashHandle);
        return SAR_OK;
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    static byte[] z(ECPoint q, byte[] id) {
        SM3Digest sm3 = new SM3Digest();
        int bits = id.length * 8;
        sm3.update((byte) (bits >> 8));
        sm3.update((byte) bits);
        sm3.update(id, 0, id.length);
        ECPoint g = DOMAIN.getG().normalize();
        ECPoint a = q.normalize();
        for (BigInteger v : new BigInteger[]{DOMAIN.getCurve().getA().toBigInteger(), DOMAIN.getCurve().getB().toBigInteger(),
                g.getAffineXCoord().toBigInteger(), g.getAffineYCoord().toBigInteger(),
                a.getAffineXCoord().toBigInteger(), a.getAffineYCoord().toBigInteger()}) {
            byte[] b = BigIntegers.asUnsignedByteArray(32, v);
            sm3.update(b, 0, b.length);
        }
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }

    // ---- sign and verify ----

    @Override
    public synchronized int eccSignData(Long containerHandle, String pinHash, byte[] hash, int hashLen, byte[] signature, Integer signatureLen) {
        Container container = authorised(containerHandle, pinHash);
        if (container == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        if (container.sign == null || !(container.sign.getPrivate() instanceof org.bouncycastle.jce.interfaces.ECPrivateKey)) {
            return SAR_KEYNOTFOUNTERR;
        }
        return output(sm2Sign(container.sign.getPrivate(), Arrays.copyOf(hash, hashLen)), signature, signatureLen);
    }

    @Override
    public synchronized int rsaSignData(Long containerHandle, String pinHash, byte[] hash, int hashLen, byte[] signature, Integer signatureLen) {
        Container container = authorised(containerHandle, pinHash);
        if (container == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        if (container.sign == null || !(container.sign.getPublic() instanceof RSAPublicKey)) {
            return SAR_KEYNOTFOUNTERR;
        }
        try {
            Signature rsa = Signature.getInstance("NONEwithRSA");
            rsa.initSign(container.sign.getPrivate());
            rsa.update(hash, 0, hashLen);
            return output(rsa.sign(), signature, signatureLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    @Override
    public int eccVerify(byte[] publicKeyBlob, int blobLen, byte[] hash, Integer hashLen, byte[] signature, int signatureLen) {
        if (blobLen != BLOB_LEN || signatureLen != 64) {
            return SAR_INVALIDPARAMERR;
        }
        BigInteger n = DOMAIN.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return SAR_FAIL;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return SAR_FAIL;
        }
        ECPoint p = DOMAIN.getG().multiply(s).add(fromBlob(publicKeyBlob).multiply(t)).normalize();
        BigInteger e = new BigInteger(1, Arrays.copyOf(hash, hashLen));
        return e.add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r) ? SAR_OK : SAR_FAIL;
    }

    @Override
    public int rsaVerify(byte[] publicKey, Integer publicKeyLen, byte[] hash, Integer hashLen, byte[] signature, int signatureLen) {
        try {
            Signature rsa = Signature.getInstance("NONEwithRSA");
            rsa.initVerify(rsaPublicKey(Arrays.copyOf(publicKey, publicKeyLen)));
            rsa.update(hash, 0, hashLen);
            return rsa.verify(Arrays.copyOf(signature, signatureLen)) ? SAR_OK : SAR_FAIL;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** SM2 signature r||s of a pre-hashed e. */
    static byte[] sm2Sign(PrivateKey key, byte[] hash) {
        BigInteger d = ((org.bouncycastle.jce.interfaces.ECPrivateKey) key).getD();
        BigInteger n = DOMAIN.getN();
        BigInteger e = new BigInteger(1, hash);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            byte[] out = new byte[64];
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, out, 0, 32);
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, out, 32, 32);
            return out;
        }
    }

    // ---- encrypt and decrypt ----

    /** publicKey is the certificate's key: the SM2 point (04||X||Y) or a blob. */
    @Override
    public int sm2Encrypt(byte[] publicKey, int publicKeyLen, byte[] plain, int plainLen, byte[] cipher, Integer cipherLen) {
        try {
            ECPoint q = publicKeyLen == BLOB_LEN ? fromBlob(publicKey) : SM2.getCurve().decodePoint(Arrays.copyOf(publicKey, publicKeyLen));
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, DOMAIN), RANDOM));
            return output(engine.processBlock(plain, 0, plainLen), cipher, cipherLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** publicKey is the certificate's key (PKCS#1 RSAPublicKey) or an X.509 public key. */
    @Override
    public int rsaEncrypt(byte[] publicKey, int publicKeyLen, byte[] plain, int plainLen, byte[] cipher, Integer cipherLen) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, rsaPublicKey(Arrays.copyOf(publicKey, publicKeyLen)));
            return output(rsa.doFinal(plain, 0, plainLen), cipher, cipherLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    @Override
    public synchronized int sm2Decrypt(Long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] plain, Integer plainLen) {
        Container container = authorised(containerHandle, pinHash);
        if (container == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        KeyPair pair = container.enc != null ? container.enc : container.sign;
        if (pair == null || !(pair.getPrivate() instanceof org.bouncycastle.jce.interfaces.ECPrivateKey)) {
            return SAR_KEYNOTFOUNTERR;
        }
        try {
            return output(sm2Decrypt(pair.getPrivate(), Arrays.copyOf(cipher, cipherLen)), plain, plainLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    @Override
    public synchronized int rsaDecrypt(Long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] plain, Integer plainLen) {
        Container container = authorised(containerHandle, pinHash);
        if (container == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        KeyPair pair = container.enc != null ? container.enc : container.sign;
        if (pair == null || !(pair.getPublic() instanceof RSAPublicKey)) {
            return SAR_KEYNOTFOUNTERR;
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            return output(rsa.doFinal(cipher, 0, cipherLen), plain, plainLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    private static byte[] sm2Decrypt(PrivateKey key, byte[] cipher) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(((org.bouncycastle.jce.interfaces.ECPrivateKey) key).getD(), DOMAIN));
        return engine.processBlock(cipher, 0, cipher.length);
    }

    // ---- threshold (two-party) calls: the device holds the whole key, the server's parts are not used ----

    /** out: 64 bytes of s1 (zeros here) and e = SM3(Z || data), which the full signature is made over. */
    @Override
    public synchronized int thresholdPartialSign(Long containerHandle, String pinHash, byte[] data, int dataLen, byte[] out, Integer outLen) {
        Container container = authorised(containerHandle, pinHash);
        if (container == null || container.sign == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        SM3Digest sm3 = new SM3Digest();
        byte[] z = z(((org.bouncycastle.jce.interfaces.ECPublicKey) container.sign.getPublic()).getQ(), "1234567812345678".getBytes());
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, dataLen);
        container.pendingE = new byte[32];
        sm3.doFinal(container.pendingE, 0);
        byte[] result = new byte[96];
        System.arraycopy(container.pendingE, 0, result, 64, 32);
        return output(result, out, outLen);
    }

    @Override
    public synchronized int thresholdFullSign(Long containerHandle, String pinHash, byte[] s2, int s2Len, byte[] s3, int s3Len,
                                              byte[] r, int rLen, byte[] signature, Integer signatureLen) {
        Container container = authorised(containerHandle, pinHash);
        if (container == null || container.pendingE == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        return output(sm2Sign(container.sign.getPrivate(), container.pendingE), signature, signatureLen);
    }

    /** T1 is the ciphertext itself here. */
    @Override
    public synchronized int partialDecrypt(long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] out, Integer outLen) {
        if (authorised(containerHandle, pinHash) == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        return output(Arrays.copyOf(cipher, cipherLen), out, outLen);
    }

    @Override
    public synchronized int thresholdDecrypt(Long containerHandle, String pinHash, byte[] cipher, int cipherLen, byte[] t2, int t2Len,
                                             byte[] plain, Integer plainLen) {
        return sm2Decrypt(containerHandle, pinHash, cipher, cipherLen, plain, plainLen);
    }

    // ---- encodings ----

    static byte[] toBlob(ECPoint q) {
        ECPoint p = q.normalize();
        byte[] blob = new byte[BLOB_LEN];
        blob[0] = (byte) 256;
        blob[1] = (byte) (256 >> 8);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, p.getAffineXCoord().toBigInteger()), 0, blob, 4 + 32, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, p.getAffineYCoord().toBigInteger()), 0, blob, 4 + 64 + 32, 32);
        return blob;
    }

    static ECPoint fromBlob(byte[] blob) {
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(blob, 4, 68));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(blob, 68, BLOB_LEN));
        return SM2.getCurve().createPoint(x, y);
    }

    /** From an X.509 SubjectPublicKeyInfo or a PKCS#1 RSAPublicKey. */
    static PublicKey rsaPublicKey(byte[] der) throws Exception {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(der));
        } catch (Exception notX509) {
            org.bouncycastle.asn1.pkcs.RSAPublicKey key = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(der);
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        }
    }

    /** The blob of an SM2 point (04||X||Y). */
    public static byte[] blob(byte[] point) {
        return toBlob(SM2.getCurve().decodePoint(point));
    }

    /** X.509 SubjectPublicKeyInfo of an SM2 key given as a blob or a point. */
    public static SubjectPublicKeyInfo sm2KeyInfo(byte[] key) {
        ECPoint q = key.length == BLOB_LEN ? fromBlob(key) : SM2.getCurve().decodePoint(key);
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1),
                q.getEncoded(false));
    }

    /** A PKCS#10 for dn signed (SM3withSM2 or SHA256withRSA) with the signing key of a container; null without one. */
    public static byte[] p10(Long appHandle, String containerName, X500Name dn) throws Exception {
        Container container = container(appHandle, containerName);
        if (container == null || container.sign == null) {
            return null;
        }
        KeyPair pair = container.sign;
        String algorithm = pair.getPublic() instanceof RSAPublicKey ? "SHA256withRSA" : "SM3withSM2";
        ContentSigner signer = new JcaContentSignerBuilder(algorithm).setProvider(BC).build(pair.getPrivate());
        return new JcaPKCS10CertificationRequestBuilder(dn, pair.getPublic()).build(signer).getEncoded();
    }

    private static boolean allZero(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /** Copies data into out and writes its length into the caller's Integer. */
    public static int output(byte[] data, byte[] out, Integer outLen) {
        if (out == null || data.length > out.length) {
            setLength(outLen, data.length);
            return SAR_BUFFER_TOO_SMALL;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        setLength(outLen, data.length);
        return SAR_OK;
    }

    private static Object unsafe;
    private static Method putInt;
    private static long valueOffset = -1;

    /**
     * Writes value into the Integer object itself, as the native device does, so the caller's
     * variable reads it. Integers from the shared cache (-128..127) are left alone.
     */
    static synchronized void setLength(Integer box, int value) {
        if (box == null || (box.intValue() >= -128 && box.intValue() <= 127 && box == Integer.valueOf(box.intValue()))) {
            return;
        }
        try {
            if (valueOffset < 0) {
                Class<?> type = Class.forName("sun.misc.Unsafe");
                Field field = type.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                unsafe = field.get(null);
                valueOffset = (Long) type.getMethod("objectFieldOffset", Field.class).invoke(unsafe, Integer.class.getDeclaredField("value"));
                putInt = type.getMethod("putInt", Object.class, long.class, int.class);
            }
            putInt.invoke(unsafe, box, valueOffset, value);
        } catch (Exception e) {
            throw new IllegalStateException("cannot write the length back", e);
        }
    }
}
