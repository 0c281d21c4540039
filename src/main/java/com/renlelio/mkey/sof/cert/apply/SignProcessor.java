/*
 * Signs caller data with the key in a device container and verifies PKCS#7 or raw signatures,
 * reporting each outcome through a SignResultVo, the static LastResult and OperationLog.
 * setSignParams must run first, because every later call reads the container handle, algorithm
 * names and hash id it stores. Each sign entry point sets signMode and operationType, checks its
 * input and that the container has an imported certificate, and obtains a PIN through pinManager,
 * either by callback or synchronously. It then calls doSign, which hashes and signs on the device,
 * or for THRESHOLD keys runs thresholdSign's device, server and device exchange on a worker
 * thread. One of three handle methods then wraps the signature. Verification parses the P7 with
 * p7Helper, builds the signer key from the certificate through certHelper, hashes on the device
 * and verifies, sharing the hashHandle, verifyMode and operationType fields with the signing side.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.util.Base64;

import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.core.service.api.SignApi;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.P7SignApi;
import com.renlelio.mkey.sof.constant.ActionType;
import com.renlelio.mkey.sof.constant.AlgorithmUtil;
import com.renlelio.mkey.sof.constant.LastResult;
import com.renlelio.mkey.sof.constant.OperationType;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.StringUtil;
import com.renlelio.mkey.sof.utils.log.OperationLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据签名主要功能,外部接口逻辑处理
 */
public class SignProcessor implements SignApi {
    /**
     * Container identity set by setSignParams: doSign, checkCertExists and thresholdSign pass
     * appId and containerName to the container store, and every OperationLog entry also includes
     * userName.
     */
    protected String appId;
    protected String containerName;
    protected String userName;

    /**
     * Passed unboxed to pinManager.setSession in setSignParams; setAppHandle replaces only this
     * field, so the PIN session keeps the handle it was given earlier.
     */
    private Long appHandle;
    private static byte[] scratchBuffer = new byte[1024];
    private static int defaultCode = 248;
    private Integer opCode;
    /**
     * Chooses how doSign and thresholdSign wrap a signature: 1 goes to handleSignResult, 2 to
     * handleSignResultHashed, and any other value to handleSignResultData. Each sign entry point
     * assigns it before validating input.
     */
    private int signMode;
    /**
     * Device container handle used for key export, signing, threshold signing and certificate
     * export, and also passed to buildPublicKeyBlob during verification.
     */
    private Long containerHandle;
    /**
     * Derived from hashAlgorithmName in setSignParams. The value 1 makes doSign export the public
     * key before hashing, and makes the verify methods build an SM2 key blob from the certificate.
     */
    private int hashAlgId;
    /**
     * Mapped through AlgorithmUtil.getAsymAlgName to the names compared here: SM2, RSA or
     * THRESHOLD. Any other name reaches no signing branch.
     */
    private String algorithmName;
    private String hashAlgorithmName;
    private byte[] signBuffer;
    /**
     * Saved by doSign so that thresholdSign and its worker thread can read the PIN through
     * getSetPin without the PinResultVo being passed to them.
     */
    private PinResultVo pinResult;
    Context context;
    /**
     * Sent to the server in the second threshold step together with the partial signature.
     */
    private String sessionId;
    /**
     * Service objects fetched once from the ServiceLocatorImpl singleton in the constructor and
     * shared by every call on this instance.
     */
    private CryptoDevice deviceApi;
    private CertParser certHelper;
    // 验签分类：verifyP7为20，verifyP7WithData/verifyP7WithBytes为30，验签后置为10
    private int verifyMode;
    // 操作日志操作类型
    protected int operationType;
    /**
     * Set to 247L before each digestInit. The same value is then passed to digest and closeHash,
     * so the three calls must see it unchanged.
     */
    private Long hashHandle;
    /**
     * Static, so the fixed 16-byte signer id is shared by all instances and is passed to every
     * digestInit call in both the sign and verify paths.
     */
    private static byte[] defaultUserId = "1234567812345678".getBytes();
    private static int defaultUserIdLen = defaultUserId.length;
    /**
     * Returned by the string and byte plain-sign callbacks and reused across calls. Error paths
     * overwrite its code and description in place, and the P7 handlers store the exported
     * certificate on it.
     */
    private SignResultVo lastResult = new SignResultVo();
    private P7SignApi p7Helper;
    private CertStore containerManager;
    private IPinManager pinManager;
    private String pendingData = "";
    /**
     * Working result that doSign rebuilds on each call and the handle methods fill in. The
     * thresholdSign worker sets it to null as its failure marker.
     */
    private SignResultVo result = new SignResultVo();
    /**
     * Passed as the cache flag to every public-key and certificate export call on the device.
     */
    private boolean useCache = true;
    /**
     * Passed as the alias argument to certHelper.buildPublicKeyBlob in each verify method.
     */
    private String certAlias = "";
    /**
     * PIN kept after a cached sign succeeds while the PIN cache was not yet effective. clearCache
     * writes it to the container store and then blanks it.
     */
    private String cachedPin;
    protected String cachedPinTag = "";

    /**
     * Takes every collaborator from the service locator, so an instance can sign only after
     * setSignParams has supplied the session, container and algorithms.
     */
    public SignProcessor(Context context) {
        this.context = context;
        // 从依赖注入处获取相应的实现
        ServiceLocator serviceLocator = ServiceLocatorImpl.getInstance();
        deviceApi = serviceLocator.getCryptoDevice();
        p7Helper = serviceLocator.getP7SignApi();
        certHelper = serviceLocator.getCertParser();
        containerManager = serviceLocator.getCertStore();
        pinManager = serviceLocator.getPinManager();
    }

    /**
     * 第一步:先设置签名参数
     */
    @Override
    public void setSignParams(String _sessionId, String _appId, String _userName, Long _appHandle,
                              String _containerName, Long _containerHandle, String _algorithmName, String _hashAlgorithmName) {
        // All fields set here are read by later sign and verify calls; none of those calls checks
        // for null first.
        this.sessionId = _sessionId;
        this.appId = _appId;
        this.appHandle = _appHandle;
        this.containerName = _containerName;
        this.containerHandle = _containerHandle;
        this.algorithmName = _algorithmName;
        this.hashAlgorithmName = _hashAlgorithmName;
        this.userName = _userName;
        // Computed once here, so changing hashAlgorithmName afterwards requires calling
        // setSignParams again to keep hashAlgId in step.
        hashAlgId = AlgorithmUtil.getHashAlgId(this.hashAlgorithmName);

        // Unboxes _appHandle with longValue, so a null handle throws NullPointerException before
        // the session is opened.
        pinManager.setSession(_appHandle.longValue(), _appId, _userName, _algorithmName, _containerName);
    }

    @Override
    public void setContext(Context _context) {
        this.context = _context;
    }

    /**
     * Does not call pinManager.setSession again, so PIN checks keep using the handle that
     * setSignParams registered.
     */
    @Override
    public void setAppHandle(Long appHandle) {
        this.appHandle = appHandle;
    }

    /**
     * 签名结果的处理(P1格式)
     */
    public boolean handleSignResult(int eccSignResult, byte[] eccSignatureBlob) {
        // Builds a P1 result: the Base64 raw signature plus the container certificate. It returns
        // true only when the signature, the certificate export and the encoding all succeed; every
        // failure sets SAR_SIGNATURE_FAILED on result.
        if (eccSignResult == 0) {
            byte[] certData = new byte[2048];
            // The certificate is Base64 encoded with certDataLen as its length, 2048 here, the
            // size of the buffer handed to exportCert.
            Integer certDataLen = certData.length;
            int certResult = deviceApi.exportCert(containerHandle, useCache, certData, certDataLen);
            // The THRESHOLD path in doSign never calls digestInit, so no hash handle is open to
            // close. For SM2 and RSA the hash is released here once the signature exists.
            if (!"THRESHOLD".equals(AlgorithmUtil.getAsymAlgName(algorithmName))) {
                // 成功则签名结果-做释放对应的摘要，失败不用连续释放
                deviceApi.closeHash(hashHandle);
            }

            // The result fields are filled only when the export returned 0; a failed export leaves
            // the signature unused and reports failure.
            if (certResult == 0) {
                String encapP1Data = Base64Util.encodeLength(eccSignatureBlob, eccSignatureBlob.length);
                DebugLog.log("----encapP1Data--->",encapP1Data+"...");
                // An empty encoding of the signature counts as a signature failure, even though
                // the device call itself returned 0.
                if (!StringUtil.isEmpty(encapP1Data)) {
                    result.setSignData(encapP1Data);
                    result.setCert(Base64Util.encodeLength(certData, certDataLen));
                    result.setResultCode(ResultCode.SAR_OK.getCode());
                    result.setResultDesc(ResultCode.SAR_OK.getDesc());
                    return true;
                } else {
                    result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                }
            } else {
                result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
            }
        } else {
            result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
        }
        return false;
    }

