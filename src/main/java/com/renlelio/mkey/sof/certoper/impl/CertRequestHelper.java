/*
 * Runs certificate requests for the container chosen by bind, whose arguments sit in static fields
 * shared by every caller. The apply, re-apply, update and extend calls wrap their callback in an
 * Answer and hand it to request. request copies the bound state, runs issue on a new thread and
 * posts the result back through a main-looper Handler. issue opens or creates the application and
 * container and checks or sets the PIN. It then either makes new key pairs and a signed request or
 * takes the current certificate, and send blocks the worker until the server form answers. The
 * issued certificates are imported and recorded in the container store. The CSR calls instead
 * build the request synchronously on the caller's thread.
 */
package com.renlelio.mkey.sof.certoper.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.apply.PinHasher;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.constant.AlgorithmUtil;
import com.renlelio.mkey.sof.constant.AppConfig;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.core.biz.pin.impl.PinHashUtil;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.StringUtil;
import com.renlelio.mkey.sof.utils.endpoints.ApiUrls;

/**
 * The certificate requests of the container bound last: checks (or, for a new application, sets)
 * the PIN, makes the key pairs in the device, sends the PKCS#10 to the certificate server, imports
 * the certificates it issues and answers the callback on the main thread. The Local variants do
 * the same as the Remote ones: certificates only come from the server.
 */
public class CertRequestHelper {

    /**
     * Process-wide state that only bind writes, with no locking. request copies it into locals
     * before starting its thread, so a later bind does not change a request already running.
     * makeCsr reads it directly at the moment of the call.
     */
    private static PinHasher engine;
    private static String containerName;
    private static String userCN;
    private static String algorithm;
    private static int algKeyLen;
    private static boolean isDouble;
    private static int months;
    private static Context context;

    /** What an answer of a request is handed to. */
    private interface Answer {
        /**
         * When request calls this, csr is always null; the CSR calls answer their own callbacks
         * directly and never go through this interface.
         */
        void answer(ApplyCertResultVo resultVo, String csr);
    }

    /**
     * Replaces every bound field at once. It must run before any request or CSR call, since those
     * read the bound engine, container, algorithm and key length. The re-apply, update, info and
     * update-extend calls also take the bound months instead of a months argument.
     */
    public static void bind(PinHasher engine, String containerName, String userCN, String algorithm,
                            int algKeyLen, boolean isDouble, int months, String parameter, Context context) {
        CertRequestHelper.engine = engine;
        CertRequestHelper.containerName = containerName;
        CertRequestHelper.userCN = userCN;
        CertRequestHelper.algorithm = algorithm;
        CertRequestHelper.algKeyLen = algKeyLen;
        CertRequestHelper.isDouble = isDouble;
        CertRequestHelper.months = months;
        CertRequestHelper.context = context;
    }

    // ---- remote ----

