/*
 * Implements AsymDecryptor in two ways. encryptData encrypts gb2312 text under the public key
 * parsed from a Base64 certificate. decryptWithPin verifies a PIN and then decrypts Base64
 * ciphertext with the device key at keyId. The constructor takes every collaborator from the
 * ServiceLocatorImpl singleton, and initSession must run before either operation because
 * certAlgorithm, keyId and the identity fields drive the algorithm choice, the device calls and
 * the OperationLog records. Outcomes reach callers through the static LastResult code and
 * description, while the decrypt path also builds its status in the decryptResult field.
 * Algorithms other than RSA and SM2 take a threshold path that pairs a partial device decryption
 * with a server round trip.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.util.Base64;

import com.renlelio.mkey.sof.core.service.api.AsymDecryptor;
import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.constant.ActionType;
import com.renlelio.mkey.sof.constant.AlgorithmUtil;
import com.renlelio.mkey.sof.constant.CipherErrorCode;
import com.renlelio.mkey.sof.constant.LastResult;
import com.renlelio.mkey.sof.constant.OperationType;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.PriKeyDecryptCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.StringUtil;
import com.renlelio.mkey.sof.utils.log.OperationLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * CertAsymDecryptor 证书非对称解密
 * 
 * 
 */
public class CertAsymDecryptor implements AsymDecryptor {

    // 业务逻辑层接口
    private CryptoDevice cipherApi;
    /**
     * Verifies the PIN in decryptWithPin after initSession binds it to the session; its
     * PinResultVo supplies both the status and the PIN value that privateKeyDecrypt passes to the
     * device.
     */
    private IPinManager pinApi;
    private ServerApi netClient;// 后台服务请求接口
    private CertParser certParser; // 证书解析接口
    private CertStore appInfoStore; // 数据库接口

    // 请求参数
    protected String appId;// 业务系统标识
    protected String userId;// 用户身份标识
    protected String deviceCode;// 终端设备标识
    private String certAlgorithm; // 证书算法类型
    /**
     * Index of the device key used by every export and decrypt call in privateKeyDecrypt; it stays
     * zero until initSession sets it.
     */
    protected long keyId; // 密钥索引
    /**
     * Sent to the server only on the threshold decryption path.
     */
    private String certificate; // 证书
    /**
     * Only initSession forwards this value to pinApi; setSessionId changes this field alone.
     */
    protected long sessionId; // 密钥算法会话

    // 中间参数
    private AppInfo appInfo = new AppInfo(); // 应用信息
    /**
     * One shared result object: validatePinInput and privateKeyDecrypt write status codes into it
     * and privateKeyDecrypt returns it, so values set by an earlier call stay until they are
     * overwritten.
     */
    private AsymdencryptResultVo decryptResult = new AsymdencryptResultVo(); // 非对称解密返回结果
    /**
     * Plaintext buffer capacity handed to the device and later the number of bytes copied out; it
     * equals the Base64 string length or the byte array length.
     */
    private Integer plainLength; // 明文长度
    private byte[] plainBuffer; // 明文数据
    /**
     * Set to the cipherData capacity in encryptData, passed to the device as the output size, then
     * used as the byte count that is Base64-encoded.
     */
    private Integer outputLength; // 密文长度
    private byte[] encryptedData; // 待解密数据
    /**
     * Tag written into every OperationLog.record call; each public method sets it first so helper
     * methods log under the right operation.
     */
    private int operationType; // 操作类别
    /**
     * Recomputed from certAlgorithm at each public call. In privateKeyDecrypt "RSA" and "SM2"
     * select direct device decryption and any other value the threshold path; encryptData uses SM2
     * for anything that is not "RSA".
     */
    private String algorithmType; // 算法类型

    /**
     * Purpose: 请求服务初始化
     */
    public CertAsymDecryptor() {

        // Only collaborators are wired here; the session fields stay null or zero until
        // initSession.
        ServiceLocator serviceLocator = ServiceLocatorImpl.getInstance();
        cipherApi = serviceLocator.getCryptoDevice();
        pinApi = serviceLocator.getPinManager();
        certParser = serviceLocator.getCertParser();
        appInfoStore = serviceLocator.getCertStore();
        netClient = serviceLocator.getServerApi();
    }