    /**
     * 签名结果的处理(P7格式,带签名长度)
     */
    public boolean handleSignResultHashed(int eccSignResult, byte[] eccSignatureBlob, Integer hashDataLen, String inputData) {
        // Wraps a signature as P7 using p7Helper.buildSignature, which also receives the signature
        // length. It closes the hash at the end on every path, including a failed eccSignResult.
        boolean signed = false;
        if (eccSignResult == 0) {
            byte[] certDataTemp = new byte[2048];
            // Used both as the export length and as the copy length, so certDataNew is exactly 257
            // bytes taken from the front of the 2048-byte buffer.
            Integer certDataTempLen = 257;
            int certResult = deviceApi.exportCert(containerHandle, useCache, certDataTemp, certDataTempLen);
            if (certResult == 0) {
                // Stores the certificate on lastResult as well as on result, so the async entry
                // points that return lastResult also carry it.
                lastResult.setCert(Base64Util.encodeLength(certDataTemp, certDataTempLen));
                byte[] certDataNew = copyBytes(certDataTemp, certDataTempLen);

                Integer algId = AlgorithmUtil.getAsymAlgId(algorithmName);
                DebugLog.log("----eccSignatureBlob---->",  Base64.encodeToString(eccSignatureBlob, Base64.NO_WRAP));
                DebugLog.log("----certDataNew---->",  Base64.encodeToString(certDataNew, Base64.NO_WRAP));
                DebugLog.log("----inputData---->",inputData+"...");
                // 算法标识为0x30200时替换为封装P7所用的标识
                if (algId == AlgorithmUtil.SGD_THRESHOLD) {
                    algId = AlgorithmUtil.SGD_RSA;
                }
                // A null return from the builder is the only failure signal checked here and
                // becomes SAR_SIGNATURE_FAILED.
                String encapP7Data = p7Helper.buildSignature(eccSignatureBlob, hashDataLen, certDataNew, inputData, algId);
                if (encapP7Data != null) {
                    result.setSignData(encapP7Data);
                    result.setCert(Base64Util.encodeLength(certDataTemp, certDataTempLen));
                    result.setResultCode(ResultCode.SAR_OK.getCode());
                    result.setResultDesc(ResultCode.SAR_OK.getDesc());
                    signed = true;
                } else {
                    result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                }
            }

        } else {
            result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
        }
        // Runs on every outcome, so callers must not close hashHandle again after this method.
        deviceApi.closeHash(hashHandle);
        return signed;
    }

    /**
     * 签名结果的处理(P7格式)
     */
    public boolean handleSignResultData(int eccSignResult, byte[] eccSignatureBlob, String inputData) {
        // Wraps a signature as P7 with the original data using p7Helper.buildSignatureWithData,
        // without a length argument. It releases the hash at the end on every path, like
        // handleSignResultHashed.
        boolean signed = false;
        if (eccSignResult == 0) {
            byte[] certDataTemp = new byte[2048];
            // The export and the copy below both use this length, so certDataNew holds the first
            // 262 bytes of the buffer.
            Integer certDataTempLen = 262;
            int certResult = deviceApi.exportCert(containerHandle, useCache, certDataTemp, certDataTempLen);
            if (certResult == 0) {
                lastResult.setCert(Base64Util.encodeLength(certDataTemp, certDataTempLen));
                byte[] certDataNew = copyBytes(certDataTemp, certDataTempLen);

                Integer algId = AlgorithmUtil.getAsymAlgId(algorithmName);
                DebugLog.log("----eccSignatureBlob---->",  Base64.encodeToString(eccSignatureBlob, Base64.NO_WRAP));
                DebugLog.log("----certDataNew---->",  Base64.encodeToString(certDataNew, Base64.NO_WRAP));
                DebugLog.log("----inputData---->",inputData+"...");
                // 算法标识为0x30200时替换为封装P7所用的标识
                if (algId == AlgorithmUtil.SGD_THRESHOLD) {
                    // Here a threshold key is labelled SGD_SM2_1 for the P7 builder, unlike the
                    // SGD_RSA mapping in handleSignResultHashed.
                    algId = AlgorithmUtil.SGD_SM2_1;
                }
                String encapP7Data = p7Helper.buildSignatureWithData(eccSignatureBlob, certDataNew, inputData, algId);
                if (encapP7Data != null) {
                    result.setSignData(encapP7Data);
                    result.setCert(Base64Util.encodeLength(certDataTemp, certDataTempLen));
                    result.setResultCode(ResultCode.SAR_OK.getCode());
                    result.setResultDesc(ResultCode.SAR_OK.getDesc());
                    signed = true;
                } else {
                    result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                    result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                }
            }

        } else {
            result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
        }
        // Closes the hash whether or not the signature or the export succeeded.
        deviceApi.closeHash(hashHandle);
        return signed;
    }

