/*
 * Signs and verifies for one container through the SignApi that the service locator hands out.
 * Every public call first runs session(), which loads this container's names, handles, algorithm
 * and hash into that API, and only then signs or verifies. Sign calls copy the result code and
 * description into the static LastResult fields, so a later error query sees the last operation.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.apply.PinHasher;
import com.renlelio.mkey.sof.constant.LastResult;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.core.service.api.SignApi;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.utils.Base64Util;

/**
 * The signature object of one container: signs through the locator's SignApi (P1 with
 * signPlainSyncBytes, PKCS#7 with signRawSyncBytes) and verifies P1 signatures.
 */
public class PinSignature implements SignatureWithPin, SignatureWithoutPin {

    /**
     * Source of the application name, user name and the application and container handles that
     * session() passes on; setContext forwards the context to it.
     */
    private final PinHasher engine;
    private final String containerName;
    private final String algorithm;
    private final String hashAlg;

    public PinSignature(PinHasher engine, String containerName, String algorithm, String hashAlg) {
        this.engine = engine;
        this.containerName = containerName;
        this.algorithm = algorithm;
        this.hashAlg = hashAlg;
    }

    @Override
    public PinSignature setContext(Context context) {
        engine.setContext(context);
        return this;
    }

    @Override
    public SignResultVo signDataWithByte(byte[] data, String pin) {
        SignResultVo resultVo = session().signPlainSyncBytes(data, pin);
        LastResult.code = resultVo.getResultCode();
        LastResult.desc = resultVo.getResultDesc();
        return resultVo;
    }

    @Override
    public String signDataByP7WithByte(byte[] data, String pin) {
        // signRawSyncBytes gives the PKCS#7 form, where signDataWithByte above uses
        // signPlainSyncBytes for a plain signature.
        SignResultVo resultVo = session().signRawSyncBytes(data, pin);
        LastResult.code = resultVo.getResultCode();
        LastResult.desc = resultVo.getResultDesc();
        // Only SAR_OK returns the signature; any other code yields null, with the reason left in
        // LastResult.
        return resultVo.getResultCode() == ResultCode.SAR_OK.getCode() ? resultVo.getSignData() : null;
    }

    @Override
    public int verifySignedData(String signData, String data, String cert) {
        byte[] plain;
        try {
            // decode throws on null or non-Base64 text; that is reported as SAR_IN_DATA_ERR, both
            // in LastResult and as the return value.
            plain = Base64Util.decode(data);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            return LastResult.code;
        }
        if (session().verifyRawSignatureAlt(signData, plain, cert)) {
            return ResultCode.SAR_OK.getCode();
        }
        // A failed verification that left a non-OK code in LastResult passes that code on; if
        // LastResult still reads SAR_OK, SAR_SIGNATURE_VERIFY_FAILED is returned, so a failure
        // never comes back as 0.
        return LastResult.code == ResultCode.SAR_OK.getCode() ? ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode() : LastResult.code;
    }

    /**
     * The parameters are set on every call, just before use, so the API acts on this container
     * whatever was set on it before; containerName fills two of the slots.
     */
    private SignApi session() {
        SignApi signApi = ServiceLocatorImpl.getInstance().getSignApi();
        signApi.setSignParams(containerName, engine.getAppName(), engine.getUserName(), engine.appHandle(),
                containerName, engine.containerHandle(containerName), algorithm, hashAlg);
        return signApi;
    }
}