    /**
     * Purpose: 解密服务初始化
     * 
     * @param certificate
     *            证书
     * @param deviceCode
     *            终端设备标识
     * @param appId
     *            业务标识
     * @param sessionId
     *            密钥算法会话
     * @param userId
     *            用户身份标识
     * @param keyId
     *            密钥索引
     * @param certAlgorithm
     *            证书算法类型
     * @return void
     */
    @Override
    public void initSession(String certificate, String deviceCode, String appId, Long sessionId,
            String userId, Long keyId, String certAlgorithm) {

        // sessionId and keyId are unboxed into long fields, so null arguments throw
        // NullPointerException before pinApi is reached.
        this.certificate = certificate;
        this.deviceCode = deviceCode;
        this.appId = appId;
        this.sessionId = sessionId;
        this.userId = userId;
        this.keyId = keyId;
        this.certAlgorithm = certAlgorithm;
        // pinApi receives the same session context here; decryptWithPin later calls verifyPin
        // without passing any session values.
        pinApi.setSession(sessionId, appId, deviceCode, certAlgorithm, userId);
    }

    /**
     * Purpose: 设置sessionId
     * 
     * @param sessionId
     */
    @Override
    public void setSessionId(Long sessionId) {
        // pinApi keeps the id given to initSession.
        this.sessionId = sessionId;
    }

    /**
     * Purpose: 使用外来证书进行数据加密
     * 
     * @param cert
     *            外来证书
     * @param inputData
     *            输入明文
     * @return 返回结果
     */
    @Override
    public String encryptData(String cert, String inputData) {

        byte[] pubKeyBuffer; // 公钥数据
        byte[] encDateByte; // 编码之后的明文
        int iret;
        String encData = null;
        // Set before any check so that failures logged inside decodeCertPublicKey carry the
        // encrypt tag.
        operationType = OperationType.ASYM_ENCRYPT;
        // 获取证书算法类型
        this.algorithmType = AlgorithmUtil.getAlgorithmType(certAlgorithm);
        // 加密数据
        byte[] cipherData = new byte[inputData.length() + 1000];
        // cipherData is sized as the input's character count plus 1000, so a 20-character input
        // gives 1020 here as the capacity passed to the device.
        this.outputLength = cipherData.length;

        // Passing null bytes means the inputData string is what gets validated; checkParams has
        // already copied the validator's code into LastResult, but it is replaced here by
        // SAR_ASYM_ENC_FAILED.
        if (!checkParams(cert, inputData, null)) {
            LastResult.code = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
            return null;
        }

        // decodeCertPublicKey may set SAR_CERT_CODED_ERR and log it, yet whenever it returns null
        // LastResult ends up as SAR_ASYM_ENC_FAILED.
        pubKeyBuffer = decodeCertPublicKey(cert);
        if (pubKeyBuffer == null) {
            LastResult.code = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
            return null;
        }

        try {
            // An unsupported charset or an exception from the device call lands in the catch below
            // as SAR_UNKNOWN_ERR.
            encDateByte = inputData.getBytes("gb2312");

            // The algorithm comes from the session's certAlgorithm, not from the external
            // certificate being used.
            if (algorithmType.equals("RSA")) {
                iret =
                        cipherApi.rsaEncrypt(pubKeyBuffer, pubKeyBuffer.length, encDateByte,
                            encDateByte.length, cipherData, this.outputLength);
            } else {
                iret =
                        cipherApi.sm2Encrypt(pubKeyBuffer, pubKeyBuffer.length, encDateByte,
                            encDateByte.length, cipherData, this.outputLength);
            }
            // A device failure returns null without an OperationLog entry.
            if (iret != CipherErrorCode.SAR_OK.getCode()) {
                LastResult.code = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
                return null;
            }
            DebugLog.log("--------cipherData------->", "...." + Arrays.toString(cipherData));
            DebugLog.log("--------cipherDataLen------->", "...." + this.outputLength);
            DebugLog.log("---------secure外来公钥加密结果-------->", "....." + iret);
            DebugLog.log("---------inputData-------->", "******");

            // 对加密数据进行base64编码
            encData = Base64Util.bytesToString(cipherData, this.outputLength);

            // Only the success case is logged; if encoding yields null, LastResult is left as it
            // was and null is returned.
            if (encData != null) {
                LastResult.code = ResultCode.SAR_OK.getCode();
                LastResult.desc = ResultCode.SAR_OK.getDesc();
                OperationLog.record(appId, userId, deviceCode, operationType, 1,
                    LastResult.code + "", "成功");
            }
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_UNKNOWN_ERR.getCode();
            LastResult.desc = ResultCode.SAR_UNKNOWN_ERR.getDesc();
            return null;
        }
        return encData;
    }

