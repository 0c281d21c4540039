/*
 * Performs public-key encryption and private-key decryption for one container, with the algorithm
 * fixed at construction. Each call first builds a session on the locator's AsymDecryptor. The
 * session takes the container's exchange certificate, the user, the application name and the
 * device handles, all read from the engine at the time of the call, and the call then runs on it.
 */
package com.renlelio.mkey.sof.asymmetric.impl;

import android.content.Context;

import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.cert.apply.PinHasher;
import com.renlelio.mkey.sof.core.service.api.AsymDecryptor;

/**
 * The asymmetric object of one container: encrypts with a
 * given certificate and decrypts with the container's exchange key, through the locator's
 * AsymDecryptor.
 */
public class PinAsymmetric implements AsymmetricWithPin {

    /**
     * The engine supplies the user, the application name, the device handles and the container
     * certificate for every session.
     */
    private final PinHasher engine;
    private final String containerName;
    private final String algorithm;

    public PinAsymmetric(PinHasher engine, String containerName, String algorithm) {
        this.engine = engine;
        this.containerName = containerName;
        this.algorithm = algorithm;
    }

    @Override
    public PinAsymmetric setContext(Context context) {
        // This changes the context of the shared engine, so every object built on that engine sees
        // the new context.
        engine.setContext(context);
        return this;
    }

    @Override
    public String pubKeyEncrypt(String cert, String input) {
        // Encryption also starts a full session, even though the certificate it encrypts for is
        // passed in.
        return session().encryptData(cert, input);
    }

    @Override
    public String priKeyDecrypt(String cipherB64, String pin) {
        return session().decryptWithPin(cipherB64, pin);
    }

    /**
     * Reinitialises the locator's decryptor on every call, so a later call never uses stale
     * handles. A handle is 0 when the application or the container is not in the key.
     */
    private AsymDecryptor session() {
        AsymDecryptor decryptor = ServiceLocatorImpl.getInstance().getAsymDecryptor();
        decryptor.initSession(engine.exportCert(containerName, false), engine.getUserName(), engine.getAppName(),
                engine.appHandle(), containerName, engine.containerHandle(containerName), algorithm);
        return decryptor;
    }
}