    /**
     * 门限签名SM2
     *
     * @param value 需要签名的数据
     */
    public SignResultVo thresholdSign(final byte[] value) {
        // The device writes the partial result into this 1024-byte buffer. The worker thread later
        // reads bytes 0 to 63 as s1 and bytes 64 to 95 as the digest h.
        final byte[] eccSignBufferByte = new byte[1024];
        final Integer eccSignBufferLen = new Integer(eccSignBufferByte.length);
        // 步骤1：调接口生成s1,h
        DebugLog.log("---门限签名---->>>", "---门限生成部分签名入参---->>"+value);
        // Reads the PIN from pinResult, which doSign sets just before calling this method. Calling
        // it first without doSign leaves pinResult unset.
        int eccSignResult = deviceApi.thresholdPartialSign(containerHandle, pinResult.getSetPin(), value, value.length, eccSignBufferByte, eccSignBufferLen);
        DebugLog.log("---门限签名---->>>", "---门限生成部分签名值结果---->>"+eccSignResult);
        if (eccSignResult == 0) {
            // The server exchange and the final device sign run on a new thread, and the join
            // below makes the caller wait until that thread has finished.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 步骤2：调后台获取s2,s3,r
                    String s1 = Base64Util.encodeRange(eccSignBufferByte, 0, 64);
                    DebugLog.log("---门限签名---->>>", "---门限生成部分签名值---->>"+s1);
                    String hStr = Base64Util.encodeRange(eccSignBufferByte, 64, 32);
                    DebugLog.log("---门限签名---->>>", "---门限生成摘要值---->>"+hStr);
                    // 根据容器名查询门限唯一标识
                    String thresholdNo;
                    // The threshold id is looked up per call from the stored container record for
                    // this appId and containerName.
                    ContainerInfo containerInfo = containerManager.queryContainer(appId, containerName);
                    thresholdNo = containerInfo.getThresholdNo();
                    DebugLog.log("---门限签名---->>>", "---门限唯一标识---->>"+thresholdNo);
                    // A blocking request that sends s1, h, the PIN, the session and the threshold
                    // id, and gets back s2, s3 and r in Base64.
                    NetResultVo netResultVo = ServiceLocatorImpl.getInstance().getServerApi().querySync(containerName, appId, sessionId, s1, hStr, pinResult.getSetPin(), thresholdNo);
                    // Any response code other than NET_SUCCESS sets result to null, which the
                    // waiting thread turns into SAR_SIGNATURE_FAILED.
                    if (ResultConverter.NET_SUCCESS.getCode().equals(netResultVo.getResultCode())) {
                        String s2 = netResultVo.getS2();
                        String s3 = netResultVo.getS3();
                        String r = netResultVo.getR();
                        try {
                            // A Base64 decode error in any of the three values is caught by the
                            // catch below and treated like a server failure.
                            byte[] s2Hex = Base64Util.decode(s2);
                            byte[] s3Hex = Base64Util.decode(s3);
                            byte[] r2Hex = Base64Util.decode(r);
                            DebugLog.log("---门限签名---->>>", "---后台返回s2---->>" + s2);
                            DebugLog.log("---门限签名---->>>", "---解码后的s2字节数组---->>" + Arrays.toString(s2Hex));
                            DebugLog.log("---门限签名---->>>", "---解码后的s2编码---->>" + Base64Util.encode(s2Hex));
                            DebugLog.log("---门限签名---->>>", "---后台返回s3---->>" + s3);
                            DebugLog.log("---门限签名---->>>", "---解码后的s3字节数组---->>" + Arrays.toString(s3Hex));
                            DebugLog.log("---门限签名---->>>", "---解码后的s3编码---->>" + Base64Util.encode(s3Hex));
                            DebugLog.log("---门限签名---->>>", "---后台返回r---->>" + r);
                            DebugLog.log("---门限签名---->>>", "---解码后的r字节数组---->>" + Arrays.toString(r2Hex));
                            DebugLog.log("---门限签名---->>>", "---解码后的r编码---->>" + Base64Util.encode(r2Hex));
                            byte[] totalSign = new byte[400];
                            // The full signature is copied with this length, so realTotalSign is
                            // 312 bytes taken from the 400-byte output buffer.
                            Integer totalSignLen = 312;
                            // 步骤3：根据部分签名值生成全部的签名值
                            int totalSignResult = deviceApi.thresholdFullSign(containerHandle, pinResult.getSetPin(), s2Hex, s2Hex.length, s3Hex, s3Hex.length, r2Hex, r2Hex.length, totalSign, totalSignLen);
                            DebugLog.log("---门限签名---->>>", "---门限生成全部签名值结果---->>" + totalSignResult);
                            if (totalSignResult == 0) {
                                byte[] realTotalSign = new byte[totalSignLen];
                                System.arraycopy(totalSign, 0, realTotalSign, 0, totalSignLen);
                                // Dispatches on the signMode set by the entry point. The handle
                                // methods' boolean return is ignored because their outcome is
                                // written into result.
                                if (signMode == 1) {
                                    SignProcessor.this.handleSignResult(totalSignResult, realTotalSign);
                                } else if (signMode == 2) {
                                    // For both P7 modes the original value is re-encoded as Base64
                                    // and passed as the inputData text for the P7 builder.
                                    SignProcessor.this.handleSignResultHashed(totalSignResult, realTotalSign, totalSignLen, Base64Util.encode(value));
                                } else {
                                    SignProcessor.this.handleSignResultData(totalSignResult, realTotalSign, Base64Util.encode(value));
                                }
                            } else {
                                // Null marks failure for the waiting thread, which cannot receive
                                // a return value from run.
                                result = null;
                            }
                        } catch (Exception e) {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                }
            });
            DebugLog.log("---门限签名---->>>", "---门限生成部分签名值线程---->>启动");
            t.start();
            try {
                DebugLog.log("---门限签名---->>>", "---门限生成部分签名值线程---->>等待");
                // Waits for the worker, so this method returns only after result has been
                // finalised or set to null.
                t.join();
            } catch (Exception e) {
                e.printStackTrace();
                SignResultVo resultVo = new SignResultVo();
                resultVo.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                resultVo.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                return resultVo;
            }
            DebugLog.log("---门限签名---->>>", "---门限生成部分签名值线程---->>结束");
            // Maps the null failure marker to a new SAR_SIGNATURE_FAILED result; otherwise returns
            // the result object filled by a handle method.
            if (result == null) {
                SignResultVo resultVo = new SignResultVo();
                resultVo.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                resultVo.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                return resultVo;
            } else {
                return result;
            }
        } else {
            SignResultVo resultVo = new SignResultVo();
            resultVo.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
            resultVo.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
            return resultVo;
        }
    }

    /**
     * 数据签名具体实现
     */
    private SignResultVo doSign(String inputData, byte[] inputBytes, PinResultVo pinResultVo) {
        // Core signing routine for every entry point. It stores the PIN result, creates a new
        // result, and either hashes and signs on the device for SM2 or RSA, or hands THRESHOLD
        // keys to thresholdSign. The outcome comes back as result.
        String hashDataNew = "";
        pinResult = pinResultVo;
        String algorithm = AlgorithmUtil.getAsymAlgName(algorithmName);
        signBuffer = new byte[1024];
        opCode = 246;
        // A new result is created for each call, so fields from a previous sign cannot leak into
        // this one.
        result = new SignResultVo();
        DebugLog.log("----hashAlg----->", hashAlgId + "...");

        byte[] eccPublicKeyData=new byte[2048];
        Integer eccPublicKeyDataLen=eccPublicKeyData.length;
        int ret2=-1;
        // With hashAlgId 1, the public key is exported first and fed to digestInit. SM2 and
        // THRESHOLD use exportSm2PublicKey and RSA uses exportRsaPublicKey. Any other name leaves
        // ret2 at -1, which ends in SAR_CERT_NOT_EXIST.
        if(hashAlgId==1){
            DebugLog.log("----数据签名----->", "---容器句柄--->>>" + containerHandle);
            if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
                ret2=deviceApi.exportSm2PublicKey(containerHandle,useCache,eccPublicKeyData,eccPublicKeyDataLen);
            }else if("RSA".equals(algorithm)){
                ret2=deviceApi.exportRsaPublicKey(containerHandle,useCache,eccPublicKeyData,eccPublicKeyDataLen);
            }
            DebugLog.log("----eccPublicKeyBlob----->",  Base64.encodeToString(eccPublicKeyData, Base64.NO_WRAP)+"...");
            DebugLog.log("----eccPublicKeyBlobLen----->",  eccPublicKeyDataLen+"...");
            // A failed export returns SAR_CERT_NOT_EXIST before any hash is opened, so nothing
            // needs closing.
            if (ret2 != 0) {
                result.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
                result.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDesc());
                recordLastResult();
                return result;
            }
        }
        // SM2 and RSA keys hash and sign entirely on the device; THRESHOLD keys take the else
        // branch.
        if(!"THRESHOLD".equals(algorithm)){
            hashHandle = 247L;
            // 摘要算法
            DebugLog.log("----签名----->", "----摘要算法---->>"+Integer.toString(hashAlgId, 16));
            // The public key buffer and its length are passed whether or not an export ran; the
            // fixed signer id comes from the static fields.
            int ret = deviceApi.digestInit(hashAlgId,eccPublicKeyData,eccPublicKeyDataLen.intValue(),defaultUserId,defaultUserIdLen,hashHandle);
            // An init failure returns before digest, so no hash handle is closed on this path.
            if(ret!=0){
                result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                recordLastResult();
                return result;
            }
            byte[] pInEncryptedData= new byte[2048];
            Integer pInEncryptedDataLen=pInEncryptedData.length;

            // String input is hashed as UTF-8 bytes. When inputBytes is non-null it replaces them,
            // which is why the byte entry points may pass null or an empty string as inputData.
            byte[] hashDataTemp = StringUtil.getBytes(inputData, "utf-8");
            if (inputBytes != null) {
                DebugLog.log("数据签名->", "-->字节数组签名");
                hashDataTemp = inputBytes;
            }
            DebugLog.log("----签名原文---byte[]-->", Arrays.toString(hashDataTemp));
            // The digest goes into a 2048-byte buffer; the first pInEncryptedDataLen bytes are
            // then copied into hashData32 as the input to the device sign call.
            int ret1=deviceApi.digest(hashHandle, hashDataTemp, hashDataTemp.length, pInEncryptedData, pInEncryptedDataLen);
            if(ret1!=0){
                result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                recordLastResult();
                deviceApi.closeHash(hashHandle);
                return result;
            }
            byte[] signatureData = new byte[2048];
            Integer signatureDataLen=signatureData.length;
            byte[] hashData32 = new byte[pInEncryptedDataLen.intValue()];
            System.arraycopy(pInEncryptedData, 0, hashData32, 0, pInEncryptedDataLen);
            // Starts at 1 so that an algorithm name matching neither SM2 nor RSA fails the check
            // below instead of passing with an unset value.
            int ret0 = 1;

            DebugLog.log("-----hashData32----->",Base64.encodeToString(hashData32, Base64.NO_WRAP)+"...");
            DebugLog.log("------- hashData32.length------->", hashData32.length+"...");
            if("SM2".equals(algorithm)) {
                DebugLog.log("-------hashData------->", Arrays.toString(pInEncryptedData)+"...");
                DebugLog.log("-------hashDataLen------->", pInEncryptedDataLen+"...");
                ret0=deviceApi.eccSignData(containerHandle,pinResult.getSetPin(),hashData32,hashData32.length,signatureData,signatureDataLen);
            }else if("RSA".equals(algorithm)){
                DebugLog.log("-------AsyNameAlg------->", ".RSA.");
                ret0 = deviceApi.rsaSignData(containerHandle, pinResult.getSetPin(), hashData32, hashData32.length, signatureData, signatureDataLen);
                DebugLog.log("-------AsyNameAlg----eccSignResult--->", "" + ret0);
            }

            // Failure after digestInit must close the hash here, because no handle method runs to
            // do it.
            if (ret0 != 0) {
                result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
                result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
                recordLastResult();
                deviceApi.closeHash(hashHandle);
                return result;
            }
            // Takes the first signatureDataLen bytes of the 2048-byte output as the signature
            // passed to the wrappers.
            byte[] eccSignatureBlob = copyBytes(signatureData, signatureDataLen);
            // The wrapper methods close the hash themselves. handleSignResult does so because this
            // branch never has a THRESHOLD algorithm.
            if (signMode == 1) {
                //P1签名
                handleSignResult(ret0, eccSignatureBlob);

            } else if (signMode == 2) {
                //P7签名(带签名长度)
                handleSignResultHashed(ret0,eccSignatureBlob,signatureDataLen,inputBytes!=null?new String(hashDataTemp):inputData);
            } else {
                //P7签名
                handleSignResultData(ret0, eccSignatureBlob,inputBytes!=null?new String(hashDataTemp):inputData);
            }
            DebugLog.log("-------getResultDesc------->",lastResult.getResultDesc()+"...");
        }else{
            DebugLog.log("-------调用门限------->", "生成SM2门限部分签名值");
            if(inputBytes!=null)
                hashDataNew=new String(inputBytes);
            // The value returned by thresholdSign replaces result, and its code and description
            // are copied into the static LastResult.
            result = thresholdSign(inputBytes != null ? inputBytes : StringUtil.getBytes(inputData, "utf-8"));
            if (lastResult != null) {
                LastResult.code = result.getResultCode();
                LastResult.desc = result.getResultDesc();
            }
        }
        return result;
    }

    /**
     * 记录签名的最后结果
     */
    private void recordLastResult() {
        // Publishes the current result to the static LastResult. Only a non-OK code is logged,
        // with result flag 2 and the code in hex: for example, a code of 255 is logged as "ff".
        int lastResultCode = result.getResultCode();
        String resultStr = result.getResultDesc();
        LastResult.code = lastResultCode;
        LastResult.desc = resultStr;
        if (lastResultCode != ResultCode.SAR_OK.getCode()) {
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(lastResultCode, 16), resultStr);
        }
    }

    /**
     * 复制数组
     */
    public static byte[] copyBytes(byte[] inputBytes, int length) {
        // Returns a new array holding the first length bytes of inputBytes. A negative length
        // throws NegativeArraySizeException, and a length larger than the input makes
        // System.arraycopy throw an index exception.
        byte[] resultBytes = new byte[length];
        System.arraycopy(inputBytes, 0, resultBytes, 0, length);
        return resultBytes;
    }

    /**
     * Asynchronous P1 signing of text. Input and certificate errors call back at once; otherwise
     * verifyPinState supplies the PIN and the callback signs with doSign.
     */
    @Override
    public void signPlain(final String inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_PLAIN;
        signMode = 1;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        // Only inputData is checked here; the PIN arrives later through the callback, so it is not
        // part of this map.
        checkMap.put("inputData", inputData);
        ResultVo res = StringUtil.checkParams(checkMap);
        DebugLog.log("------结果描述----->", "0");
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            // Any checkParams failure is reported as SAR_IN_DATA_ERR on the shared lastResult
            // object.
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            // The callback receives the certificate result before it is logged, so logging happens
            // after the caller has been notified.
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        // Signing happens only inside this callback. The call to signDataCallBack at the end runs
        // for both the success and the PIN-failure branch.
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                DebugLog.log("-----pinResultVo----->", pinResultVo.getResultDesc() + "...");
                if (pinResultVo.getResultCode() == 0) {
                    // On success lastResult is replaced by doSign's new result; on PIN failure the
                    // existing object is changed in place and logged.
                    lastResult = doSign(inputData, null, pinResultVo);
                } else {
                    lastResult.setResultCode(pinResultVo.getResultCode());
                    lastResult.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(lastResult);
            }
        });
    }

    /**
     * Same flow as signPlain, with the bytes passed to doSign as inputBytes and a null string.
     */
    @Override
    public void signPlainBytes(final byte[] inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_PLAIN;
        signMode = 1;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        ResultVo res = StringUtil.checkParams(checkMap);
        DebugLog.log("------结果描述----->", "0");
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                DebugLog.log("-----pinResultVo----->", pinResultVo.getResultDesc() + "...");
                if (pinResultVo.getResultCode() == 0) {
                    lastResult = doSign(null, inputData, pinResultVo);
                } else {
                    lastResult.setResultCode(pinResultVo.getResultCode());
                    lastResult.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(lastResult);
            }
        });
    }

    /**
     * P1 signing that gets the PIN through checkPin. After a successful sign, a PIN whose cache is
     * not yet effective is kept in cachedPin with the PIN_CACHED tag for clearCache.
     */
    @Override
    public void signPlainCached(final String inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_PLAIN;
        signMode = 1;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        ResultVo res = StringUtil.checkParams(checkMap);
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.checkPin(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    // The cache fields change only when signing succeeds; a failed doSign leaves
                    // cachedPin and cachedPinTag as they were.
                    SignResultVo signResultVo = doSign(inputData, null, pinResultVo);
                    if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        // If the cache is already effective, the tag is cleared and cachedPin is
                        // left unchanged.
                        if (!pinResultVo.isCacheEffective()) {
                            cachedPinTag = ActionType.PIN_CACHED;
                            cachedPin = pinResultVo.getSetPin();
                        } else {
                            cachedPinTag = "";
                        }
                    }
                    callBack.signDataCallBack(signResultVo);
                } else {
                    // A PIN failure builds a new result instead of reusing lastResult, then logs
                    // it after the callback.
                    SignResultVo errorVo = new SignResultVo();
                    errorVo.setResultCode(pinResultVo.getResultCode());
                    errorVo.setResultDesc(pinResultVo.getResultDesc());
                    callBack.signDataCallBack(errorVo);
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
            }
        });
    }

    /**
     * Byte form of signPlainCached. The empty string is ignored because doSign uses inputBytes
     * whenever they are non-null.
     */
    @Override
    public void signPlainCachedBytes(final byte[] inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_PLAIN;
        signMode = 1;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        ResultVo res = StringUtil.checkParams(checkMap);
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.checkPin(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    SignResultVo signResultVo = doSign("", inputData, pinResultVo);
                    if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        if (!pinResultVo.isCacheEffective()) {
                            cachedPinTag = ActionType.PIN_CACHED;
                            cachedPin = pinResultVo.getSetPin();
                        } else {
                            cachedPinTag = "";
                        }
                    }
                    callBack.signDataCallBack(signResultVo);
                } else {
                    SignResultVo errorVo = new SignResultVo();
                    errorVo.setResultCode(pinResultVo.getResultCode());
                    errorVo.setResultDesc(pinResultVo.getResultDesc());
                    callBack.signDataCallBack(errorVo);
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
            }
        });
    }

    /**
     * Synchronous P1 signing where the caller supplies the PIN. Both the data and the PIN must
     * pass checkParams, and verifyPin(pin, 0) runs inline before doSign.
     */
    @Override
    public SignResultVo signPlainSync(String inputData, String pin) {
        operationType = OperationType.SIGN_PLAIN;
        signMode = 1;
        SignResultVo resultVo = new SignResultVo();
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        checkMap.put("pin", pin);
        ResultVo res = StringUtil.checkParams(checkMap);
        // Bad input is returned as SAR_IN_DATA_ERR without updating LastResult or writing a log
        // entry.
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            return resultVo;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        // A missing certificate updates LastResult and is logged before the certificate result
        // itself is returned.
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = existsCert.getResultCode();
            LastResult.desc = existsCert.getResultDesc();
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return existsCert;
        }
        //验证pin的结果
        PinResultVo pinResultVo = pinManager.verifyPin(pin, 0);
        // A PIN failure copies the PIN code into the returned result without logging it or
        // updating LastResult.
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            resultVo = doSign(inputData, null, pinResultVo);
        } else {
            resultVo.setResultCode(pinResultVo.getResultCode());
            resultVo.setResultDesc(pinResultVo.getResultDesc());
        }
        return resultVo;
    }

    /**
     * Byte form of signPlainSync, passing a null string and the bytes to doSign.
     */
    @Override
    public SignResultVo signPlainSyncBytes(byte[] inputData, String pin) {
        operationType = OperationType.SIGN_PLAIN;
        signMode = 1;
        SignResultVo resultVo = new SignResultVo();
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        checkMap.put("pin", pin);
        ResultVo res = StringUtil.checkParams(checkMap);
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            return resultVo;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = existsCert.getResultCode();
            LastResult.desc = existsCert.getResultDesc();
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return existsCert;
        }
        //验证pin的结果
        PinResultVo pinResultVo = pinManager.verifyPin(pin, 0);
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            resultVo = doSign(null, inputData, pinResultVo);
        } else {
            resultVo.setResultCode(pinResultVo.getResultCode());
            resultVo.setResultDesc(pinResultVo.getResultDesc());
        }
        return resultVo;
    }

    /**
     * 清空缓存
     */
    protected void clearCache() {
        // Writes cachedPin to the container's PIN cache for appId before blanking both fields.
        // Blanking first would store an empty PIN instead.
        containerManager.updatePinCache(appId, cachedPin);
        cachedPin = "";
        cachedPinTag = "";

    }

    /**
     * Asynchronous signing with signMode 2, so the signature is wrapped by handleSignResultHashed;
     * otherwise the flow matches signPlain.
     */
    @Override
    public void signHashed(final String inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_HASHED;
        signMode = 2;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        // The PIN result decides between doSign and a logged error result; either way a new or
        // returned result object goes to the callback.
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                SignResultVo signResultVo = new SignResultVo();
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    signResultVo = doSign(inputData, null, pinResultVo);
                } else {
                    signResultVo.setResultCode(pinResultVo.getResultCode());
                    signResultVo.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(signResultVo);
            }
        });
    }

    /**
     * Byte form of signHashed, giving doSign the bytes as inputBytes.
     */
    @Override
    public void signHashedBytes(final byte[] inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_HASHED;
        signMode = 2;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                SignResultVo signResultVo = new SignResultVo();
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    signResultVo = doSign(null, inputData, pinResultVo);
                } else {
                    signResultVo.setResultCode(pinResultVo.getResultCode());
                    signResultVo.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(signResultVo);
            }
        });
    }

    /**
     * Synchronous mode-2 signing. Unlike signPlainSync, a checkParams failure stores the checker's
     * own code and description in LastResult and returns them.
     */
    @Override
    public SignResultVo signHashedSync(String inputData, String pin) {
        operationType = OperationType.SIGN_HASHED;
        signMode = 2;
        SignResultVo resultVo = new SignResultVo();
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        checkMap.put("pin", pin);
        ResultVo res = StringUtil.checkParams(checkMap);
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
            return resultVo;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = existsCert.getResultCode();
            LastResult.desc = existsCert.getResultDesc();
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return existsCert;
        }
        //验证pin的结果
        PinResultVo pinResultVo = pinManager.verifyPin(pin, 0);
        // A PIN failure is mirrored into LastResult as well as the returned result, but it is not
        // logged.
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            resultVo = doSign(inputData, null, pinResultVo);
        } else {
            LastResult.code = pinResultVo.getResultCode();
            LastResult.desc = pinResultVo.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
        }
        return resultVo;
    }

    /**
     * Byte form of signHashedSync. The empty string is ignored by doSign because the bytes are
     * non-null.
     */
    @Override
    public SignResultVo signHashedSyncBytes(byte[] inputData, String pin) {
        operationType = OperationType.SIGN_HASHED;
        signMode = 2;
        SignResultVo resultVo = new SignResultVo();
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        checkMap.put("pin", pin);
        ResultVo res = StringUtil.checkParams(checkMap);
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
            return resultVo;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = existsCert.getResultCode();
            LastResult.desc = existsCert.getResultDesc();
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return existsCert;
        }
        //验证pin的结果
        PinResultVo pinResultVo = pinManager.verifyPin(pin, 0);
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            resultVo = doSign("", inputData, pinResultVo);
        } else {
            LastResult.code = pinResultVo.getResultCode();
            LastResult.desc = pinResultVo.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
        }
        return resultVo;
    }

    /**
     * Mode-2 signing through checkPin with the same PIN-caching rules as signPlainCached. The
     * local resultVo is used only for the input-error reply.
     */
    @Override
    public void signHashedCached(final String inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_HASHED;
        signMode = 2;
        SignResultVo resultVo = new SignResultVo();
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(resultVo);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.checkPin(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    SignResultVo signResultVo = doSign(inputData, null, pinResultVo);
                    if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        if (!pinResultVo.isCacheEffective()) {
                            cachedPinTag = ActionType.PIN_CACHED;
                            cachedPin = pinResultVo.getSetPin();
                        } else {
                            cachedPinTag = "";
                        }
                    }
                    callBack.signDataCallBack(signResultVo);

                } else {
                    SignResultVo errorVo = new SignResultVo();
                    errorVo.setResultCode(pinResultVo.getResultCode());
                    errorVo.setResultDesc(pinResultVo.getResultDesc());
                    callBack.signDataCallBack(errorVo);
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
            }
        });
    }

    /**
     * Byte form of signHashedCached, with identical caching of the PIN after a successful sign.
     */
    @Override
    public void signHashedCachedBytes(final byte[] inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_HASHED;
        signMode = 2;
        SignResultVo resultVo = new SignResultVo();
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(resultVo);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.checkPin(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    SignResultVo signResultVo = doSign(null, inputData, pinResultVo);
                    if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        if (!pinResultVo.isCacheEffective()) {
                            cachedPinTag = ActionType.PIN_CACHED;
                            cachedPin = pinResultVo.getSetPin();
                        } else {
                            cachedPinTag = "";
                        }
                    }
                    callBack.signDataCallBack(signResultVo);
                } else {
                    SignResultVo errorVo = new SignResultVo();
                    errorVo.setResultCode(pinResultVo.getResultCode());
                    errorVo.setResultDesc(pinResultVo.getResultDesc());
                    callBack.signDataCallBack(errorVo);
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
            }
        });
    }

    /**
     * Asynchronous signing with signMode 3, so the signature is wrapped by handleSignResultData;
     * any signMode other than 1 or 2 takes that wrapper.
     */
    @Override
    public void signRaw(final String inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_RAW;
        signMode = 3;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                SignResultVo signResultVo = new SignResultVo();
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    signResultVo = doSign(inputData, null, pinResultVo);
                } else {
                    signResultVo.setResultCode(pinResultVo.getResultCode());
                    signResultVo.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(signResultVo);
            }
        });
    }

    /**
     * Byte form of signRaw, passing the bytes as inputBytes.
     */
    @Override
    public void signRawBytes(final byte[] inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_RAW;
        signMode = 3;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                SignResultVo signResultVo = new SignResultVo();
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    signResultVo = doSign(null, inputData, pinResultVo);
                } else {
                    signResultVo.setResultCode(pinResultVo.getResultCode());
                    signResultVo.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(signResultVo);
            }
        });
    }

    /**
     * Synchronous mode-3 signing. Error handling matches signHashedSync: input and PIN failures
     * both update LastResult.
     */
    @Override
    public SignResultVo signRawSync(String inputData, String pin) {
        operationType = OperationType.SIGN_RAW;
        signMode = 3;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        checkMap.put("pin", pin);
        ResultVo res = StringUtil.checkParams(checkMap);
        SignResultVo resultVo = new SignResultVo();
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
            return resultVo;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = existsCert.getResultCode();
            LastResult.desc = existsCert.getResultDesc();
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return existsCert;
        }
        //验证pin的结果
        PinResultVo pinResultVo = pinManager.verifyPin(pin, 0);
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            resultVo = doSign(inputData, null, pinResultVo);
        } else {
            LastResult.code = pinResultVo.getResultCode();
            LastResult.desc = pinResultVo.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
        }
        return resultVo;
    }

    /**
     * Byte form of signRawSync, passing a null string to doSign.
     */
    @Override
    public SignResultVo signRawSyncBytes(byte[] inputData, String pin) {
        operationType = OperationType.SIGN_RAW;
        signMode = 3;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        checkMap.put("pin", pin);
        ResultVo res = StringUtil.checkParams(checkMap);
        SignResultVo resultVo = new SignResultVo();
        if (res.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = res.getResultCode();
            LastResult.desc = res.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
            return resultVo;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = existsCert.getResultCode();
            LastResult.desc = existsCert.getResultDesc();
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return existsCert;
        }
        //验证pin的结果
        PinResultVo pinResultVo = pinManager.verifyPin(pin, 0);
        if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            resultVo = doSign(null, inputData, pinResultVo);
        } else {
            LastResult.code = pinResultVo.getResultCode();
            LastResult.desc = pinResultVo.getResultDesc();
            resultVo.setResultCode(LastResult.code);
            resultVo.setResultDesc(LastResult.desc);
        }
        return resultVo;
    }

    /**
     * Mode-3 signing through checkPin. Instead of using cachedPin, a successful sign writes the
     * PIN straight to the container's cache, after the callback has returned.
     */
    @Override
    public void signRawCached(final String inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_RAW;
        signMode = 3;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.checkPin(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                SignResultVo signResultVo = new SignResultVo();
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    signResultVo = doSign(inputData, null, pinResultVo);
                } else {
                    signResultVo.setResultCode(pinResultVo.getResultCode());
                    signResultVo.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(signResultVo);
                // Checked after the callback, so the PIN is cached only for an OK result and only
                // once the caller has been notified.
                if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    containerManager.updatePinCache(appId, pinResultVo.getSetPin());
                }
            }
        });
    }

    /**
     * Goes through verifyPinState and performs no PIN-cache update, so it behaves like
     * signRawBytes.
     */
    @Override
    public void signRawCachedBytes(final byte[] inputData, final SignDataCallBack callBack) {
        operationType = OperationType.SIGN_RAW;
        signMode = 3;
        // 参数校验
        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("inputData", inputData);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            lastResult.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
            lastResult.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc());
            callBack.signDataCallBack(lastResult);
            return;
        }
        // 判断证书是否存在
        SignResultVo existsCert = checkCertExists();
        if (existsCert.getResultCode() != ResultCode.SAR_OK.getCode()) {
            callBack.signDataCallBack(existsCert);
            OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(existsCert.getResultCode(), 16), existsCert.getResultDesc());
            return;
        }
        pinManager.verifyPinState(new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                SignResultVo signResultVo = new SignResultVo();
                //判断验证pin的结果
                if (pinResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                    signResultVo = doSign(null, inputData, pinResultVo);
                } else {
                    signResultVo.setResultCode(pinResultVo.getResultCode());
                    signResultVo.setResultDesc(pinResultVo.getResultDesc());
                    OperationLog.record(appId, containerName, userName, operationType, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                }
                callBack.signDataCallBack(signResultVo);
            }
        });
    }

    /**
     * 判断证书是否存在
     */
    private SignResultVo checkCertExists() {
        // Reports SAR_OK only when the container record exists and its import flag equals 1. A
        // null record or any other flag value, such as 0, gives SAR_CERT_NOT_FOUNT.
        SignResultVo signVo = new SignResultVo();
        ContainerInfo containerInfo = containerManager.queryContainer(appId, containerName);
        if (containerInfo != null && containerInfo.getIsCertImport() == 1) {
            signVo.setResultCode(ResultCode.SAR_OK.getCode());
            signVo.setResultDesc(ResultCode.SAR_OK.getDesc());
        } else {
            signVo.setResultCode(ResultCode.SAR_CERT_NOT_FOUNT.getCode());
            signVo.setResultDesc(ResultCode.SAR_CERT_NOT_FOUNT.getDesc());
        }

        return signVo;
    }

    /**
     * Verifies a Base64 P7 that carries its own content. verifyMode 20 makes verifyRawSignature
     * Base64-decode the plain data taken from the P7 before hashing it.
     */
    @Override
    public boolean verifyP7(String p7SignData) {
        verifyMode = 20;
        operationType = OperationType.VERIFY_P7;
        // Null or empty input sets SAR_IN_DATA_ERR in LastResult and returns false without writing
        // a log entry.
        if (p7SignData != null && !p7SignData.equals("")) {
            byte[] signDataHex;
            try {
                signDataHex = Base64Util.decode(p7SignData);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                int _resultCode = LastResult.code;
                String _resultDesc = LastResult.desc;
                int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                return false;
            }
            // 解析P7数据
            P7SignDataInfo p7SignDataInfo = p7Helper.parseP7Content(signDataHex);
            if (p7SignDataInfo != null) {
                DebugLog.log("----eccSignatureBlob---->",  p7SignDataInfo.getSignBlob()+"...");
                DebugLog.log("----inputData---->",p7SignDataInfo.getPlainData()+"...");
                DebugLog.log("----certDataNew---->",p7SignDataInfo.getCert()+"...");
                // When this returns false, verifyRawSignature has already set LastResult and
                // logged, so nothing more is recorded here.
                if (verifyRawSignature(p7SignDataInfo.getSignBlob(), p7SignDataInfo.getPlainData(), p7SignDataInfo.getCert())) {
                    return true;
                }
            } else {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            }
        } else {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
        }
        return false;
    }

    /**
     * Verifies a detached P7 against text supplied by the caller. verifyMode 30 makes
     * verifyRawSignature hash the text as UTF-8 instead of Base64-decoding it.
     */
    @Override
    public boolean verifyP7WithData(String p7SignData, String inputData) {
        verifyMode = 30;
        byte[] signDataHex;
        operationType = OperationType.VERIFY_P7_WITH_DATA;
        if (p7SignData != null && !p7SignData.equals("") && inputData != null && !p7SignData.equals("")) {
            try {
                signDataHex = Base64Util.decode(p7SignData);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                int _resultCode = LastResult.code;
                String _resultDesc = LastResult.desc;
                int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                return false;
            }
            // 解析P7数据
            P7SignDataInfo p7SignDataInfo = p7Helper.parseP7(signDataHex);
            if (p7SignDataInfo != null) {
                DebugLog.log("----eccSignatureBlob---->",  p7SignDataInfo.getSignBlob()+"...");
                DebugLog.log("----inputData---->",  inputData+"...");
                DebugLog.log("----certDataNew---->",  p7SignDataInfo.getCert()+"...");
                if(verifyRawSignature(p7SignDataInfo.getSignBlob(), inputData, p7SignDataInfo.getCert())) {
                    return true;
                }
            } else {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            }
        } else {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
        }
        return false;
    }

    /**
     * Detached P7 verification against raw bytes. verifyRawSignatureBytes hashes the bytes as
     * given and does not consult verifyMode.
     */
    @Override
    public boolean verifyP7WithBytes(String p7SignData, byte[] inputData) {
        verifyMode = 30;
        byte[] signDataHex;
        operationType = OperationType.VERIFY_P7_WITH_DATA;
        if (p7SignData != null && !p7SignData.equals("") && inputData != null && !p7SignData.equals("")) {
            try {
                signDataHex = Base64Util.decode(p7SignData);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                int _resultCode = LastResult.code;
                String _resultDesc = LastResult.desc;
                int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                return false;
            }
            // 解析P7数据
            P7SignDataInfo p7SignDataInfo = p7Helper.parseP7(signDataHex);
            if (p7SignDataInfo != null) {
                DebugLog.log("----eccSignatureBlob---->",  p7SignDataInfo.getSignBlob()+"...");
                DebugLog.log("----inputData---->",  inputData+ "...");
                DebugLog.log("----certDataNew---->",  p7SignDataInfo.getCert()+"...");
                if(verifyRawSignatureBytes(p7SignDataInfo.getSignBlob(), inputData, p7SignDataInfo.getCert())) {
                    return true;
                }
            } else {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            }
        } else {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
        }
        return false;
    }

    /**
     * Verifies a Base64 signature over inputData with the key from a Base64 certificate: check
     * inputs, parse the certificate, build the key, hash on the device, then run the SM2 or RSA
     * verify. Every exit sets LastResult, logs, and resets operationType to 0.
     */
    @Override
    public boolean verifyRawSignature(String signatureData, String inputData, String certBase64) {
        // Keeps the type when it is 24 or 26 and otherwise uses VERIFY_SIGNATURE. Because every
        // exit resets the field to 0, a later direct call falls back to VERIFY_SIGNATURE.
        if(operationType != 24 && operationType != 26){
            operationType = OperationType.VERIFY_SIGNATURE;
        }
        // The algorithm is looked up from the hash algorithm name, not from algorithmName, and it
        // selects both the key handling and the verify call below.
        String algorithm = AlgorithmUtil.getAlgNameByHash(hashAlgorithmName);

        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("signature", signatureData);
        checkMap.put("inputData", inputData);
        checkMap.put("cert", certBase64);
        // Signature, data and certificate must all pass checkParams; otherwise the result is
        // SAR_IN_DATA_ERR and the method logs with flag 2.
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        // 对证书进行解析处理
        byte[] certDataNew;
        try {
            certDataNew = Base64Util.decode(certBase64);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        // The certificate must yield a public key string; a null key fails before any device call.
        CertInfo certInfo = certHelper.parseCertInfo(certDataNew);
        if (certInfo.getPublicKey() == null) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        byte[] signPublicKeyBlob;
        try {
            signPublicKeyBlob = Base64Util.decode(certInfo.getPublicKey());
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        Integer signPublicKeyBlobLen = signPublicKeyBlob.length;

        byte[] publicKeyData;
        // With hashAlgId 1 and an SM2 or THRESHOLD name, the key blob passed to the digest is
        // built from the certificate key and subject CN. RSA uses the decoded certificate key
        // directly, and a hash id other than 1 passes a new 100-byte array.
        if(hashAlgId==1){
            if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
                String publicKeyData0 = certInfo.getSubjectCN();
                int algorithmLeaf = AlgorithmUtil.getAsymAlgId(algorithmName);
                // buildPublicKeyBlob returns Base64 text; a string that cannot be decoded is
                // treated as a verify failure.
                String hashResult = certHelper.buildPublicKeyBlob(containerHandle,certAlias, 1, signPublicKeyBlob, signPublicKeyBlobLen, publicKeyData0, algorithmLeaf, 1);
                try {
                    publicKeyData = Base64Util.decode(hashResult);
                } catch (Exception e) {
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                    int _resultCode = LastResult.code;
                    String _resultDesc = LastResult.desc;
                    int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                    OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                    operationType = 0;
                    return false;
                }
            }else{
                publicKeyData = signPublicKeyBlob;
            }
        }else{
            publicKeyData=new byte[100];
        }
        int publicKeyDataLen = publicKeyData.length;
        int hashInitialResult = -1;

        hashHandle = 247L;

        // Reassigns the static signer id and its length of 16 for THRESHOLD keys; because the
        // fields are static, the values are shared with doSign.
        if("THRESHOLD".equals(AlgorithmUtil.getAsymAlgName(algorithmName))) {
            defaultUserId = "1234567812345678".getBytes();
            defaultUserIdLen=16;
        }
        DebugLog.log("----验证签名--->>>", "---签名者公钥--->>"+ Arrays.toString(publicKeyData)+"--签名者公钥长度-->>"+publicKeyDataLen);
        DebugLog.log("----验证签名--->>>", "---签名者id--->>"+Arrays.toString(defaultUserId)+"--签名者id长度-->>"+defaultUserIdLen);
        hashInitialResult = deviceApi.digestInit(hashAlgId,publicKeyData,publicKeyDataLen,defaultUserId,defaultUserIdLen,hashHandle);
        DebugLog.log("----验证签名--->>>", "---摘要初始化结果--->>"+hashInitialResult+"--摘要句柄--"+hashHandle);
        // An init failure reports SAR_IN_DATA_ERR rather than a verify failure and returns before
        // any hash has to be closed.
        if (hashInitialResult != 0) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }

        //---获取摘要---------------------------------------
        byte[] hashData=new byte[2048];
        // Serves as both the digest length argument and the copy length, so hashData32 below is
        // 252 bytes long.
        Integer hashDataLen=252;
        byte[] inputDataNew;
        byte[] hashData32;
        // 执行摘要运算
        if (verifyMode == 20) {
            DebugLog.log("-------inputData--------->", inputData+"...");
            try {
                inputDataNew = Base64Util.decode(inputData);
            } catch (Exception e) {
                LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                int _resultCode = LastResult.code;
                String _resultDesc = LastResult.desc;
                int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                operationType = 0;
                return false;
            }
        } else {
            DebugLog.log("-------inputData--------->", inputData+"-----getBytes----->"+new String(inputData.getBytes()));
            inputDataNew = StringUtil.getBytes(inputData, "utf-8");
        }
        hashInitialResult = deviceApi.digest(hashHandle, inputDataNew, inputDataNew.length, hashData, hashDataLen);
        // A failed digest closes the hash before returning, since digestInit already opened it.
        if (hashInitialResult != 0) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            deviceApi.closeHash(hashHandle);
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }

        // 设置验签的摘要数据
        hashData32 = new byte[hashDataLen];
        System.arraycopy(hashData, 0, hashData32, 0, hashDataLen);
        DebugLog.log("-----hashData32----->",Base64.encodeToString(hashData32, Base64.NO_WRAP)+"...");
        byte[] signDataNew;
        try {
            // 设置验签的签名数据
            signDataNew = Base64Util.decode(signatureData);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        DebugLog.log("-------signature--------->", "---->>>"+signatureData);
        int signatureDataLen=signDataNew.length;
        int eccVerifyResult = -1;

        // SM2 and THRESHOLD verify with the built key blob, while RSA verifies with the key
        // decoded straight from the certificate; any other name keeps -1 and fails.
        if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
            eccVerifyResult = deviceApi.eccVerify(publicKeyData, publicKeyDataLen, hashData32, hashDataLen, signDataNew, signatureDataLen);
        }else if("RSA".equals(algorithm)){
            eccVerifyResult = deviceApi.rsaVerify(signPublicKeyBlob, signPublicKeyBlobLen, hashData32, hashDataLen, signDataNew, signatureDataLen);
        }

        // Resets the mode after every completed verify, so a later direct call hashes UTF-8 unless
        // verifyP7 sets 20 again.
        verifyMode = 10;
        DebugLog.log("-------验证签名--------->", "---摘要值Base64-->>"+Base64Util.encode(hashData32));
        DebugLog.log("-------验证签名--------->", "---摘要值-->>"+Arrays.toString(hashData32));
        DebugLog.log("-------验证签名--------->", "---摘要长度-->>"+hashDataLen);
        DebugLog.log("-------验证签名--------->", "---公钥Base64-->>"+Base64Util.encode(publicKeyData));
        DebugLog.log("-------验证签名--------->", "---公钥-->>"+Arrays.toString(publicKeyData));
        DebugLog.log("-------验证签名--------->", "---公钥长度-->>"+publicKeyDataLen);
        DebugLog.log("-------验证签名--------->", "---签名值Base64-->>"+Base64Util.encode(signDataNew));
        DebugLog.log("-------验证签名--------->", "---签名值-->>"+ Arrays.toString( signDataNew));
        DebugLog.log("-------验证签名--------->", "---签名值长度-->>"+signatureDataLen);
        DebugLog.log("----签名验证---->>>", "----验签结果---->>"+eccVerifyResult);
        // On success the hash is closed, the outcome logged and operationType reset before
        // returning true.
        if (eccVerifyResult == 0) {
            LastResult.code = ResultCode.SAR_OK.getCode();
            LastResult.desc = ResultCode.SAR_OK.getDesc();
            // 成功则验证-做释放对应的摘要
            deviceApi.closeHash(hashHandle);
            int _resultCode = result.getResultCode();
            String _resultDesc = result.getResultDesc();
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return true;
        } else {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();

            deviceApi.closeHash(hashHandle);
        }
        int _resultCode = LastResult.code;
        String _resultDesc = LastResult.desc;
        int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
        OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
        operationType = 0;
        return false;
    }

    /**
     * Same pipeline as verifyRawSignature, except that the byte array is hashed exactly as given,
     * with no Base64 or UTF-8 step and no check of verifyMode.
     */
    public boolean verifyRawSignatureBytes(String signatureData, byte[] inputData, String certBase64) {
        // Keeps an operation type of 24 or 26 set by the caller; any other value becomes
        // VERIFY_SIGNATURE for the log entries below.
        if(operationType != 24 && operationType != 26){
            operationType = OperationType.VERIFY_SIGNATURE;
        }
        String algorithm = AlgorithmUtil.getAlgNameByHash(hashAlgorithmName);

        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("signature", signatureData);
        checkMap.put("inputData", inputData);
        checkMap.put("cert", certBase64);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        // 对证书进行解析处理
        byte[] certDataNew;
        try {
            certDataNew = Base64Util.decode(certBase64);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        CertInfo certInfo = certHelper.parseCertInfo(certDataNew);
        // A certificate without a parsable public key fails here with a log entry and
        // operationType reset to 0.
        if (certInfo.getPublicKey() == null) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        byte[] signPublicKeyBlob;
        try {
            signPublicKeyBlob = Base64Util.decode(certInfo.getPublicKey());
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        // 公钥
        Integer signPublicKeyBlobLen = signPublicKeyBlob.length;

        byte[] publicKeyData;
        // Key selection matches verifyRawSignature: a built blob for SM2 or THRESHOLD with
        // hashAlgId 1, the raw certificate key for RSA, or a 100-byte array otherwise.
        if(hashAlgId==1){
            if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
                String publicKeyData0 = certInfo.getSubjectCN();
                int algorithmLeaf = AlgorithmUtil.getAsymAlgId(algorithmName);
                String hashResult = certHelper.buildPublicKeyBlob(containerHandle,certAlias, 1, signPublicKeyBlob, signPublicKeyBlobLen, publicKeyData0, algorithmLeaf, 1);
                try {
                    publicKeyData = Base64Util.decode(hashResult);
                } catch (Exception e) {
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                    int _resultCode = LastResult.code;
                    String _resultDesc = LastResult.desc;
                    int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                    OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                    operationType = 0;
                    return false;
                }
            }else{
                publicKeyData = signPublicKeyBlob;
            }
        }else{
            publicKeyData=new byte[100];
        }
        int publicKeyDataLen = publicKeyData.length;
        int hashInitialResult = -1;

        hashHandle = 247L;

        // The static signer id is reset to 16 bytes here too when the signing algorithm is
        // THRESHOLD.
        if("THRESHOLD".equals(AlgorithmUtil.getAsymAlgName(algorithmName))) {
            defaultUserId = "1234567812345678".getBytes();
            defaultUserIdLen=16;
        }
        DebugLog.log("----验证签名--->>>", "---签名者公钥--->>"+ Arrays.toString(publicKeyData)+"--签名者公钥长度-->>"+publicKeyDataLen);
        DebugLog.log("----验证签名--->>>", "---签名者id--->>"+Arrays.toString(defaultUserId)+"--签名者id长度-->>"+defaultUserIdLen);
        hashInitialResult = deviceApi.digestInit(hashAlgId,publicKeyData,publicKeyDataLen,defaultUserId,defaultUserIdLen,hashHandle);
        DebugLog.log("----验证签名--->>>", "---摘要初始化结果--->>"+hashInitialResult+"--摘要句柄--"+hashHandle);

        if (hashInitialResult != 0) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        //---获取摘要---------------------------------------
        byte[] hashData=new byte[2048];
        Integer hashDataLen=252;

        byte[] hashData32;
        // 执行摘要运算
        hashInitialResult = deviceApi.digest(hashHandle, inputData, inputData.length, hashData, hashDataLen);
        if (hashInitialResult != 0) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            deviceApi.closeHash(hashHandle);
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }

        // 设置验签的摘要数据
        hashData32 = new byte[hashDataLen];
        System.arraycopy(hashData, 0, hashData32, 0, hashDataLen);
        DebugLog.log("-----hashData32----->",Base64.encodeToString(hashData32, Base64.NO_WRAP)+"...");
        byte[] signDataNew;
        try {
            // 设置验签的签名数据
            signDataNew = Base64Util.decode(signatureData);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        DebugLog.log("-------signature--------->", "---->>>"+signatureData);
        int signatureDataLen=signDataNew.length;
        int eccVerifyResult = -1;

        if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
            eccVerifyResult = deviceApi.eccVerify(publicKeyData, publicKeyDataLen, hashData32, hashDataLen, signDataNew, signatureDataLen);
        }else if("RSA".equals(algorithm)){
            eccVerifyResult = deviceApi.rsaVerify(signPublicKeyBlob, signPublicKeyBlobLen, hashData32, hashDataLen, signDataNew, signatureDataLen);
        }

        // Sets verifyMode to 10 even though this method never reads it, which clears a pending 20
        // or 30 for later calls.
        verifyMode = 10;
        DebugLog.log("-------验证签名--------->", "---摘要值Base64-->>"+Base64Util.encode(hashData32));
        DebugLog.log("-------验证签名--------->", "---摘要值-->>"+Arrays.toString(hashData32));
        DebugLog.log("-------验证签名--------->", "---摘要长度-->>"+hashDataLen);
        DebugLog.log("-------验证签名--------->", "---公钥Base64-->>"+Base64Util.encode(publicKeyData));
        DebugLog.log("-------验证签名--------->", "---公钥-->>"+Arrays.toString(publicKeyData));
        DebugLog.log("-------验证签名--------->", "---公钥长度-->>"+publicKeyDataLen);
        DebugLog.log("-------验证签名--------->", "---签名值Base64-->>"+Base64Util.encode(signDataNew));
        DebugLog.log("-------验证签名--------->", "---签名值-->>"+ Arrays.toString( signDataNew));
        DebugLog.log("-------验证签名--------->", "---签名值长度-->>"+signatureDataLen);
        DebugLog.log("----签名验证---->>>", "----验签结果---->>"+eccVerifyResult);
        // Success closes the hash, logs and returns true; failure falls through to the shared
        // log-and-reset tail.
        if (eccVerifyResult == 0) {
            LastResult.code = ResultCode.SAR_OK.getCode();
            LastResult.desc = ResultCode.SAR_OK.getDesc();

            deviceApi.closeHash(hashHandle);
            int _resultCode = result.getResultCode();
            String _resultDesc = result.getResultDesc();
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return true;
        } else {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            deviceApi.closeHash(hashHandle);
        }
        int _resultCode = LastResult.code;
        String _resultDesc = LastResult.desc;
        int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
        OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
        operationType = 0;
        return false;
    }

    /**
     * Repeats verifyRawSignatureBytes step by step, including the mode and type resets, and adds
     * only a log of the input array before hashing.
     */
    @Override
    public boolean verifyRawSignatureAlt(String signatureData, byte[] inputData, String certBase64) {
        if(operationType != 24 && operationType != 26){
            operationType = OperationType.VERIFY_SIGNATURE;
        }
        String algorithm = AlgorithmUtil.getAlgNameByHash(hashAlgorithmName);

        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("signature", signatureData);
        checkMap.put("inputData", inputData);
        checkMap.put("cert", certBase64);
        if (StringUtil.checkParams(checkMap).getResultCode() != ResultCode.SAR_OK.getCode()) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        // 对证书进行解析处理
        byte[] certDataNew;
        try {
            certDataNew = Base64Util.decode(certBase64);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        CertInfo certInfo = certHelper.parseCertInfo(certDataNew);
        if (certInfo.getPublicKey() == null) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        byte[] signPublicKeyBlob;
        try {
            signPublicKeyBlob = Base64Util.decode(certInfo.getPublicKey());
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        // 公钥
        Integer signPublicKeyBlobLen = signPublicKeyBlob.length;

        byte[] publicKeyData;
        // Builds the verify key exactly as the other two verify methods do, using containerHandle
        // and certAlias for the SM2 and THRESHOLD blob.
        if(hashAlgId==1){
            if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
                String publicKeyData0 = certInfo.getSubjectCN();
                int algorithmLeaf = AlgorithmUtil.getAsymAlgId(algorithmName);
                String hashResult = certHelper.buildPublicKeyBlob(containerHandle,certAlias, 1, signPublicKeyBlob, signPublicKeyBlobLen, publicKeyData0, algorithmLeaf, 1);
                try {
                    publicKeyData = Base64Util.decode(hashResult);
                } catch (Exception e) {
                    LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
                    LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
                    int _resultCode = LastResult.code;
                    String _resultDesc = LastResult.desc;
                    int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
                    OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
                    operationType = 0;
                    return false;
                }
            }else{
                publicKeyData = signPublicKeyBlob;
            }
        }else{
            publicKeyData=new byte[100];
        }
        int publicKeyDataLen = publicKeyData.length;
        int hashInitialResult = -1;

        hashHandle = 247L;

        if("THRESHOLD".equals(AlgorithmUtil.getAsymAlgName(algorithmName))) {
            defaultUserId = "1234567812345678".getBytes();
            defaultUserIdLen=16;
        }
        DebugLog.log("----验证签名--->>>", "---签名者公钥--->>"+ Arrays.toString(publicKeyData)+"--签名者公钥长度-->>"+publicKeyDataLen);
        DebugLog.log("----验证签名--->>>", "---签名者id--->>"+Arrays.toString(defaultUserId)+"--签名者id长度-->>"+defaultUserIdLen);
        hashInitialResult = deviceApi.digestInit(hashAlgId,publicKeyData,publicKeyDataLen,defaultUserId,defaultUserIdLen,hashHandle);
        DebugLog.log("----验证签名--->>>", "---摘要初始化结果--->>"+hashInitialResult+"--摘要句柄--"+hashHandle);

        if (hashInitialResult != 0) {
            LastResult.code = ResultCode.SAR_IN_DATA_ERR.getCode();
            LastResult.desc = ResultCode.SAR_IN_DATA_ERR.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        //---获取摘要---------------------------------------
        byte[] hashData=new byte[2048];
        Integer hashDataLen=252;

        byte[] hashData32;
        // 执行摘要运算
        DebugLog.log("验签原文数组", "inputData值为："+Arrays.toString(inputData));
        // The bytes are hashed unchanged; on failure the open hash is closed before logging.
        hashInitialResult = deviceApi.digest(hashHandle, inputData, inputData.length, hashData, hashDataLen);
        if (hashInitialResult != 0) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            deviceApi.closeHash(hashHandle);
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }

        // 设置验签的摘要数据
        hashData32 = new byte[hashDataLen];
        System.arraycopy(hashData, 0, hashData32, 0, hashDataLen);
        DebugLog.log("-----hashData32----->",Base64.encodeToString(hashData32, Base64.NO_WRAP)+"...");
        byte[] signDataNew;
        try {
            // 设置验签的签名数据
            signDataNew = Base64Util.decode(signatureData);
        } catch (Exception e) {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            int _resultCode = LastResult.code;
            String _resultDesc = LastResult.desc;
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return false;
        }
        DebugLog.log("-------signature--------->", "---->>>"+signatureData);
        int signatureDataLen=signDataNew.length;
        int eccVerifyResult = -1;

        // Chooses between the SM2 and RSA verify calls by the algorithm name derived from the hash
        // name; an unmatched name keeps -1 and fails.
        if("SM2".equals(algorithm)||"THRESHOLD".equals(algorithm)){
            eccVerifyResult = deviceApi.eccVerify(publicKeyData, publicKeyDataLen, hashData32, hashDataLen, signDataNew, signatureDataLen);
        }else if("RSA".equals(algorithm)){
            eccVerifyResult = deviceApi.rsaVerify(signPublicKeyBlob, signPublicKeyBlobLen, hashData32, hashDataLen, signDataNew, signatureDataLen);
        }

        verifyMode = 10;
        DebugLog.log("-------验证签名--------->", "---摘要值Base64-->>"+Base64Util.encode(hashData32));
        DebugLog.log("-------验证签名--------->", "---摘要值-->>"+Arrays.toString(hashData32));
        DebugLog.log("-------验证签名--------->", "---摘要长度-->>"+hashDataLen);
        DebugLog.log("-------验证签名--------->", "---公钥Base64-->>"+Base64Util.encode(publicKeyData));
        DebugLog.log("-------验证签名--------->", "---公钥-->>"+Arrays.toString(publicKeyData));
        DebugLog.log("-------验证签名--------->", "---公钥长度-->>"+publicKeyDataLen);
        DebugLog.log("-------验证签名--------->", "---签名值Base64-->>"+Base64Util.encode(signDataNew));
        DebugLog.log("-------验证签名--------->", "---签名值-->>"+ Arrays.toString( signDataNew));
        DebugLog.log("-------验证签名--------->", "---签名值长度-->>"+signatureDataLen);
        DebugLog.log("----签名验证---->>>", "----验签结果---->>"+eccVerifyResult);
        if (eccVerifyResult == 0) {
            LastResult.code = ResultCode.SAR_OK.getCode();
            LastResult.desc = ResultCode.SAR_OK.getDesc();

            deviceApi.closeHash(hashHandle);
            int _resultCode = result.getResultCode();
            String _resultDesc = result.getResultDesc();
            int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
            OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
            operationType = 0;
            return true;
        } else {
            LastResult.code = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getCode();
            LastResult.desc = ResultCode.SAR_SIGNATURE_VERIFY_FAILED.getDesc();
            deviceApi.closeHash(hashHandle);
        }
        int _resultCode = LastResult.code;
        String _resultDesc = LastResult.desc;
        int resultFlag = _resultCode != ResultCode.SAR_OK.getCode() ? 2 : 1;
        OperationLog.record(appId, containerName, userName, operationType, resultFlag, Integer.toString(_resultCode, 16), _resultDesc);
        operationType = 0;
        return false;
    }

    /**
     * An empty override, so garbage collection of an instance releases no device hashes or
     * handles.
     */
    @Override
    public void finalize() throws Throwable {}
}