    public static void applyEnterpriseCertRemote(Enterprise ent, int months, String pin, final ApplyEnterpriseCertCallBack callBack) {
        // Takes the caller's months and newKeys true, so a fresh key pair and PKCS#10 go to the
        // enterprise apply form; user is null, so send picks the enterprise form.
        request(ApiUrls.applyEntCertUrl, ent, null, pin, months, null, true, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.applyEnterpriseCertCallBack(resultVo);
            }
        });
    }

    public static void applyUserCertRemote(User user, int months, String pin, final ApplyUserCertCallBack callBack) {
        // Same as the enterprise apply, but the non-null User makes send post through the user
        // form and puts the user's organisation, city and province in the subject DN.
        request(ApiUrls.applyUserCertUrl, null, user, pin, months, null, true, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.applyUserCertCallBack(resultVo);
            }
        });
    }

    public static void reApplyEnterpriseCertRemote(Enterprise ent, String pin, String certSerial, final ReApplyEnterpriseCertCallBack callBack) {
        // A re-issue has no months argument, so the months last given to bind are sent, together
        // with the serial of the certificate to re-issue.
        request(ApiUrls.reissueEntCertUrl, ent, null, pin, months, certSerial, true, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.reApplyEnterpriseCertCallBack(resultVo);
            }
        });
    }

    public static void reApplyUserCertRemote(User user, String pin, String certSerial, final ReApplyUserCertCallBack callBack) {
        request(ApiUrls.reissueUserCertUrl, null, user, pin, months, certSerial, true, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.reApplyUserCertCallBack(resultVo);
            }
        });
    }

    /** operType 1 renews with new keys for the bound months; 2 extends the certificate as it is. */
    public static void updateCertRemote(int operType, String pin, final UpdateCertCallBack callBack) {
        Answer answer = new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.updateCertCallBack(resultVo);
            }
        };
        // Only 2 takes the extend path, which sends the current certificate and keeps the keys; 1
        // and every other value make new keys through the update form.
        if (operType == 2) {
            request(ApiUrls.extendCertUrl, null, null, pin, months, null, false, answer);
        } else {
            request(ApiUrls.updateCertUrl, null, null, pin, months, null, true, answer);
        }
    }

    public static void updateEntInfoRemote(Enterprise ent, String pin, final UpdateEntInfoCallBack callBack) {
        // With newKeys false the existing signing certificate is sent with the new details. The
        // container must already hold a certificate, or SAR_CERT_NOT_EXIST comes back after the
        // PIN check.
        request(ApiUrls.updateCertEntUrl, ent, null, pin, months, null, false, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.updateEntInfoCallBack(resultVo);
            }
        });
    }

    public static void updateUserInfoRemote(User user, String pin, final UpdateUserInfoCallBack callBack) {
        request(ApiUrls.updateCertUserUrl, null, user, pin, months, null, false, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.updateUserInfoCallBack(resultVo);
            }
        });
    }

    public static void genEnterpriseCSRRemote(Enterprise ent, final GenEnterpriseCSRCallBack callBack) {
        // Runs synchronously on the caller's thread, not through the main-looper path, and ent
        // must not be null. A null CSR, from a missing application or a failure while building it,
        // is reported as SAR_UNKNOWN_ERR and the null is passed on as the second argument.
        String csr = makeCsr(ent.getEntName(), ent.getCity(), ent.getProvince());
        callBack.genEnterpriseCSRCallBack(csrResult(csr), csr);
    }

    public static void genUserCSRRemote(User user, final GenUserCSRCallBack callBack) {
        String csr = makeCsr(user.getOrg(), user.getCity(), user.getProvince());
        callBack.genUserCSRCallBack(csrResult(csr), csr);
    }

    /** Extends the signing certificate (and the exchange one) by months, keeping the keys; no PIN. */
    public static void extendCert(int months, final DelayCertCallBack callBack) {
        // A null pin skips both the PIN check and application creation, so with no application on
        // the device the answer is SAR_CERT_NOT_EXIST.
        request(ApiUrls.extendCertUrl, null, null, null, months, null, false, new Answer() {
            public void answer(ApplyCertResultVo resultVo, String csr) {
                callBack.delayCertCallBack(resultVo);
            }
        });
    }

    // ---- local: the same requests ----

    public static void applyEnterpriseCertLocal(Enterprise ent, int months, String pin, ApplyEnterpriseCertCallBack callBack) {
        // Each Local call forwards unchanged to its Remote counterpart, so both share the same
        // server round trip, result codes and callback thread.
        applyEnterpriseCertRemote(ent, months, pin, callBack);
    }

    public static void applyUserCertLocal(User user, int months, String pin, ApplyUserCertCallBack callBack) {
        applyUserCertRemote(user, months, pin, callBack);
    }

    public static void reApplyEnterpriseCertLocal(Enterprise ent, String pin, String certSerial, ReApplyEnterpriseCertCallBack callBack) {
        reApplyEnterpriseCertRemote(ent, pin, certSerial, callBack);
    }

    public static void reApplyUserCertLocal(User user, String pin, String certSerial, ReApplyUserCertCallBack callBack) {
        reApplyUserCertRemote(user, pin, certSerial, callBack);
    }

    public static void updateCertLocal(int operType, String pin, UpdateCertCallBack callBack) {
        updateCertRemote(operType, pin, callBack);
    }

    public static void updateEntInfoLocal(Enterprise ent, String pin, UpdateEntInfoCallBack callBack) {
        updateEntInfoRemote(ent, pin, callBack);
    }

    public static void updateUserInfoLocal(User user, String pin, UpdateUserInfoCallBack callBack) {
        updateUserInfoRemote(user, pin, callBack);
    }

    public static void genEnterpriseCSRLocal(Enterprise ent, GenEnterpriseCSRCallBack callBack) {
        genEnterpriseCSRRemote(ent, callBack);
    }

    public static void genUserCSRLocal(User user, GenUserCSRCallBack callBack) {
        genUserCSRRemote(user, callBack);
    }

    // ---- the work ----

    /**
     * newKeys: new key pairs and a PKCS#10 go to the server; otherwise the current signing
     * certificate goes, to be issued again (extended or with new details). A null pin skips the
     * PIN check (extension).
     */
    private static void request(final String url, final Enterprise ent, final User user, final String pin,
                                final int months, final String certSerial, final boolean newKeys, final Answer answer) {
        // The bound fields are copied into final locals here, on the caller's thread. The worker
        // therefore sees the values current at call time even if bind runs again before it starts.
        final PinHasher engine = CertRequestHelper.engine;
        final String containerName = CertRequestHelper.containerName;
        final String userCN = CertRequestHelper.userCN;
        final String algorithm = CertRequestHelper.algorithm;
        final int keyLen = CertRequestHelper.algKeyLen;
        final boolean isDouble = CertRequestHelper.isDouble;
        // The Handler is tied to the main looper, so the Answer, and with it the caller's
        // callback, runs on the main thread whichever thread called request.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from issue leaves this empty result and is reported as
                // SAR_UNKNOWN_ERR. Examples are a retry-count setting that is not a number and an
                // interrupted wait in send.
                ApplyCertResultVo resultVo = new ApplyCertResultVo();
                try {
                    resultVo = issue(engine, url, ent, user, pin, months, certSerial, newKeys,
                            containerName, userCN, algorithm, keyLen, isDouble);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                    resultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc());
                }
                final ApplyCertResultVo result = resultVo;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.answer(result, null);
                    }
                });
            }
        }).start();
    }

    private static ApplyCertResultVo issue(PinHasher engine, String url, Enterprise ent, User user, String pin,
                                           int months, String certSerial, boolean newKeys, String containerName,
                                           String userCN, String algorithm, int keyLen, boolean isDouble) throws Exception {
        ServiceLocator locator = ServiceLocatorImpl.getInstance();
        CryptoDevice device = locator.getCryptoDevice();
        CertStore store = locator.getCertStore();
        // The engine's application name is both the device application to open and the key of the
        // stored AppInfo and ContainerInfo records. An openApplication result of 0 means there is
        // no such application yet.
        String appId = engine.getAppName();
        long appHandle = device.openApplication(appId);
        // Three PIN cases. An empty PIN is rejected with SAR_IN_DATA_ERR. A missing application is
        // created with the hashed PIN, which is how a first application sets its PIN. An existing
        // application must verify the PIN before any key work. With a null PIN nothing is checked,
        // but the application must already exist.
        if (pin != null) {
            if (StringUtil.isEmpty(pin)) {
                return result(ResultCode.SAR_IN_DATA_ERR.getCode(), ResultCode.SAR_IN_DATA_ERR.getDesc());
            }
            if (appHandle == 0) {
                // Integer.parseInt throws on a retry-count setting that is not a number, which
                // ends the request as SAR_UNKNOWN_ERR; after creation the stored AppInfo is
                // flagged as having a PIN.
                appHandle = device.createApplication(appId, PinHashUtil.hash(pin, (Long) null),
                        Integer.parseInt(AppConfig.pinRetryTimes.trim()));
                AppInfo appInfo = store.getAppInfo(appId);
                appInfo.setIsPinSet(1);
                store.saveAppInfo(appInfo);
            } else {
                IPinManager pinManager = locator.getPinManager();
                // The session is set on the pin manager before verifyPin, and a failed check
                // returns its own code and description unchanged.
                pinManager.setSession(appHandle, appId, engine.getUserName(), algorithm, containerName);
                PinResultVo pinResult = pinManager.verifyPin(pin, 0);
                if (pinResult.getResultCode() != ResultCode.SAR_OK.getCode()) {
                    return result(pinResult.getResultCode(), pinResult.getResultDesc());
                }
            }
        } else if (appHandle == 0) {
            return result(ResultCode.SAR_CERT_NOT_EXIST.getCode(), ResultCode.SAR_CERT_NOT_EXIST.getDesc());
        }
        // A missing container is created, so a new application or a new container name is ready
        // for key generation.
        long container = device.openContainer(appHandle, containerName);
        if (container == 0) {
            container = device.createContainer(appHandle, containerName);
        }
        int algId = AlgorithmUtil.getAsymAlgId(algorithm);
        String sign;
        String encPublicKey = null;
        // New keys means the signing pair always and the encryption pair only for
        // double-certificate containers, whose public key travels beside the request. The signing
        // public key is decoded and passed to buildPublicKeyBlob with the subject DN to make the
        // signed request.
        if (newKeys) {
            device.genKeyPair(container, true, algId, keyLen);
            if (isDouble) {
                device.genKeyPair(container, false, algId, keyLen);
                encPublicKey = exportPublicKey(device, container, false, algId);
            }
            byte[] key = Base64Util.decode(exportPublicKey(device, container, true, algId));
            sign = locator.getCertParser().buildPublicKeyBlob(appHandle, containerName, 2, key, new Integer(key.length),
                    subjectDn(userCN, ent, user), algId, 1);
            if (sign == null) {
                return result(ResultCode.SAR_UNKNOWN_ERR.getCode(), ResultCode.SAR_UNKNOWN_ERR.getDesc());
            }
        } else {
            // Without new keys, the current signing certificate takes the request's place. For
            // double containers, the exchange certificate goes in the encryption-key slot.
            sign = engine.exportCert(containerName, true);
            if (sign == null) {
                return result(ResultCode.SAR_CERT_NOT_EXIST.getCode(), ResultCode.SAR_CERT_NOT_EXIST.getDesc());
            }
            if (isDouble) {
                encPublicKey = engine.exportCert(containerName, false);
            }
        }
        // Blocks this worker until the server answers; any code but the network success code is
        // turned into a result code and description through ResultConverter.
        NetResultVo answer = send(locator, url, appId, containerName, sign, ent, user, algorithm, certSerial, encPublicKey, months);
        if (!ResultConverter.NET_SUCCESS.getCode().equals(answer.getResultCode())) {
            ResultVo resultVo = ResultConverter.convert(answer);
            return result(resultVo.getResultCode(), resultVo.getResultDesc());
        }
        byte[] signCert = Base64Util.decode(answer.getSignCert());
        // The signing certificate import must return 0, or SAR_CERT_CODED_ERR comes back; the
        // encryption certificate is imported only when the server returned a non-empty one.
        if (device.importCert(container, true, signCert, signCert.length) != 0) {
            return result(ResultCode.SAR_CERT_CODED_ERR.getCode(), ResultCode.SAR_CERT_CODED_ERR.getDesc());
        }
        if (!StringUtil.isEmpty(answer.getEncCert())) {
            byte[] encCert = Base64Util.decode(answer.getEncCert());
            device.importCert(container, false, encCert, encCert.length);
        }
        // On first issue the container record is created, with the container name as its apply
        // number. On every success it is marked as holding an imported certificate, and
        // certChangeFlag goes up by one, for example from 2 to 3.
        ContainerInfo info = store.queryContainer(appId, containerName);
        if (info == null) {
            info = new ContainerInfo();
            info.setAppName(appId);
            info.setContainerName(containerName);
            info.setCertApplyNo(containerName);
        }
        info.setIsCertExist(1);
        info.setIsCertImport(1);
        info.setIsDouble(isDouble ? 1 : 0);
        info.setAlgKeyLen(keyLen);
        info.setCertChangeFlag(info.getCertChangeFlag() + 1);
        store.saveContainer(info);
        return result(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
    }

    /** Posts a request through the server's Enterprise or User form and waits for its answer. */
    private static NetResultVo send(ServiceLocator locator, String url, String appId, String containerName, String sign,
                                    Enterprise ent, User user, String algorithm, String certSerial,
                                    String encPublicKey, int months) throws InterruptedException {
        // The server call is asynchronous: the one-element array carries the answer out of the
        // callback, and the lock lets this worker wait for it. Success and failure both end the
        // wait, so the caller checks the result code itself.
        final NetResultVo[] answer = new NetResultVo[1];
        final Object lock = new Object();
        NetResultCallBack callBack = new NetResultCallBack() {
            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                done(netResultVo);
            }

            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                done(netResultVo);
            }

            private void done(NetResultVo netResultVo) {
                synchronized (lock) {
                    answer[0] = netResultVo;
                    lock.notifyAll();
                }
            }
        };
        // A User picks the user form; otherwise the enterprise form is used, also when both are
        // null as in update and extend, in which case ent goes as null.
        if (user != null) {
            locator.getServerApi().sendAsync(appId, containerName, sign, url, user, algorithm, certSerial, encPublicKey,
                    String.valueOf(months), callBack);
        } else {
            locator.getServerApi().sendAsync(appId, containerName, sign, url, ent, algorithm, certSerial, encPublicKey,
                    String.valueOf(months), callBack);
        }
        // Waiting is skipped when the callback has already run before this point, and the loop
        // goes back to waiting after a spurious wakeup.
        synchronized (lock) {
            while (answer[0] == null) {
                lock.wait();
            }
        }
        return answer[0];
    }

    /** Base64 of a public key of the container: the SM2 key blob, or the RSA key. */
    private static String exportPublicKey(CryptoDevice device, long container, boolean signFlag, int algId) {
        // A 2048-byte buffer is offered to the device. A nonzero return gives null, which makeCsr
        // takes as the sign to generate the signing pair. RSA uses the RSA export, while SM2 and
        // THRESHOLD both use the SM2 export.
        byte[] blob = new byte[2048];
        Integer blobLen = new Integer(blob.length);
        int ret = algId == AlgorithmUtil.SGD_RSA
                ? device.exportRsaPublicKey(container, signFlag, blob, blobLen)
                : device.exportSm2PublicKey(container, signFlag, blob, blobLen);
        return ret == 0 ? Base64Util.encode(blob, blobLen) : null;
    }

    private static String subjectDn(String cn, Enterprise ent, User user) {
        // Enterprise details win over user details and empty parts are left out, with C=CN always
        // at the end. For example, cn u1, org Org1, no city and province P give
        // CN=u1,O=Org1,ST=P,C=CN.
        StringBuilder dn = new StringBuilder("CN=").append(cn);
        String org = ent != null ? ent.getEntName() : user != null ? user.getOrg() : null;
        String city = ent != null ? ent.getCity() : user != null ? user.getCity() : null;
        String province = ent != null ? ent.getProvince() : user != null ? user.getProvince() : null;
        if (!StringUtil.isEmpty(org)) {
            dn.append(",O=").append(org);
        }
        if (!StringUtil.isEmpty(city)) {
            dn.append(",L=").append(city);
        }
        if (!StringUtil.isEmpty(province)) {
            dn.append(",ST=").append(province);
        }
        return dn.append(",C=CN").toString();
    }

    /** A PKCS#10 of the bound container's signing key (made first when missing), or null. */
    private static String makeCsr(String org, String city, String province) {
        ServiceLocator locator = ServiceLocatorImpl.getInstance();
        CryptoDevice device = locator.getCryptoDevice();
        // Handles come from the engine rather than from the device opens that issue uses. Without
        // an application there is nothing to hold the key, so null is returned and reported as
        // SAR_UNKNOWN_ERR.
        long appHandle = engine.appHandle();
        long container = engine.containerHandle(containerName);
        if (appHandle == 0) {
            return null;
        }
        if (container == 0) {
            container = device.createContainer(appHandle, containerName);
        }
        int algId = AlgorithmUtil.getAsymAlgId(algorithm);
        // An existing signing key is reused; only when its export fails is a new pair made and
        // exported again, so repeated CSR calls sign with the same key.
        String key = exportPublicKey(device, container, true, algId);
        if (key == null) {
            device.genKeyPair(container, true, algId, algKeyLen);
            key = exportPublicKey(device, container, true, algId);
        }
        try {
            byte[] blob = Base64Util.decode(key);
            // The details are wrapped in a throwaway User so subjectDn takes its user branch; any
            // exception while decoding or building yields null.
            User subject = new User();
            subject.setOrg(org);
            subject.setCity(city);
            subject.setProvince(province);
            return locator.getCertParser().buildPublicKeyBlob(appHandle, containerName, 2, blob, new Integer(blob.length),
                    subjectDn(userCN, null, subject), algId, 1);
        } catch (Exception e) {
            return null;
        }
    }

    private static ApplyCertResultVo csrResult(String csr) {
        // The CSR calls have only this two-way outcome: OK whenever makeCsr returned text,
        // SAR_UNKNOWN_ERR otherwise.
        return csr == null ? result(ResultCode.SAR_UNKNOWN_ERR.getCode(), ResultCode.SAR_UNKNOWN_ERR.getDesc())
                : result(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
    }

    private static ApplyCertResultVo result(int code, String desc) {
        ApplyCertResultVo resultVo = new ApplyCertResultVo();
        resultVo.setResultCode(code);
        resultVo.setResultDesc(desc);
        return resultVo;
    }
}
