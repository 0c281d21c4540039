/*
 * Extends CertAsymDecryptor and forwards decryptWithPin, encryptData and finalize to the parent
 * implementations with unchanged arguments and results. The constructor runs the parent
 * constructor, which wires all collaborators, then stores a second ServerApi reference from the
 * same ServiceLocatorImpl singleton in netClient2. Callers still need initSession before either
 * operation.
 */
package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.ServerApi;

public class DefaultCertAsymDecryptor extends CertAsymDecryptor {

    private ServerApi netClient2;

    public DefaultCertAsymDecryptor() {

        netClient2 = ServiceLocatorImpl.getInstance().getServerApi();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renlelio.mkey.sof.core.service.cert.AsymDecryptor#decryptWithPin(java.lang.
     * String, java.lang.String)
     */
    @Override
    public String decryptWithPin(String encData, String pin) {

        return super.decryptWithPin(encData, pin);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renlelio.mkey.sof.core.service.cert.AsymDecryptor#encryptData(java.lang.String,
     * java.lang.String)
     */
    @Override
    public String encryptData(String certDer, String inputData) {

        return super.encryptData(certDer, inputData);
    }
}
