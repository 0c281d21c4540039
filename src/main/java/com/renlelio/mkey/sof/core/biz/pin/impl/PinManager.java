/*
 * Manages PIN checks, PIN changes and PIN setting for one application session on a crypto device,
 * working through dialogs, the device API, local storage and a server call. The constructor takes
 * its collaborators from the service locator, and setSession supplies the app handle, app id, PIN
 * attribute data, container and log module that the later flows read from fields. checkPin either
 * re-verifies a cached PIN or falls back to verifyPinState, which first runs checkLockExpired and
 * then shows the PIN dialog. In "THRESHOLD" mode, resetPin and checkPinOnline send a server
 * request on a worker thread, join it, and only on server success call changePin on the device;
 * other modes call changePin directly.
 */
package com.renlelio.mkey.sof.core.biz.pin.impl;

import android.content.Context;
import android.widget.Toast;

import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.constant.AlgorithmUtil;
import com.renlelio.mkey.sof.constant.CipherErrorCode;
import com.renlelio.mkey.sof.constant.OperationType;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.PinDialogService;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.utils.DateUtil;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.StringUtil;
import com.renlelio.mkey.sof.utils.NetRequestUtils;
import com.renlelio.mkey.sof.utils.log.OperationLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds per-session state in plain fields with no locking, so one instance should serve one
 * session's flows at a time; the worker threads only write netResult, which the caller reads after
 * join.
 */
public class PinManager implements IPinManager {
    private ServerApi netService;
    private PinDialogService pinDialogService;
    private CertStore storage;
    private CryptoDevice sofApi;
    private Context context;
    /**
     * Starts empty and is replaced by setSession or checkPinOnline; storage lookups such as
     * getAppInfo use this field.
     */
    private String appId = "";
    /**
     * Boxed device handle passed to every device call and to the hash in verifyPin; set by
     * setSession or overwritten by checkPinOnline.
     */
    private Long appHandle;
    /**
     * PIN attribute data from setSession; resetPin turns it into pinMode through
     * AlgorithmUtil.getPinMode.
     */
    private String pinData;

    /**
     * Computed when resetPin is called and read later inside its dialog callback; the exact value
     * "THRESHOLD" selects the server-assisted change path.
     */
    private String pinMode;
    private String containerName = "";
    /**
     * Written by the worker thread in resetPinThreshold and checkPinOnline and read after join;
     * Thread.join gives the happens-before edge, so the reading thread sees the value that was
     * written.
     */
    private NetResultVo netResult = null;

    /**
     * Log module name from setSession, passed unchanged to every OperationLog.record call.
     */
    private String logModule;
    /**
     * Operation stage for logging, set to OperationType.CHANGE_PIN before the change flows so
     * changePin and the failure paths all log under that stage.
     */
    private int logStage;
    private int callStage = 0;

    /**
     * Last device result from checkPin or from verifyPin's lock pre-check; it is overwritten on
     * each of those calls.
     */
    private int sarResult;

    /**
     * Only stores the context and resolves the four services from the locator singleton; no
     * session data exists until setSession runs.
     */
    public PinManager(Context applicationContext) {
        context = applicationContext;

        // Service lookups happen once here, so later changes to the locator's services are not
        // seen by this instance.
        ServiceLocator locator = ServiceLocatorImpl.getInstance();
        pinDialogService = locator.getPinDialogService();
        storage = locator.getCertStore();
        sofApi = locator.getCryptoDevice();
        netService = locator.getServerApi();
    }

    /**
     * Stores the session values without validation; every later flow reads these fields, so call
     * this before checkPin, verifyPinState or resetPin.
     */
    @Override
    public void setSession(long hAppHandle, String strAppId, String strLogModule, String strPinData, String strContainerName) {
        appHandle = hAppHandle;
        appId = strAppId;
        pinData = strPinData;
        logModule = strLogModule;
        containerName=strContainerName;
    }

