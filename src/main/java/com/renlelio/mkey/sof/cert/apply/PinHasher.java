/*
 * Manages one user's application in the key device and hands out certificate, signature and
 * asymmetric objects, each bound to a container. initialize, or checkAppStatus followed by
 * handleState, must run first. It stores appId and userName, records the application locally, and
 * sets ready only when both the mobile key status and the application status are 1. Each PIN
 * factory checks ready and its arguments, then records the container and algorithm as the current
 * selection. It then builds an object that calls back into this engine for handles and
 * certificates. Checks and public calls write their result to the static LastResult, which
 * getLastError reads back.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.asymmetric.impl.PinAsymmetric;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.certoper.impl.LocalCertOperation;
import com.renlelio.mkey.sof.certoper.impl.PinCertOperation;
import com.renlelio.mkey.sof.certoper.impl.RemoteCertOperation;
import com.renlelio.mkey.sof.constant.LastResult;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.operation.OperationApi;
import com.renlelio.mkey.sof.operation.impl.CertOperation;
import com.renlelio.mkey.sof.operation.impl.KeyOperation;
import com.renlelio.mkey.sof.operation.impl.PinOperation;
import com.renlelio.mkey.sof.operation.impl.SessionOperation;
import com.renlelio.mkey.sof.operation.impl.SignOperation;
import com.renlelio.mkey.sof.operation.impl.TokenOperation;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.signature.impl.PinSignature;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.NetRequestUtils;
import com.renlelio.mkey.sof.utils.StringUtil;

import java.util.List;

/**
 * The SDK's engine and its public entry object: initialises the application of a user in the key
 * and hands out the certificate, signature and asymmetric objects of one container (named by the
 * certificate application number).
 */
public class PinHasher implements MKeyWithPin {

    /**
     * setContext replaces this; it is bound to every operation object and to the PIN manager built
     * here.
     */
    protected Context context;
    /**
     * appId and userName are set by initialize or checkAppStatus; before that, handle and store
     * lookups receive null.
     */
    protected String userName;
    protected String appId;
    protected String deviceId;
    /**
     * Copied from the stored record by checkAppStatus. It is generated only when the application
     * record is first created and is kept on later runs.
     */
    protected String applicationNo;

    private final CryptoDevice device;
    private final CertStore store;
    /**
     * Set only by handleState, and true only when both statuses were 1. The PIN factories,
     * modifyPIN and deleteKey all refuse with SAR_NOT_INITIALIZE while it is false.
     */
    private boolean ready;
    /**
     * Holds the container and algorithm of the most recent PIN factory call; modifyPIN works on
     * this container.
     */
    private String containerName;
    private String algorithm;

    public PinHasher(Context context) {
        this.context = context;
        // The device id, the device and the store are taken from the locator once, here, and do
        // not change afterwards.
        ServiceLocator locator = ServiceLocatorImpl.init(context);
        deviceId = locator.getDeviceInfoUtil().getDeviceId();
        device = locator.getCryptoDevice();
        store = locator.getCertStore();
    }

    public void finalize() {
    }

    @Override
    public PinHasher setContext(Context context) {
        this.context = context;
        // Besides storing the context, this passes it to ServiceLocatorImpl.init again.
        ServiceLocatorImpl.init(context);
        return this;
    }

    // ---- public API ----

    @Override
    public CertOperWithPin getCertOperInstance(String certApplyNo, String userCN, String algorithm, int algKeyLen, boolean isDouble) {
        return createCertOperWithPin(certApplyNo, userCN, algorithm, algKeyLen, isDouble);
    }

    @Override
    public SignatureWithPin getSignatureInstance(String certApplyNo, String userCN, String algorithm, String hashAlg) {
        return signWithPin(certApplyNo, userCN, algorithm, hashAlg);
    }

    @Override
    public PinAsymmetric getAsymmetricInstance(String certApplyNo, String userCN, String algorithm) {
        // On failure the reason is left in LastResult, and the current selection stays as it was.
        if (!checkReady(certApplyNo, userCN)) {
            return null;
        }
        select(certApplyNo, algorithm);
        return new PinAsymmetric(this, certApplyNo, algorithm);
    }

    @Override
    public ResultVo getLastError() {
        return checkStatus();
    }