    /**
     * Purpose: 证书的base64解码并取出公钥
     * 
     * @return 返回结果
     */
    private byte[] decodeCertPublicKey(String cert) {
        // Three steps: Base64 (NO_WRAP) decoding of the certificate string, parsing the decoded
        // bytes for a Base64 public key string, and decoding that string to raw key bytes. The
        // first two failures set LastResult and write a failure log; the last only prints the
        // stack trace and returns null.
        byte[] decodedCert;// Base64解码后的证书
        byte[] pubKeyBuffer; // 公钥数据

        try {
            decodedCert = Base64.decode(cert.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_CERT_CODED_ERR.getCode();
            LastResult.desc = ResultCode.SAR_CERT_CODED_ERR.getDesc();
            OperationLog.record(appId, userId, deviceCode, operationType, 2,
                LastResult.code + "", "失败");
            return null;
        }
        DebugLog.log("*******证书base64编码********>", android.util.Base64.encodeToString(decodedCert, 0));
        String publicKey = certParser.parseCertInfo(decodedCert).getPublicKey();
        DebugLog.log("*******publicKey********", "*****publicKey*******>>" + publicKey);
        if (publicKey == null) {
            LastResult.code = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
            OperationLog.record(appId, userId, deviceCode, operationType, 2,
                LastResult.code + "", "失败");
            return null;
        }

        try {
            // Decoding failure here leaves LastResult untouched; encryptData sets it after seeing
            // null.
            pubKeyBuffer = Base64Util.decode(publicKey);
            DebugLog.log("解完base64的公钥值", "publickey-------" + pubKeyBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            pubKeyBuffer = null;
        }
        return pubKeyBuffer;
    }

    /**
     * Purpose: 验证出入参数是否为空
     * 
     * @param cert
     *            证书
     * @param inputData
     *            输入明文
     * @param data
     *            密文字节流
     * @return boolean
     */
    private boolean checkParams(String cert, String inputData, byte[] data) {
        // validate receives name-to-value pairs; the string wins over the byte array under the
        // shared key "inputData", so the bytes are checked only when the string is null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cert", cert);
        if (inputData != null) {
            map.put("inputData", inputData);
        } else {
            map.put("inputData", data);
        }
        ResultVo vo = StringUtil.validate(map);
        int resultCode = vo.getResultCode();
        DebugLog.log("校验参数结果", "校验参数结果" + vo.getResultDesc());
        // On failure LastResult takes the validator's own code and description.
        if (resultCode != ResultCode.SAR_OK.getCode()) {
            LastResult.code = vo.getResultCode();
            LastResult.desc = vo.getResultDesc();
            return false;
        }
        return true;

    }

    /**
     * Purpose: 使用本地证书进行非对称解密
     * 
     * @param encData
     *            待解密数据(base64字符串)
     * @param pin
     *            pin
     * @return 返回结果
     */
    @Override
    public String decryptWithPin(String encData, String pin) {
        // Steps: validatePinInput, then verifyPin, then privateKeyDecrypt with no byte array, so
        // the plaintext comes back as a gb2312-decoded string from decryptResult.getData(). Any
        // failure leaves plainData null and the reason in LastResult.
        PinResultVo pinResult;// 请求pin的返回结果类
        String plainData = null;// 解密结果

        this.operationType = OperationType.ASYM_DECRYPT;
        // validatePinInput also sets algorithmType, which privateKeyDecrypt reads, so it has to
        // run first.
        boolean isCorrect = validatePinInput(encData, null, pin, null);// 检验参数是否为空

        DebugLog.log("------pin值-------->>", "******");
        if (isCorrect) {
            pinResult = pinApi.verifyPin(pin, 0);// 进行pin值验证
            // 获得操作密钥接口pin验证返回结果
            int validateCode = pinResult.getResultCode();
            String validateDesc = pinResult.getResultDesc();
            // On success privateKeyDecrypt runs with PIN_DECRYPT, so updateStoredPin writes
            // nothing to the store.
            if (validateCode == ResultCode.SAR_OK.getCode()) {
                // 私钥解密
                decryptResult =
                        privateKeyDecrypt(ActionType.PIN_DECRYPT, encData, null, pinResult);
                int resultCode = decryptResult.getResultCode();
                String resultDesc = decryptResult.getResultDesc();
                // Both outcomes copy the status into LastResult; only success returns data.
                if (resultCode == ResultCode.SAR_OK.getCode()) {
                    LastResult.code = resultCode;
                    LastResult.desc = resultDesc;
                    plainData = decryptResult.getData();
                } else {
                    LastResult.code = resultCode;
                    LastResult.desc = resultDesc;
                }
            } else {
                // A rejected PIN is logged here, while an empty-argument rejection above is not.
                LastResult.code = validateCode;
                LastResult.desc = validateDesc;
                OperationLog
                        .record(appId, userId, deviceCode, operationType, 2, validateCode + "",
                            pinResult.getResultDesc());
            }
        }
        return plainData;
    }

    /**
     * Purpose: 出入参数判断
     * 
     * @param encData
     *            待解密数据(base64字符串)
     * @param data
     *            待解密数据(字节流)
     * @param pin
     *            pin
     * @param callBack
     *            解密结果回调
     * @return 返回结果
     */
    private boolean validatePinInput(String encData, byte[] data, String pin,
            PriKeyDecryptCallBack callBack) {
        // 获得算法种类
        algorithmType = AlgorithmUtil.getAlgorithmType(certAlgorithm);
        DebugLog.log("---------alg------->", algorithmType);
        // 检查参数是否为空
        Map<String, Object> map = new HashMap<String, Object>();
        // A non-null string is checked in preference to the byte array, both under the key
        // "encData".
        if (encData != null) {
            map.put("encData", encData);
        } else {
            map.put("encData", data);
        }
        map.put("pin", pin);

        ResultVo validateVo = StringUtil.validate(map);
        if (validateVo.getResultCode() != ResultCode.SAR_OK.getCode()) {
            // The pin argument is compared with action-type constants to pick the reporting
            // channel: on a match the failure goes into decryptResult and out through callBack,
            // which must then be non-null; otherwise it goes into LastResult.
            if (pin != null
                    && (pin.equals(ActionType.PIN_UPDATE) || pin.equals(ActionType.PIN_DECRYPT))) {
                this.decryptResult.setResultCode(validateVo.getResultCode());
                this.decryptResult.setResultDesc(validateVo.getResultDesc());
                callBack.priKeyDecryptCallBack(decryptResult);
            } else {
                LastResult.code = validateVo.getResultCode();
                LastResult.desc = validateVo.getResultDesc();
            }
            return false;
        }
        return true;
    }

    /**
     * Purpose: 私钥解密
     * 
     * @param actionType
     *            调用接口的类型
     * @param encData
     *            待解密数据(base64字符串)
     * @param data
     *            待解密数据(字节流)
     * @param pinResult
     *            校验pin返回类
     * @return 返回结果
     */
    private AsymdencryptResultVo privateKeyDecrypt(String actionType, String encData, byte[] data,
            PinResultVo pinResult) {

        // Fills plainBuffer through the chosen algorithm's device call or the threshold exchange,
        // then runs updateStoredPin and converts the output. A string input yields gb2312 text in
        // getData, a byte input yields raw bytes in getPlainData. Failures write a code into
        // decryptResult, log it and return that object.
        int resultCode = 0;
        // The public-key export serves only as an existence check for the key at keyId; its
        // buffer holds an RSA key blob too.
        byte[] publicKey = new byte[2048];
        // Holds the export buffer size, 2048, not a plaintext length.
        int plainDataLength = publicKey.length;
        int validateCode = pinResult.getResultCode();
        // Device calls use the PIN value carried in the verification result rather than the raw
        // argument.
        String pin = pinResult.getSetPin();

        // 赋值
        try {
            // The Base64 character count is at least the decoded byte count, e.g. 344 characters
            // decode to at most 258 bytes but get a 344-byte buffer.
            if (encData != null) {
                plainBuffer = new byte[encData.length()];
                plainLength = plainBuffer.length;
                // A decode failure returns before any device call.
                encryptedData = Base64Util.decode(encData);
            } else {
                plainBuffer = new byte[data.length];
                plainLength = plainBuffer.length;
                encryptedData = data;
            }
            DebugLog.log("-------encDateByte------------>", "....." + encryptedData);
        } catch (Exception e) {
            // 解base64失败处理
            e.printStackTrace();
            this.decryptResult.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
            this.decryptResult.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
            OperationLog.record(appId, userId, deviceCode, operationType, 2,
                this.decryptResult.getResultCode() + "", "解base64失败");
            return this.decryptResult;
        }

        DebugLog.log("-------pin------------>", "******");
        DebugLog.log("-------encDateByte------------>", "....." + encData);

        // Exact strings "RSA" and "SM2" pick direct device decryption; anything else goes to the
        // threshold branch.
        if (algorithmType.equals("RSA")) {
            // 验证公钥
            resultCode =
                    cipherApi.exportRsaPublicKey(Long.valueOf(keyId), false, publicKey,
                        plainDataLength);
            DebugLog.log("-------------resultCode--------------->", "返回的结果" + resultCode);
            // Export failure is reported as SAR_CERT_NOT_EXIST rather than a decryption error.
            if (resultCode != CipherErrorCode.SAR_OK.getCode()) {
                decryptResult.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                decryptResult.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDesc());
                OperationLog.record(appId, userId, deviceCode, operationType, 2,
                    decryptResult.getResultCode() + "", "导出公钥失败");
                return decryptResult;
            }

            // 对明文密钥解密
            resultCode =
                    cipherApi.rsaDecrypt(Long.valueOf(keyId), pin, encryptedData,
                        encryptedData.length, plainBuffer, plainLength);
            DebugLog.log("-------------resultCode1--------------->", "返回的结果1" + resultCode);
            if (resultCode != CipherErrorCode.SAR_OK.getCode()) {
                decryptResult.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                decryptResult.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
                OperationLog.record(appId, userId, deviceCode, operationType, 2,
                    decryptResult.getResultCode() + "", "私钥解密失败");
                return decryptResult;
            }

        } else if (algorithmType.equals("SM2")) {
            // 验证公钥
            resultCode =
                    cipherApi.exportSm2PublicKey(Long.valueOf(keyId), false, publicKey,
                        plainDataLength);
            DebugLog.log("--------导出公钥结果--------->", "........" + resultCode);
            // Same mapping as the RSA branch: export failure becomes SAR_CERT_NOT_EXIST.
            if (resultCode != CipherErrorCode.SAR_OK.getCode()) {
                decryptResult.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                decryptResult.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDesc());
                OperationLog.record(appId, userId, deviceCode, operationType, 2,
                    decryptResult.getResultCode() + "", "导出公钥失败");
                return decryptResult;
            }

            // 对明文密钥解密
            DebugLog.log("-------cipherDataLen-------->", "....." + encryptedData.length);
            // Writes the plaintext into plainBuffer with capacity plainLength, using the verified
            // PIN.
            resultCode =
                    cipherApi.sm2Decrypt(Long.valueOf(keyId), pin, encryptedData,
                        encryptedData.length, plainBuffer, plainLength);
            DebugLog.log("--------私钥解密结果--------->", "........" + resultCode);
            if (resultCode != CipherErrorCode.SAR_OK.getCode()) {
                decryptResult.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                decryptResult.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
                OperationLog.record(appId, userId, deviceCode, operationType, 2,
                    decryptResult.getResultCode() + "", "私钥解密失败");
                return decryptResult;
            }
        } else {
            // 门限私钥解密
            final int[] resultArray = new int[1];// 用于异常处理,将resultCode初始值装入
            final byte[] finalPlainBuffer = plainBuffer;
            final Integer finalPlainLength = plainLength;
            final byte[] finalEncryptedData = encryptedData;
            final String[] state = new String[1];
            state[0] = "decry";
            // If the worker throws or the server reply is not a success, state stays "decry" and
            // resultArray[0] stays 1, and that value is compared with the SAR_OK code below.
            resultArray[0] = 1;

            // 开启线程
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Worker sequence: partialDecrypt writes T1 into the buffer; T1 is
                    // Base64-encoded and sent through querySync with the threshold number stored
                    // for appId and userId; the returned T2 is decoded and thresholdDecrypt writes
                    // the final plaintext into the same buffer.
                    int resultCode = 0;
                    try {
                        // 部分解密
                        resultCode =
                                cipherApi.partialDecrypt(keyId, pin,
                                    finalEncryptedData, finalEncryptedData.length,
                                    finalPlainBuffer, finalPlainLength);
                        DebugLog.log("---------部分解密数据结果------->", "...." + resultCode);

                        if (resultCode == CipherErrorCode.SAR_OK.getCode()) {
                            // 获取门限信息
                            String strThresholdNo =
                                    appInfoStore.getThresholdInfo(appId, userId).getThresholdNo();
                            // T1 covers all finalPlainLength bytes of the buffer.
                            String strT1 =
                                    Base64Util.bytesToString(finalPlainBuffer, finalPlainLength);
                            DebugLog.log("---------私钥解密------->", "---门限算法唯一标识thresholdNo--->>>"
                                    + strThresholdNo);
                            DebugLog.log("---------T1------->", "******");

                            // 请求后台门限服务
                            NetResultVo resultVo =
                                    netClient.querySync(String.valueOf(keyId), appId,
                                        certificate, strT1, pin, strThresholdNo);
                            // Only a server success leads to "decrySuccess"; otherwise nothing is
                            // written and the initial values remain.
                            if (ResultConverter.NET_SUCCESS.getCode().equals(
                                resultVo.getResultCode())) {
                                String strT2 = resultVo.getT2();
                                byte[] T2 = null;
                                try {
                                    T2 = Base64Util.decode(strT2);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // 门限解密
                                resultCode =
                                        cipherApi.thresholdDecrypt(Long.valueOf(keyId), pin,
                                            finalEncryptedData, finalEncryptedData.length, T2,
                                            T2.length, finalPlainBuffer, finalPlainLength);
                                DebugLog.log("门限解密结果", "解密结果" + resultCode);
                                resultArray[0] = resultCode;
                                state[0] = "decrySuccess";
                            }
                        } else {
                            // Partial decryption failure passes its device code straight back.
                            resultArray[0] = resultCode;
                            state[0] = "decryFail";
                        }
                    } catch (Exception e) {
                        // Exceptions are only printed, leaving the arrays at whatever the worker
                        // last wrote.
                        e.printStackTrace();
                    }
                }
            });
            DebugLog.log("---门限解密---->>>", "---门限私钥解密线程---->>启动");
            // start followed by join makes the call synchronous, and join makes the worker's
            // writes to the arrays and buffer visible here.
            thread.start();
            try {
                DebugLog.log("---门限解密---->>>", "---门限私钥解密线程---->>等待");
                thread.join();
            } catch (InterruptedException e) {
                // An interrupt is only printed; execution continues with whatever the arrays hold.
                e.printStackTrace();
            }
            DebugLog.log("---门限解密---->>>", "---门限私钥解密线程---->>结束");
            // Both branches apply the same code check and differ only in the log text.
            if ("decrySuccess".equals(state[0])) {
                resultCode = resultArray[0];
                if (resultCode != CipherErrorCode.SAR_OK.getCode()) {
                    decryptResult.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                    decryptResult.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
                    OperationLog.record(appId, userId, deviceCode, operationType, 2,
                        decryptResult.getResultCode() + "", "门限部分解密失败");
                    return decryptResult;
                }
            } else {
                resultCode = resultArray[0];
                if (resultCode != CipherErrorCode.SAR_OK.getCode()) {
                    decryptResult.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                    decryptResult.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
                    OperationLog.record(appId, userId, deviceCode, operationType, 2,
                        decryptResult.getResultCode() + "", "非对称解密失败");
                    return decryptResult;
                }
            }
        }

        // 更新数据库pin值
        boolean isUpdate = updateStoredPin(actionType, pin);
        DebugLog.log("-------------isUpdate--------------->", "返回的结果" + isUpdate);

        // output is all plainLength bytes of plainBuffer; no length reported by the device is read
        // here.
        if (isUpdate) {
            byte[] output = new byte[plainLength];
            System.arraycopy(plainBuffer, 0, output, 0, plainLength);
            // A string input is returned as gb2312 text, a byte input as the raw byte array.
            if (encData != null) {
                try {
                    DebugLog.log("---私钥解密-->>", "--明文字节-->>******");
                    encData = new String(output, "gb2312");
                } catch (Exception e) {
                    return null;
                }
                DebugLog.log("-----------最后结果------------->", "最后结果->******");
                // An empty decoded string counts as a conversion failure.
                if ((!encData.equals("")) && (encData != null)) {
                    decryptResult.setResultCode(ResultCode.SAR_OK.getCode());
                    decryptResult.setResultDesc(ResultCode.SAR_OK.getDesc());
                    decryptResult.setData(encData);
                    OperationLog.record(appId, userId, deviceCode, operationType, 1,
                        decryptResult.getResultCode() + "", "非对称解密成功");
                } else {
                    this.decryptResult.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
                    this.decryptResult.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
                    OperationLog.record(appId, userId, deviceCode, operationType, 2,
                        decryptResult.getResultCode() + "", "数据格式转换失败");
                }

            } else {
                // Byte input path: the copied bytes are returned unchanged through setPlainData.
                decryptResult.setResultCode(ResultCode.SAR_OK.getCode());
                decryptResult.setResultDesc(ResultCode.SAR_OK.getDesc());
                decryptResult.setPlainData(output);
                OperationLog.record(appId, userId, deviceCode, operationType, 1,
                    decryptResult.getResultCode() + "", "非对称解密成功");
            }
        } else {
            decryptResult.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            decryptResult.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc());
            OperationLog.record(appId, userId, deviceCode, operationType, 2,
                decryptResult.getResultCode() + "", "数据库更新数据失败");
        }
        return decryptResult;

    }

    /**
     * Purpose: 同步更新pin
     * 
     * @param actionType
     *            调用接口的类型
     * @param pin
     *            校验pin后的值
     * @return 更新标识
     */
    private boolean updateStoredPin(String actionType, String pin) {
        // Only PIN_UPDATE touches the store: it loads the AppInfo for appId into the appInfo field
        // and saves it with the new PIN when the stored one is null or differs. Every path returns
        // true.
        boolean isUpDate;
        if (actionType.equals(ActionType.PIN_UPDATE)) {
            appInfo = appInfoStore.getAppInfo(appId);
            String storedPin = appInfo.getPin();
            DebugLog.log("--------数据库中取出的pin值------>>", "******");
            DebugLog.log("--------验pin后的值------>>", "******");
            if (storedPin == null || !storedPin.equals(pin)) {
                DebugLog.log("--------两个pin做比较------>>", "进入更新pin流程");
                appInfo.setPin(pin);
                appInfoStore.saveAppInfo(appInfo);
                isUpDate = true;
            } else {
                isUpDate = true;
            }
        } else {
            isUpDate = true;
        }
        return isUpDate;
    }

    @Override
    public void finalize() throws Throwable {
    }

}