    /**
     * Dialogs, toasts and callbacks use this context; verifyPinState's callback can also replace
     * it with the dialog's context.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void finalize(){ }

    /**
     * 根据PIN 的缓存时间检查密码
     *
     */
    @Override
    public void checkPin(final CheckPinResultCallBack callBack) {
        //先取缓存时间
        AppInfo appInfo = storage.getAppInfo(appId);
        // Reads two values from the same AppInfo record: the PIN cache timestamp string and the
        // cached PIN value used for re-verification.
        String CacheLockTime = appInfo.getPinCacheTimeST();
        String setPin = appInfo.getPin();
        DebugLog.print("-------从数据库里拿时间----------->>","..."+CacheLockTime);
        // A null or empty timestamp means there is no cached PIN, so the full lock-check and
        // dialog path is taken.
        if (StringUtil.isEmpty(CacheLockTime)) {
            //时间为空 则时间无效，真正验证pin值，并提示弹出框
            verifyPinState(callBack);
        } else {
            //时间未过期
            if (!DateUtil.isValid(CacheLockTime)) {
            //则使用上次验证输入的pin值验证
                Integer remainRetryCount = 201;
                // Sends the cached value to the device exactly as stored. verifyPin, by contrast,
                // runs the typed PIN through PinHashUtil first, so this branch depends on the
                // cached value already being in the form the device accepts.
                sarResult = sofApi.verifyPin(appHandle, setPin, remainRetryCount);
                PinResultVo pinResultVo = new PinResultVo();
                // Only success sets cacheEffective to true, which lets the caller tell a cached
                // success apart from a dialog success. For SAR_PIN_INCORRECT the raw device code
                // is stored without a description. Any other code leaves the result at its
                // defaults, and the callback still runs.
                if (sarResult == CipherErrorCode.SAR_OK.getCode()) {
                    pinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
                    pinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
                    pinResultVo.setSetPin(setPin);
                    pinResultVo.setRemainRetryCount(remainRetryCount);
                    pinResultVo.setCacheEffective(true);
                } else if (sarResult == CipherErrorCode.SAR_PIN_INCORRECT.getCode()) {
                    pinResultVo.setResultCode(sarResult);
                    // The toast text is just the retry count converted to a string.
                    Toast.makeText(context, remainRetryCount + "", Toast.LENGTH_SHORT).show();
                } else if (sarResult == CipherErrorCode.SAR_PIN_LOCKED.getCode()) {
                    pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
                    pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc());
                } else if (sarResult == CipherErrorCode.SAR_PIN_INVALID.getCode()) {
                    pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
                    pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
                }
                //回调
                callBack.checkPinResultCallBack(context, pinResultVo);
            } else {
                //缓存时间已过期，输入pin值
                verifyPinState(callBack);
            }
        }

    }

    //验证pin
    @Override
    public void verifyPinState(final CheckPinResultCallBack callBack) {
            // Either opens the PIN dialog or reports a lock. The dialog's result then decides the
            // next step: switch to the change-PIN flow, verify the typed PIN on the device, or
            // forward the dialog's own result to the caller.
            DebugLog.print("","1");
        callStage = 1;
        // checkLockExpired can unlock the device when the stored lock period has passed, so it
        // must run before the dialog; it looks up AppInfo by the appId field.
        PinResultVo pinResultVo = checkLockExpired("");
        int resultCode = pinResultVo.getResultCode();
        DebugLog.print("------isPinLock----->","" + resultCode);
        DebugLog.print("------remainRetryCount--------->","remainRetryCount值为："+pinResultVo.getRemainRetryCount());
        // Only SAR_OK and SAR_PIN_LOCKED are handled; any other status returns with no dialog, no
        // toast and no callback.
        if (resultCode == CipherErrorCode.SAR_OK.getCode()) {
             //证书未锁定，展现请求PIN值界面
            DebugLog.print("","2");
            pinDialogService.showCheckPinDialog(context, new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo vo) {
                    DebugLog.print("","3");
                    String pin = vo.getSetPin();
                    // Marks this as a dialog-path result, the opposite of the cacheEffective=true
                    // set by checkPin's cached branch.
                    vo.setCacheEffective(false);
                    // An empty PIN from the dialog opens the change-PIN dialog instead of
                    // verifying, and the caller's callback is not invoked on this path.
                    if (pin.equals("")) {
                      //用户未输入pin值
                        PinManager.this.context = context;
                        resetPin(new ResetPinResultCallBack() {
                            @Override
                            public void callBackResetPin(Context context, PinResultVo pinResultVo) {
                                if (pinResultVo.getResultCode() == 0) {
                                    Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                                    ChangePinActivity.closeActivity();
                                } else {
                                    Toast.makeText(context, pinResultVo.getResultDesc(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        // A PIN of exactly "1" falls through with no verification and no callback.
                        if (!pin.equals("1")) {
                            DebugLog.print("","4");
                            if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                                // Flag 1 skips verifyPin's own lock pre-check, because
                                // checkLockExpired already ran before the dialog opened.
                                PinResultVo pinRes = verifyPin(pin, 1);
                                int pinCheck = pinRes.getResultCode();
                                DebugLog.print("","-->>" + pinCheck);
                                // On lock, the input screen is closed without calling back; on
                                // success, the caller receives pinRes, whose setPin holds the
                                // hash, not the typed PIN. On a verify failure, only a toast is
                                // shown and InputPinActivity stays open so the user can retry.
                                // Other codes do nothing.
                                if (pinCheck == ResultCode.SAR_PIN_LOCKED.getCode()) {
                                    Toast.makeText(PinManager.this.context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
                                    InputPinActivity.closeActivity();
                                } else if (pinCheck == ResultCode.SAR_OK.getCode()) {
                                    //checkWithPin 结果返回
                                    DebugLog.print("------checkWithPin结果描述----->","");
                                    callBack.checkPinResultCallBack(PinManager.this.context, pinRes);
                                    InputPinActivity.closeActivity();
                                } else if (pinCheck == ResultCode.SAR_PIN_VERIFY_FAILED.getCode()) {
                                    Toast.makeText(context, pinRes.getResultDesc(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //对话框结果返回
                                callBack.checkPinResultCallBack(PinManager.this.context, vo);
                            }
                         }
                    }
                }
            });
        } else if (resultCode == CipherErrorCode.SAR_PIN_LOCKED.getCode()) {
            //证书密码已锁定，请在24小时后重试！
            Toast.makeText(context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
            // A locked PIN closes the input screen after the toast; the caller's callback is not
            // invoked.
            InputPinActivity.closeActivity();
        }
    }

    //验证pin值
    @Override
    public PinResultVo verifyPin(String oldPin, int flag) {
        // Verifies a typed PIN on the device and maps the device code to a ResultCode. Flag 0
        // first checks the lock state and returns early if the PIN is locked.
        int value = 200;
        Integer remainRetryCount = new Integer(value);
        PinResultVo pinResultVo = new PinResultVo();
        //为0时先检查锁定状态
        if (flag == 0) {
            // When the lock check passes, this result object is reused, so its remainRetryCount
            // from checkLockExpired stays unless a later branch overwrites it. Example: flag 0,
            // the lock check returns SAR_OK, and the device reports SAR_PIN_INCORRECT. The result
            // becomes SAR_PIN_VERIFY_FAILED, with the retry count appended to the description, and
            // still carries the earlier remainRetryCount.
            pinResultVo = checkLockExpired("");
            sarResult = pinResultVo.getResultCode();
            DebugLog.print("------isPinLock----->","" + sarResult);
            DebugLog.print("------remainRetryCount--------->","remainRetryCount值为："+pinResultVo.getRemainRetryCount());
            if (sarResult == CipherErrorCode.SAR_PIN_LOCKED.getCode()) {
                pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
                pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc() + "，请在24小时后重试！");
                return pinResultVo;
            }
        }
        // Hashes the PIN together with the app handle. changePin and setPin instead pass null as
        // the second argument to the same hash.
        String oldPinHash = PinHashUtil.hash(oldPin, appHandle);
        DebugLog.print("----pinHash--->>","pinHash:***");
        // Four device codes are mapped below; any other code returns the result object unchanged,
        // either fresh or from the lock check.
        int retCode = sofApi.verifyPin(appHandle, oldPinHash, remainRetryCount);
        DebugLog.print("","" + retCode +""+ remainRetryCount);
        //如果验证成功
        if (retCode == CipherErrorCode.SAR_OK.getCode()) {
            pinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
            pinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
            pinResultVo.setSetPin(oldPinHash);
            pinResultVo.setRemainRetryCount(remainRetryCount);
            //如果验证失败  1
        } else if (retCode == CipherErrorCode.SAR_PIN_INCORRECT.getCode()) {
            pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
            pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc() + "" + remainRetryCount + "");
            //锁定状态  2
        } else if (retCode == CipherErrorCode.SAR_PIN_LOCKED.getCode()) {
            pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
            pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc() + "，请在24小时后重试！");
            // Stores the moment the lock occurred in AppInfo.pinLockTimeST. checkLockExpired later
            // passes this stamp to DateUtil.isValid to decide whether to unlock.
            AppInfo appInfo = storage.getAppInfo(appId);
            SimpleDateFormat format = new SimpleDateFormat("");
            String systemTime = format.format(new Date());
            DebugLog.print("----获取到的系统时间------->>",systemTime);
            appInfo.setPinLockTimeST(systemTime);
            storage.saveAppInfo(appInfo);
            DebugLog.print("--取出锁定时间--->>",""+appId);
            DebugLog.print("----测试数据系统时间是否保存成功------->>",""+ storage.getAppInfo(appId).getPinLockTimeST());
        }
        //如果验证失败    3
        else if (retCode == CipherErrorCode.SAR_PIN_INVALID.getCode()) {
            pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
            pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
        }
        return pinResultVo;
    }

    /**
     * 用户修改Pin
     * @param setPinResultCallBack
     */
    public void resetPin(final ResetPinResultCallBack setPinResultCallBack) {
        // pinMode is taken from pinData when the method is called, not when the dialog returns, so
        // a setSession call made while the dialog is open does not change the chosen path.
        DebugLog.print("","4");
        pinMode = AlgorithmUtil.getPinMode(pinData);
        pinDialogService.showResetPinDialog(context, new ResetPinResultCallBack() {
            @Override
            public void callBackResetPin(Context context, PinResultVo pinResult) {
                DebugLog.print("","5");
                // Set before either branch, so changePin and resetPinThreshold both log under the
                // change-PIN stage.
                logStage = OperationType.CHANGE_PIN;
                if (pinResult.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    String newPin = pinResult.getNewPin();
                    String oldPin = pinResult.getOldPin(); 
                    // THRESHOLD mode delegates fully to resetPinThreshold, which calls back
                    // itself; the local branch handles screen closing and the callback here.
                    if (pinMode.equals("THRESHOLD")) {      //修改pin
                        DebugLog.print("","6");
                        resetPinThreshold(newPin, oldPin, setPinResultCallBack);
                    } else {
                        DebugLog.print("","7");
                        PinResultVo pinRes = changePin(oldPin, newPin);
                        int resultCode = pinRes.getResultCode();
                        // Locked closes ChangePinActivity without a callback. Success calls back
                        // and then closes the screen. A verify failure shows only a toast and
                        // leaves the screen open for another try.
                        if (resultCode == ResultCode.SAR_PIN_LOCKED.getCode()) {        //锁定
                            Toast.makeText(context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
                            ChangePinActivity.closeActivity();
                        } else if (resultCode == ResultCode.SAR_OK.getCode()) {//成功
                            //changePin结果返回
                            DebugLog.print("------checkWithPin结果描述----->","");
                            setPinResultCallBack.callBackResetPin(context, pinRes);
                            ChangePinActivity.closeActivity();
                        } else if (resultCode == ResultCode.SAR_PIN_VERIFY_FAILED.getCode()) {
                            DebugLog.print("------checkWithPin结果描述----->","");
                            Toast.makeText(context, pinRes.getResultDesc(), Toast.LENGTH_LONG).show();
                        }
                    }
               } else {
                    // A non-OK dialog result, such as a cancel, is only logged, with type 2 and
                    // the code in hexadecimal; setPinResultCallBack is not called. Example: code
                    // 26 is logged as "1a".
                    OperationLog.record(appId, containerName, logModule, logStage,
                            2, Integer.toString(pinResult.getResultCode(), 16),pinResult.getResultDesc());
                }
            }
        });
    }


    //网络请求resetPin
    private void resetPinThreshold(final String newPin, final String oldPin, final ResetPinResultCallBack setPinResultCallBack) {
        // Verifies the old PIN with the lock pre-check, has the server accept the new PIN hash,
        // and only then changes the PIN on the device. Every outcome reaches setPinResultCallBack.
        ContainerInfo cInfo = storage.getContainerInfo(appId, containerName);//读取数据
        //验证旧的Pin值0
        PinResultVo pinRes = verifyPin(oldPin, 0);
        // A wrong or locked old PIN ends the flow before any network traffic; the failure is
        // passed to the callback and logged.
        if (pinRes.getResultCode() != ResultCode.SAR_OK.getCode()) {
            setPinResultCallBack.callBackResetPin(context, pinRes);
            OperationLog.record(appId, containerName, logModule, logStage ,
                    2, Integer.toString(pinRes.getResultCode(), 16),pinRes.getResultDesc());
            return;
        }
        // The container's threshold number and the key id are captured into finals so the worker
        // thread can use them.
        MKeyInfo mKeyInfo = storage.getMKeyInfo();
        final String thresholdNo = cInfo.getThresholdNo();
        final String mKeyId = mKeyInfo.getmKeyId();
        //修改pin
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both PINs are hashed with a null second argument on the worker thread, the same
                // way changePin hashes them for the device.
                String newPinHash = PinHashUtil.hash(newPin, (Long) null);
                String oldPinHash = PinHashUtil.hash(oldPin, (Long) null);
                //上传到服务器，重置pin
                netResult = netService.fetchSync(containerName, appId, mKeyId, newPinHash, oldPinHash, thresholdNo);
            }
        });
        // start followed immediately by join makes the server call synchronous for the caller, and
        // the join guarantees that netResult is visible afterwards.
        t.start();
        try {
            DebugLog.print("","");
            t.join();
        } catch (Exception e) {
            e.printStackTrace();
            PinResultVo resultVo = new PinResultVo();
            resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            resultVo.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc());
            setPinResultCallBack.callBackResetPin(context, resultVo);
            OperationLog.record(appId, containerName, logModule, logStage,
                    2, Integer.toString(resultVo.getResultCode(), 16),"");
            return;
        }

        if (ResultConverter.NET_SUCCESS.getCode().equals(netResult.getResultCode())) {
            //修改pin
            PinResultVo pinResultVo = changePin(oldPin, newPin);
            setPinResultCallBack.callBackResetPin(context, pinResultVo);
        } else {
            String returnCode = netResult.getResultCode();
            String returnDesc = netResult.getResultDesc();
            PinResultVo resultVo = new PinResultVo();
            // The server's code string is parsed as a decimal int, and Integer.parseInt throws
            // NumberFormatException for a non-numeric code. Example: "500" becomes 500 and is
            // logged as "1f4".
            resultVo.setResultCode(Integer.parseInt(returnCode));
            resultVo.setResultDesc(returnDesc);
            setPinResultCallBack.callBackResetPin(context, resultVo);
            OperationLog.record(appId, containerName, logModule, logStage,
                    2, Integer.toString(resultVo.getResultCode(), 16),"");
        }
    }

    //修改pin
    private PinResultVo changePin(String oldPin, String newPin) {
        // Hashes both PINs with a null second argument, asks the device to change the PIN, and
        // maps the device code to a ResultCode. On success, setPin carries the new hash.
        int value = 200;
        Integer remainRetryCount = value;
        String newPinHash = PinHashUtil.hash(newPin, (Long) null);
        String oldPinHash = PinHashUtil.hash(oldPin, (Long) null);
        DebugLog.print("---oldPinHash-1-->>","***");
        DebugLog.print("---newPinHash-2-->>","***");
        // The device changes the PIN only if oldPinHash matches, so a wrong old PIN comes back as
        // SAR_PIN_INCORRECT or SAR_PIN_LOCKED.
        int retCode = sofApi.changePin(appHandle, oldPinHash, newPinHash, remainRetryCount);
        DebugLog.print("","..." + retCode);
        DebugLog.print("","..." + remainRetryCount);
        PinResultVo pinResultVo = new PinResultVo();
        int logType;
        if (retCode == CipherErrorCode.SAR_OK.getCode()) {//修改PIN成功
            DebugLog.print("---ChangePIN--->>",""+retCode);
            pinResultVo.setResultCode(ResultCode.SAR_OK.getCode());
            pinResultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
            pinResultVo.setSetPin(newPinHash);
            pinResultVo.setRemainRetryCount(remainRetryCount);
            logType = 1;
        } else {
            logType = 2;
            if (retCode == CipherErrorCode.SAR_PIN_INCORRECT.getCode()) {
                pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
                pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc() + "" + remainRetryCount + "");
            } else if (retCode == CipherErrorCode.SAR_PIN_LOCKED.getCode()) {
                pinResultVo.setResultCode(ResultCode.SAR_PIN_LOCKED.getCode());
                pinResultVo.setResultDesc(ResultCode.SAR_PIN_LOCKED.getDesc() + "，请在24小时后重试！");
            } else if (retCode == CipherErrorCode.SAR_PIN_INVALID.getCode()) {
                pinResultVo.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
                pinResultVo.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
            }
        }
        // Every outcome is logged here, with type 1 for success and type 2 for failure; callers of
        // changePin log only their own earlier failures.
        OperationLog.record(appId, containerName, logModule, logStage,
                logType, Integer.toString(pinResultVo.getResultCode(), 16),pinResultVo.getResultDesc());
        return pinResultVo;
    }

    /**
     * 用户修改Pin
     * @param hstrAppId
     * @param hAppHandle
     * @param containerName
     * @param pinAttr
     * @param thresholdNo
     * @param oldPin
     * @param newPin
     */
    @Override
    public PinResultVo checkPinOnline(final String hstrAppId, Long hAppHandle, final String containerName, String pinAttr, final String thresholdNo, final String oldPin, final String newPin) {
        // Runs without dialogs and returns the result directly. It overwrites the appHandle and
        // appId fields, while its containerName parameter shadows the field, so its own log
        // entries use the parameter and changePin's entries use the field.
        appHandle = hAppHandle;
        appId = hstrAppId;
        logStage = OperationType.CHANGE_PIN;
        // The mode comes from the pinAttr argument rather than the session's pinData.
        String mode = AlgorithmUtil.getPinMode(pinAttr);
        PinResultVo pinRes = new PinResultVo();
        //验证旧的Pin值    0
        pinRes = verifyPin(oldPin, 0);
        if (pinRes.getResultCode() == ResultCode.SAR_OK.getCode()) {
          if ("THRESHOLD".equals(mode)) {//口令算法网络请求
                // Network availability is checked before the worker thread starts, so an offline
                // device gets SAR_NET_CONNECT_TIMEOUT without calling the server.
                if (!NetRequestUtils.isNetworkAvailable(context)) {
                    pinRes.setResultCode(ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode());
                    pinRes.setResultDesc(ResultCode.SAR_NET_CONNECT_TIMEOUT.getDesc());
                    OperationLog.record(hstrAppId, containerName, logModule, logStage,
                            2, Integer.toString(pinRes.getResultCode(), 16),"");
                    return pinRes;
                }
                DebugLog.print("","6");
                MKeyInfo mKeyInfo = storage.getMKeyInfo();
                final String mKeyId = mKeyInfo.getmKeyId();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String newPinHash = PinHashUtil.hash(newPin, (Long) null);
                        String oldPinHash = PinHashUtil.hash(oldPin, (Long) null);
                        netResult = netService.fetchSync(containerName, hstrAppId, mKeyId, newPinHash, oldPinHash, thresholdNo);
                    }
                });
                t.start();
                // An exception from join is only printed, and execution continues to the netResult
                // check.
                try {
                    DebugLog.print("", "");
                    t.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Server success leads to the device change. NET_OPR_FAILURE is reported as
                // SAR_PIN_VERIFY_FAILED. Any other server code is translated by
                // ResultConverter.convert and logged.
                if (ResultConverter.NET_SUCCESS.getCode().equals(netResult.getResultCode())) {
                    //修改pin
                    pinRes = changePin(oldPin, newPin);
                } else if (ResultConverter.NET_OPR_FAILURE.getCode().equals(netResult.getResultCode())) {
                    //网络操作失败
                    pinRes.setResultCode(ResultCode.SAR_PIN_VERIFY_FAILED.getCode());
                    pinRes.setResultDesc(ResultCode.SAR_PIN_VERIFY_FAILED.getDesc());
                    OperationLog.record(hstrAppId, containerName, logModule, logStage,
                            2, Integer.toString(pinRes.getResultCode(), 16),"");
                } else {
                    ResultVo res = ResultConverter.convert(netResult);
                    pinRes.setResultCode(res.getResultCode());
                    pinRes.setResultDesc(res.getResultDesc());
                    OperationLog.record(hstrAppId, containerName, logModule, logStage,
                            2, Integer.toString(pinRes.getResultCode(), 16),"");
                }
          } else {   //本地修改pin
                DebugLog.print("", "7");
                // Non-threshold modes change the PIN on the device only.
                pinRes = changePin(oldPin, newPin);
          }
        } else {  // verifyPin之后，判断旧pin是否正确
            // A failed old-PIN verification, including a lock, is logged here and returned without
            // any change attempt.
            OperationLog.record(hstrAppId, containerName, logModule, logStage,
                    2, Integer.toString(pinRes.getResultCode(), 16),pinRes.getResultDesc());
        }
        return pinRes;
    }


    /**
     * 用户设置Pin
     */
    @Override
    public void setPin(final SetPinResultCallBack setPinResultCallBack) {
        // Shows the set-PIN dialog and, unless the user cancelled, replaces the typed PIN with its
        // hash before calling back. The caller's callback is invoked on every path.
        pinDialogService.showSetPinDialog(context, new SetPinResultCallBack() {
            @Override
            public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                // 用户未取消
                if (pinResult.getResultCode() != ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getCode()) {
                    String pin = pinResult.getSetPin();
                    DebugLog.print("","***");
                    String pinHash = PinHashUtil.hash(pin, (Long) null);
                    // A non-empty hash turns the result into SAR_OK carrying the hash; an empty
                    // hash becomes SAR_UNKNOWN_ERR. A cancel result is passed through unchanged.
                    if (!StringUtil.isEmpty(pinHash)) {
                        pinResult.setResultCode(ResultCode.SAR_OK.getCode());
                        pinResult.setResultDesc(ResultCode.SAR_OK.getDesc());
                        pinResult.setSetPin(pinHash);
                    } else {
                        pinResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
                        pinResult.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc());
                    }
                }
                setPinResultCallBack.setPinResultCallBack(context, pinResult);
            }

        });
    }


    /**
     * Queries the device PIN status and, when the device reports SAR_OK with lockTime equal to
     * zero, decides from the stored lock stamp whether to unlock the PIN or report it as locked.
     */
    public PinResultVo checkLockExpired(String hstrAppId) {
        int value = 260;
        Integer lockTime = value;
        Integer remainTime = 261;
        int ret1=-1;
        DebugLog.print("----appHandle----->",appHandle+"");
        // remainTime and lockTime are passed as boxed Integers; the lockTime==0 test below unboxes
        // lockTime.
        ret1 = sofApi.queryPinStatus(appHandle, remainTime, lockTime);
        DebugLog.print("",ret1+"");
        PinResultVo pinResultVo=new PinResultVo();
        // If this condition fails, the result code stays at PinResultVo's default, and
        // verifyPinState compares that default against SAR_OK.
        if(ret1==CipherErrorCode.SAR_OK.getCode()&&lockTime==0){
            DebugLog.print("--取出锁定时间--->>",""+appId);
            AppInfo appInfo = storage.getAppInfo(appId);
            String pinLockTime = appInfo.getPinLockTimeST();
            // With no stored stamp, the PIN is reported as locked.
            if (StringUtil.isEmpty(pinLockTime)) {
                DebugLog.print("--取出锁定时间--->>",""+pinLockTime);
                pinResultVo.setResultCode(CipherErrorCode.SAR_PIN_LOCKED.getCode());
                return pinResultVo;
            } else {
                DebugLog.print("----时间locktime----->",""+pinLockTime);
                boolean timestamp = DateUtil.isValid(pinLockTime);
                DebugLog.print("----时间校验结果----->",""+timestamp);
                // Only when DateUtil.isValid accepts the stamp does the code try unlockPin; if
                // unlocking fails, the result is still reported as locked.
                if (timestamp) {
                    int retCode=-1;
                    retCode = sofApi.unlockPin(appHandle, lockTime);// 解锁口令
                    DebugLog.print("",retCode+"");
                    if (retCode == CipherErrorCode.SAR_OK.getCode()) {      //开锁成功
                        // The stamp is cleared and saved only after a successful unlock, and the
                        // device's OK code is returned.
                        appInfo.setPinLockTimeST("");
                        storage.saveAppInfo(appInfo);
                        pinResultVo.setResultCode(retCode);
                    } else {
                        pinResultVo.setResultCode(CipherErrorCode.SAR_PIN_LOCKED.getCode());
                    }
                } else {//锁定时间未到，不能开锁
                    pinResultVo.setResultCode(CipherErrorCode.SAR_PIN_LOCKED.getCode());
                }
            }
        }
        // The lockTime value is returned in the remainRetryCount slot, and verifyPinState and
        // verifyPin log it under that name.
        pinResultVo.setRemainRetryCount(lockTime);
        return pinResultVo;
    }
}
