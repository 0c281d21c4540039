/*
 * Holds the fixed settings of one container and carries out its certificate calls. Every apply,
 * re-apply, renew or extend call first goes through remote. remote binds these settings, the
 * months and the Context into CertRequestHelper's shared state, then builds a RemoteCertOperation
 * on the Context, so setContext must come first. The export and getCertInfo calls read the
 * container's certificates straight through the engine and report their outcome in LastResult.
 */
package com.renlelio.mkey.sof.certoper.impl;

import android.content.Context;

import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.apply.PinHasher;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.constant.LastResult;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;

/**
 * The certificate object of one container: applies, re-applies, renews and extends through the
 * remote certificate operation (answering the Context's callbacks) and reads the certificates.
 */
public class PinCertOperation implements CertOperWithPin {

    private final PinHasher engine;
    private final String containerName;
    private final String userCN;
    private final String algorithm;
    private final int algKeyLen;
    private final boolean isDouble;
    /**
     * Null until setContext; every remote call passes it on, and delayCert casts it to
     * DelayCertCallBack.
     */
    private Context context;

    public PinCertOperation(PinHasher engine, String containerName, String userCN, String algorithm, int algKeyLen, boolean isDouble) {
        this.engine = engine;
        this.containerName = containerName;
        this.userCN = userCN;
        this.algorithm = algorithm;
        this.algKeyLen = algKeyLen;
        this.isDouble = isDouble;
    }

    @Override
    public PinCertOperation setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public void applyUserCert(User user, String pin, int months, String parameter) {
        remote(months, parameter).applyUserCert(user, months, pin);
    }

    @Override
    public void reApplyUserCert(User user, String pin, String certSerial, String parameter) {
        // A re-issue has no months of its own, so 0 is bound alongside the other settings.
        remote(0, parameter).reApplyUserCert(user, pin, certSerial);
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, String pin, int months, String parameter) {
        remote(months, parameter).applyEnterpriseCert(enterprise, months, pin);
    }

    @Override
    public void reApplyEnterpriseCert(Enterprise enterprise, String pin, String certSerial, String parameter) {
        remote(0, parameter).reApplyEnterpriseCert(enterprise, pin, certSerial);
    }

    @Override
    public void updateCert(String pin, int months, String parameter) {
        // operType 1 asks for renewal with new key pairs for the given months.
        remote(months, parameter).updateCert(1, pin);
    }

    @Override
    public void delayCert(int months, String parameter) {
        // The returned operation is not used; the call is made for its bind, which sets the engine
        // and container that extendCert's request reads. The cast throws ClassCastException if the
        // Context does not implement DelayCertCallBack.
        remote(months, parameter);
        CertRequestHelper.extendCert(months, (DelayCertCallBack) context);
    }

    @Override
    public String exportUserCert() {
        return engine.exportCert(containerName, true);
    }

    @Override
    public String exportExChangeUserCert() {
        return engine.exportCert(containerName, false);
    }

    /**
     * Item 1 version, 2 subject CN, 3 serial, 5/6/7/8/9/10 issuer O/OU/S/CN/L/Email, 11/12 validity,
     * 14/15/16/18/19 subject O/OU/S/L/Email; the country items (4, 13) and 17 are empty.
     */
    @Override
    public String getCertInfo(int item) {
        // LastResult carries the outcome next to the returned string. A missing certificate gives
        // SAR_CERT_NOT_EXIST and an unparsable one SAR_CERT_CODED_ERR, both returning an empty
        // string.
        String cert = exportUserCert();
        if (cert == null) {
            LastResult.code = ResultCode.SAR_CERT_NOT_EXIST.getCode();
            LastResult.desc = ResultCode.SAR_CERT_NOT_EXIST.getDesc();
            return "";
        }
        CertInfo info;
        try {
            info = ServiceLocatorImpl.getInstance().getCertParser().parseCertInfo(Base64Util.decode(cert));
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_CERT_CODED_ERR.getCode();
            LastResult.desc = ResultCode.SAR_CERT_CODED_ERR.getDesc();
            return "";
        }
        // Missing issuer or subject names become empty CertDN objects, so the lookups below need
        // no null checks and yield empty strings.
        CertDN issuer = info.getIssuer() == null ? new CertDN() : info.getIssuer();
        CertDN subject = info.getSubject() == null ? new CertDN() : info.getSubject();
        String value;
        // Items without a case, such as 4, 13, 17 or 20, fall to null and come back as an empty
        // string while LastResult still says SAR_OK.
        switch (item) {
            case 1: value = info.getVersion(); break;
            case 2: value = info.getSubjectCN(); break;
            case 3: value = info.getSerial(); break;
            case 5: value = issuer.getOrg(); break;
            case 6: value = issuer.getOU(); break;
            case 7: value = issuer.getS(); break;
            case 8: value = issuer.getCN(); break;
            case 9: value = issuer.getL(); break;
            case 10: value = issuer.getEmail(); break;
            case 11: value = info.getStartDate(); break;
            case 12: value = info.getEndDate(); break;
            case 14: value = subject.getOrg(); break;
            case 15: value = subject.getOU(); break;
            case 16: value = subject.getS(); break;
            case 18: value = subject.getL(); break;
            case 19: value = subject.getEmail(); break;
            default: value = null;
        }
        LastResult.code = ResultCode.SAR_OK.getCode();
        LastResult.desc = ResultCode.SAR_OK.getDesc();
        return value == null ? "" : value;
    }

    private RemoteCertOperation remote(int months, String parameter) {
        // bind runs before the operation is made, and each call makes a new RemoteCertOperation
        // bound to the current Context.
        CertRequestHelper.bind(engine, containerName, userCN, algorithm, algKeyLen, isDouble, months, parameter, context);
        return new RemoteCertOperation().bindContext(context);
    }
}