    /** The certificates of this application's containers that hold one. */
    @Override
    public UserCert getUserList() {
        UserCert userCert = new UserCert();
        List<ContainerInfo> containers = store.listContainers(appId);
        for (ContainerInfo info : containers) {
            // Only containers marked as imported (1) are read. The signing certificate (true) of
            // each is exported, decoded and parsed.
            if (info.getIsCertImport() != 1) {
                continue;
            }
            String cert = exportCert(info.getContainerName(), true);
            if (cert != null) {
                try {
                    CertInfo certInfo = ServiceLocatorImpl.getInstance().getCertParser().parseCertInfo(Base64Util.decode(cert));
                    userCert.getCertList().add(certInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setLast(ResultCode.SAR_OK);
        return userCert;
    }

    @Override
    public boolean modifyPIN(String oldPin, String newPin) {
        // Requires both initialisation and the application being present in the device; the
        // appHandle call below opens it once more.
        if (!ready || device.openApplication(appId) == 0) {
            setLast(ResultCode.SAR_NOT_INITIALIZE);
            return false;
        }
        IPinManager pinManager = ServiceLocatorImpl.getInstance().getPinManager();
        pinManager.setContext(context);
        Long appHandle = appHandle();
        pinManager.setSession(appHandle, appId, userName, algorithm, containerName);
        // If no factory has been called yet, the container is null, and so is the threshold
        // number.
        ContainerInfo info = containerName == null ? null : store.queryContainer(appId, containerName);
        PinResultVo result = pinManager.checkPinOnline(appId, appHandle, containerName, algorithm,
                info == null ? null : info.getThresholdNo(), oldPin, newPin);
        // The PIN manager's own code and description replace the last result, so getLastError
        // reports why a change failed.
        LastResult.code = result.getResultCode();
        LastResult.desc = result.getResultDesc();
        return result.getResultCode() == ResultCode.SAR_OK.getCode();
    }

    @Override
    public boolean deleteKey() {
        if (!ready) {
            setLast(ResultCode.SAR_NOT_INITIALIZE);
            return false;
        }
        // The device application is deleted first, then each stored container record of this
        // application; the result is SAR_OK whatever deleteApplication returns.
        device.deleteApplication(appId);
        for (ContainerInfo info : store.listContainers(appId)) {
            store.deleteContainer(appId, info.getContainerName());
        }
        AppInfo appInfo = store.getAppInfo(appId);
        // The application record itself is kept, but its PIN, its cache and lock times and its
        // PIN-set flag are cleared.
        if (appInfo != null) {
            appInfo.setPin("");
            appInfo.setPinCacheTimeST("");
            appInfo.setPinLockTimeST("");
            appInfo.setIsPinSet(0);
            store.saveAppInfo(appInfo);
        }
        setLast(ResultCode.SAR_OK);
        return true;
    }

    // ---- handles ----

    public String getUserName() {
        return userName;
    }

    public String getAppName() {
        return appId;
    }

    /** The device handle of this application, 0 when it is not in the key yet. */
    public Long appHandle() {
        return device.openApplication(appId);
    }

    /** The device handle of a container, 0 when it is not in the key. */
    public Long containerHandle(String containerName) {
        // The application is opened first; if it is missing, no container lookup is made and 0 is
        // returned.
        long app = device.openApplication(appId);
        return app == 0 ? 0L : device.openContainer(app, containerName);
    }

    /** Base64 of the signing (true) or exchange (false) certificate of a container, or null. */
    public String exportCert(String containerName, boolean signFlag) {
        // Uses a 4096-byte buffer whose length is passed to the device. The result is null when
        // the container handle is 0 or the device returns a nonzero code.
        byte[] cert = new byte[4096];
        Integer certLen = new Integer(cert.length);
        Long container = containerHandle(containerName);
        if (container == 0 || device.exportCert(container, signFlag, cert, certLen) != 0) {
            return null;
        }
        return Base64Util.encode(cert, certLen);
    }

    // ---- factories ----

    public OperationApi createOperation(String appId, String containerName, String userName) {
        // This factory and the similar ones below build a new operation bound only to this
        // engine's context; their arguments are not passed on.
        return new SessionOperation().bindContext(context);
    }

    public OperationApi createSignOperation(String appId, String containerName, String userName) {
        return new SignOperation().bindContext(context);
    }

    public PinOperation createPinOperation(String appId, String containerName, String userName) {
        return new PinOperation().bindContext(context);
    }

    public CertOperWithoutPin createCertOperWithoutPin(String appId, String containerName, String pinValue, int certNo, boolean certUsage) {
        return new RemoteCertOperation().bindContext(context);
    }

    public CertOperWithoutPin createCertOperWithoutPinAlt(String appId, String containerName, String userName, int certNo, boolean certUsage) {
        return new LocalCertOperation().bindContext(context);
    }

    /** The certificate object of container certApplyNo, or null (see getLastError). */
    public CertOperWithPin createCertOperWithPin(String certApplyNo, String userCN, String algorithm, int algKeyLen, boolean isDouble) {
        if (!checkReady(certApplyNo, userCN)) {
            return null;
        }
        select(certApplyNo, algorithm);
        // An existing container record is reused. A new record uses certApplyNo as both its
        // container name and its application number.
        ContainerInfo info = store.queryContainer(appId, certApplyNo);
        if (info == null) {
            info = new ContainerInfo();
            info.setAppName(appId);
            info.setContainerName(certApplyNo);
            info.setCertApplyNo(certApplyNo);
        }
        // The key length and the double flag from the latest call overwrite the stored values each
        // time.
        info.setIsDouble(isDouble ? 1 : 0);
        info.setAlgKeyLen(algKeyLen);
        store.saveContainer(info);
        return new PinCertOperation(this, certApplyNo, userCN, algorithm, algKeyLen, isDouble);
    }

    public CertOperation createCertOperation(String appId, String containerName, String userName) {
        return new CertOperation().bindContext(context);
    }

    public CertOperation createCertOperationAlt(String userName, String containerName, String keyContainerPin) {
        return new CertOperation().bindContext(context);
    }

    public KeyOperation createCertOperationAlt2(String appId, String containerName, String userName) {
        return new KeyOperation().bindContext(context);
    }

    public SignatureWithoutPin signWithoutPin(String appId, String containerName, String pinValue, String userName) {
        // Only containerName reaches the signature object; algorithm and hash algorithm are null,
        // and there is no readiness check and no selection.
        return new PinSignature(this, containerName, null, null);
    }

    public SignatureWithoutPin signWithoutPinAlt(String appId, String containerName, String pinValue, String userName) {
        return new PinSignature(this, containerName, null, null);
    }

    /** The signature object of container certApplyNo, or null (see getLastError). */
    public SignatureWithPin signWithPin(String certApplyNo, String userCN, String algorithm, String hashAlg) {
        // Same rules as createCertOperWithPin, but nothing is written to the store.
        if (!checkReady(certApplyNo, userCN)) {
            return null;
        }
        select(certApplyNo, algorithm);
        return new PinSignature(this, certApplyNo, algorithm, hashAlg);
    }

    public SignOperation createSignatureOperation(String appId, String containerName, String pinValue, String userName) {
        return new SignOperation().bindContext(context);
    }

    public SignOperation createSignatureOperationAlt(String appId, String containerName, String pinValue, String userName) {
        return new SignOperation().bindContext(context);
    }

    public TokenOperation createSignatureOperationAlt2(String appId, String containerName, String pinValue, String userName) {
        return new TokenOperation().bindContext(context);
    }

    // ---- state ----

    public ResultVo checkStatus() {
        // Reads the shared LastResult, so it reflects whatever wrote it last, not necessarily this
        // instance.
        ResultVo resultVo = new ResultVo();
        resultVo.setResultCode(LastResult.code);
        resultVo.setResultDesc(LastResult.desc);
        return resultVo;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Offline initialisation: the application is checked locally, and the key and the application
     * are as active as the server last said (not active before it has said).
     */
    public void initialize(String appId, String userName, String userPassword, InitializeCallBack callBack) {
        this.appId = appId;
        this.userName = userName;
        // -2 means the arguments were empty and the callback has already been answered.
        int state = checkAppStatus(appId, userName, userPassword, callBack);
        if (state == -2) {
            return;
        }
        MKeyInfo mKeyInfo = store.getMKeyInfo();
        // A missing key record counts as status 0, so initialisation then ends with
        // SAR_NOT_INITIALIZE. This step relies on the application record that checkAppStatus has
        // just saved.
        handleState(mKeyInfo == null ? 0 : mKeyInfo.getmKeyStatus(), store.getAppInfo(appId).getAppStatus(), state, callBack);
    }

    /**
     * Stores the application of this user (with an application number) and answers 1 when its
     * keys are in the device, 0 when they are not yet; -2 after reporting bad arguments to the
     * callback.
     */
    public int checkAppStatus(String appId, String userName, String userPassword, InitializeCallBack callBack) {
        // If appId or userName is empty, SAR_IN_DATA_ERR goes both to LastResult and to the
        // callback, and the fields are left unchanged.
        if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(userName)) {
            ResultVo resultVo = new ResultVo();
            resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            setLast(ResultCode.SAR_IN_DATA_ERR);
            callBack.initializeCallBack(resultVo);
            return -2;
        }
        this.appId = appId;
        this.userName = userName;
        AppInfo appInfo = store.getAppInfo(appId);
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setAppName(appId);
            // The number is the current time in milliseconds followed, without padding, by the
            // device id's hash reduced below 1000000. For example, a time of 5000 and a remainder
            // of 42 give "500042".
            appInfo.setApplicationNo(Long.toString(System.currentTimeMillis()) + (Math.abs(deviceId.hashCode()) % 1000000));
        }
        // The user name and business number are refreshed on every call, including for an existing
        // record.
        appInfo.setBusinessUserName(userName);
        appInfo.setBusinessNo(appId);
        store.saveAppInfo(appInfo);
        applicationNo = appInfo.getApplicationNo();
        // Returns 1 when the application already exists in the device and 0 when it does not yet.
        return device.openApplication(appId) != 0 ? 1 : 0;
    }

    /**
     * Ends initialisation: SAR_OK when the mobile key (mkeyState) and the application
     * (applyState) are active (1); the key's identity and both states are stored.
     */
    public void handleState(int mkeyState, int applyState, int state, InitializeCallBack callBack) {
        MKeyInfo mKeyInfo = store.getMKeyInfo();
        if (mKeyInfo == null) {
            mKeyInfo = new MKeyInfo();
            mKeyInfo.setmKeyId(deviceId);
        }
        mKeyInfo.setmKeyStatus(mkeyState);
        // isUpload records whether a network was available at this moment: 1 if so, 0 if not.
        mKeyInfo.setIsUpload(NetRequestUtils.isNetworkAvailable(context) ? 1 : 0);
        store.saveMKeyInfo(mKeyInfo);
        AppInfo appInfo = store.getAppInfo(appId);
        // Updates the application record saved by checkAppStatus; no record is created here.
        appInfo.setAppStatus(applyState);
        store.saveAppInfo(appInfo);
        // Only both statuses equal to 1 give SAR_OK. For example, key 1 with application 0 gives
        // SAR_NOT_INITIALIZE and leaves ready false. The state argument does not affect the
        // result.
        ResultCode code = mkeyState == 1 && applyState == 1 ? ResultCode.SAR_OK : ResultCode.SAR_NOT_INITIALIZE;
        ready = code == ResultCode.SAR_OK;
        setLast(code);
        ResultVo resultVo = new ResultVo();
        resultVo.setResultCode(code.getCode());
        resultVo.setResultDesc(code.getDesc());
        callBack.initializeCallBack(resultVo);
    }

    /**
     * Checks readiness before the arguments; a pass also resets the last result to SAR_OK.
     */
    private boolean checkReady(String certApplyNo, String userCN) {
        if (!ready) {
            setLast(ResultCode.SAR_NOT_INITIALIZE);
            return false;
        }
        if (StringUtil.isEmpty(certApplyNo) || StringUtil.isEmpty(userCN)) {
            setLast(ResultCode.SAR_IN_DATA_ERR);
            return false;
        }
        setLast(ResultCode.SAR_OK);
        return true;
    }

    /**
     * Overwrites the selection that modifyPIN uses, so the latest factory call decides which
     * container a PIN change works on.
     */
    private void select(String containerName, String algorithm) {
        this.containerName = containerName;
        this.algorithm = algorithm;
    }

    /**
     * Static because LastResult is kept in static fields that all instances share.
     */
    private static void setLast(ResultCode code) {
        LastResult.code = code.getCode();
        LastResult.desc = code.getDesc();
    }
}
