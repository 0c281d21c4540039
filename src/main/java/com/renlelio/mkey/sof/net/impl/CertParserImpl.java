/*
 * Extracts certificate data and builds certificate request material through the native ASN1Methods
 * library; each string-returning method Base64-encodes a successful result and returns null
 * otherwise. The constructor pulls its collaborators from ServiceLocatorImpl, so the locator
 * should have been initialised with a Context first. parseCertInfo asks for a fixed list of
 * certificate items one at a time and fills a CertInfo plus shared issuer and subject CertDN
 * objects. buildP10Request and buildPublicKeyBlob hand key and signature bytes to native calls and
 * encode their output buffers.
 */
package com.renlelio.mkey.sof.net.impl;

import com.renlelio.SecureCredential.CoreComponent.ASN1Methods;
import com.renlelio.mkey.sof.constant.AlgorithmUtil;
import com.renlelio.mkey.sof.constant.CipherErrorCode;
import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.DateUtil;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.DeviceInfoUtil;
import com.renlelio.mkey.sof.utils.StringUtil;

import java.util.Arrays;

public class CertParserImpl implements CertParser
{

    private CryptoDevice cryptoDevice;

    private CertStore certStore;

    private ASN1Methods asn1Methods;

    private DeviceInfoUtil utilsLogger;

    public CertParserImpl()
    {
        // Fetching these from the locator can create them: getCryptoDevice follows
        // AppConfig.secureSwitch and may return null, and getDeviceInfoUtil binds the Context last
        // stored by init.
        ServiceLocator serviceLocator = ServiceLocatorImpl.getInstance();
        cryptoDevice = serviceLocator.getCryptoDevice();
        certStore = serviceLocator.getCertStore();
        if (utilsLogger == null)
        {
            utilsLogger = serviceLocator.getDeviceInfoUtil();
        }
        // ASN1Methods is taken from its getInstance accessor; every native call in this class goes
        // through it.
        asn1Methods = ASN1Methods.getInstance();
    }

    @Override
    public void finalize()
    {
    }

    @Override
    public String getCertExtension(byte[] cert, int certLen, String oid)
    {
        int ret;
        // Native output buffer of 400 bytes; the length passed is 321 - 90 = 231, smaller than the
        // buffer, and the code below never reads extLen back but measures the value itself.
        byte[] extValue = new byte[400];
        Integer extLen;
        String encExtValue = null;
        extLen = 321 - 90;
        ret = asn1Methods.SKFGetCertExtInfo(cert, certLen, oid, extValue, extLen);
        DebugLog.log("----证书扩展项--->>>", "---result--->>>" + ret + "---" + Arrays.toString(extValue));
        int extValueLen = 0;
        if (0 == ret)
        {
            // 去掉末尾补齐的0字节
            for (int i = extValue.length - 1; i >= 0; i--)
            {
                // Scans back from index 399 for the last non-zero byte; for a value in bytes 0..57
                // with zeros after, extValueLen becomes 58. Negative byte values count as
                // non-zero, and a value whose real last bytes are 0 is shortened too.
                int extLenTmp = extValue[i];
                if (0 == extLenTmp)
                {
                    continue;
                }
                else
                {
                    extValueLen = i + 1;
                    break;
                }
            }
            // An all-zero buffer leaves extValueLen at 0, so null is returned even though the
            // native call succeeded.
            if (extValueLen > 0)
            {
                encExtValue = Base64Util.encode(extValue, extValueLen);
            }
        }
        return encExtValue;
    }

    @Override
    public CertInfo parseCertInfo(byte[] cert)
    {
        // A CertInfo is always returned, never null; items the native call fails on are skipped
        // and their fields stay unset.
        CertInfo certInfo = new CertInfo();
        CertDN issuerDN = new CertDN();
        CertDN subjectDN = new CertDN();

        // 证书项标识，顺序与下面switch的分支一一对应
        int[] certItemSet = new int[]{501, 502, 505, 506, 508, 507, 503, 509, 512, 510, 513, 511, 514, 517, 520, 518,
                521, 519, 515};
        // Starts at 300, the buffer size. It is passed as a boxed Integer, into which the device
        // writes the length of each item; the copy below uses that length.
        Integer certitemLen = 321 - 21;
        // The switch below is keyed on the position i, not on the item code: for example i = 4
        // fetches item 508 and stores it as the public key, so reordering the array reorders the
        // meanings.
        for (int i = 0; i < certItemSet.length; i++)
        {
            byte[] certItemValue = new byte[300];
            // A fresh Integer of 300 is passed for every item, so no earlier item's length object
            // is reused.
            certitemLen = new Integer(certItemValue.length);
            int certItem = certItemSet[i];
            int ret = asn1Methods.SKFGetCertItem(cert, cert.length, certItem, certItemValue, certitemLen);
            if (ret == CipherErrorCode.SAR_OK.getCode())
            {
                // The copy trims the 300-byte buffer to the item's length, so the string
                // conversions below see only the item's bytes.
                byte[] certItemTempVal = new byte[certitemLen];
                System.arraycopy(certItemValue, 0, certItemTempVal, 0, certitemLen);
                // False only for an item of no bytes.
                if (certItemTempVal.length > 0)
                {
                    switch (i)
                    {
                        case 0:
                            // Version and serial go through StringUtil.bytesToString; the
                            // remaining text items are decoded with new String.
                            String certVersion = StringUtil.bytesToString(certItemTempVal) + "";
                            certInfo.setVersion(certVersion);
                            DebugLog.log("---解析证书信息项----->>", "---版本号--->>>" + StringUtil.bytesToString(certItemTempVal));
                            break;
                        case 1:
                            DebugLog.log("---解析证书信息项----->>", "---序列号--->>>" + Arrays.toString(certItemTempVal));
                            String certSerialNo = StringUtil.bytesToString(certItemTempVal);
                            certInfo.setSerial(certSerialNo);
                            DebugLog.log("---解析证书信息项----->>", "---序列号--->>>" + StringUtil.bytesToString(certItemTempVal));
                            break;
                        case 2:
                            // Decoded with the platform default charset.
                            String strStartTime = new String(certItemTempVal);
                            // DateUtil.formatDate converts the raw time text, called with null as
                            // its second argument; the result is stored as the start date.
                            strStartTime = DateUtil.formatDate(strStartTime, null);
                            certInfo.setStartDate(strStartTime);
                            DebugLog.log("---解析证书信息项----->>", "---起始日期--->>>" + strStartTime);
                            break;
                        case 3:
                            String strEndTime = new String(certItemTempVal);
                            strEndTime = DateUtil.formatDate(strEndTime, null);
                            certInfo.setEndDate(strEndTime);
                            DebugLog.log("---解析证书信息项----->>", "---结束日期--->>>" + strEndTime);
                            break;
                        case 4:
                        {
                            String pubKey;
                            try
                            {
                                // Encodes the item's bytes. On an exception the
                                // public key is simply left unset.
                                pubKey = Base64Util.encode(certItemValue, certitemLen);
                            } catch (Exception e)
                            {
                                break;
                            }
                            DebugLog.log("---解析证书信息项----->>", "---公钥--->>>" + pubKey);
                            certInfo.setPublicKey(pubKey);
                            break;
                        }
                        case 5:
                            // The subject common name goes straight into CertInfo, while the
                            // issuer and subject DN fields below accumulate in the two shared
                            // CertDN objects.
                            certInfo.setSubjectCN(new String(certItemTempVal));
                            break;
                        case 6:
                            issuerDN.setCommonName(new String(certItemTempVal));
                            // Each issuer case re-sets the same issuerDN object, so after the loop
                            // the issuer holds every issuer part that parsed; setIssuer is never
                            // called if none did.
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 7:
                            issuerDN.setCN(new String(certItemTempVal));
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 8:
                            subjectDN.setCN(new String(certItemTempVal));
                            // Same pattern for subjectDN: one object, filled part by part and
                            // attached on each subject item that parses.
                            certInfo.setSubject(subjectDN);
                            break;
                        case 9:
                            issuerDN.setOrg(new String(certItemTempVal));
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 10:
                            subjectDN.setOrg(new String(certItemTempVal));
                            certInfo.setSubject(subjectDN);
                            break;
                        case 11:
                            issuerDN.setOU(new String(certItemTempVal));
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 12:
                            subjectDN.setOU(new String(certItemTempVal));
                            certInfo.setSubject(subjectDN);
                            break;
                        case 13:
                            issuerDN.setL(new String(certItemTempVal));
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 14:
                            subjectDN.setL(new String(certItemTempVal));
                            certInfo.setSubject(subjectDN);
                            break;
                        case 15:
                            issuerDN.setS(new String(certItemTempVal));
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 16:
                            subjectDN.setS(new String(certItemTempVal));
                            certInfo.setSubject(subjectDN);
                            break;
                        case 17:
                            issuerDN.setEmail(new String(certItemTempVal));
                            certInfo.setIssuer(issuerDN);
                            break;
                        case 18:
                            subjectDN.setEmail(new String(certItemTempVal));
                            certInfo.setSubject(subjectDN);
                            break;
                    }
                }
            }
        }
        return certInfo;
    }

    @Override
    public String buildP10Request(byte[] tbs, int tbsLen, byte[] signBlob, int signBlobLen)
    {
        // 1024-byte output buffer; its length goes in as a boxed Integer, and the encoding below
        // uses resultLen, which starts at 1024.
        byte[] resultBuf = new byte[1024];
        Integer resultLen = resultBuf.length;
        int p10KeyByte = asn1Methods.SKFCreateThresholdP10II(tbs, tbsLen, signBlob, signBlobLen, resultBuf, resultLen);
        DebugLog.log("-------调用结果----------->>", "结果为：" + p10KeyByte);
        DebugLog.log("-------调用结果----------->>", "P10值为：" + Arrays.toString(resultBuf));
        DebugLog.log("-------调用结果----------->>", "P10长度为：" + resultLen);
        String p10Request = null;
        // Only SAR_OK yields a result; any other code returns null.
        if (CipherErrorCode.SAR_OK.getCode() == p10KeyByte)
        {
            p10Request = Base64Util.encode(resultBuf, resultLen);
        }
        return p10Request;
    }

    /**
     * @param reqType 1:按算法封装公钥 2:生成P10请求 3:原样返回传入的公钥 其他:失败
     * @param realcn  为null时按空串处理
     * @return Base64编码结果，失败返回null
     */
    @Override
    public String buildPublicKeyBlob(Long appHandle, String cn, int reqType, byte[] key, Integer keyLen, String realcn, int algType, int encLevel)
    {
        // Default output buffer; the reqType 1 pass-through and reqType 3 branches replace it and
        // its length with the caller's key and keyLen.
        byte[] p10KeyBlob = new byte[1024];
        Integer p10KeyBlobLen = p10KeyBlob.length;
        // Starts at -1, so a reqType other than 1, 2 or 3 never reaches the encode step and
        // returns null.
        int p10KeyByte = -1;
        DebugLog.log("--------algorithm-------->", algType + "....");
        if (1 == reqType)
        {
            // For reqType 1, keys of type SGD_RSA or encryption level 1 are packaged by the native
            // call; otherwise the input is returned as is.
            if (AlgorithmUtil.SGD_RSA == algType || 1 == encLevel)
            {
                DebugLog.log("--------pubKeyBlobLen-------->", keyLen + "....");
                p10KeyByte = asn1Methods.SKFCreateSM2PublicKeyPkgByGm(key, keyLen, p10KeyBlob, p10KeyBlobLen);
            }
            else
            {
                p10KeyByte = 0;
                p10KeyBlob = key;
                p10KeyBlobLen = keyLen;
            }
        }
        else if (2 == reqType)
        {
            String dkCN = "";
            if (null == realcn)
            {
                dkCN = "";
            }
            else
            {
                dkCN = realcn;
            }
            // The length handed to the SM2 packaging call is 321, while the buffer it fills holds
            // 1024 bytes.
            Integer encryptCertLen = new Integer(321);
            byte[] p10Buf1 = new byte[1024];
            byte[] encryptCert = p10Buf1;
            // Packaging happens only for SGD_SM2_1 at encryption level 1; any other algorithm or
            // level feeds the raw key and keyLen to the P10 call.
            if (AlgorithmUtil.SGD_SM2_1 == algType && 1 == encLevel)
            {
                p10KeyByte = asn1Methods.SKFCreateSM2PublicKeyPkgByGm(key, keyLen, encryptCert, encryptCertLen);
                DebugLog.log("--------encapResult-------->", p10KeyByte + "....");
            }
            else
            {
                encryptCertLen = keyLen;
                encryptCert = key;
            }

            // From here p10KeyByte is reassigned by the P10 call in either branch, so the SM2
            // packaging result above does not decide success; only the P10 call's result does.
            DebugLog.log("--------keyLen-------->", encryptCertLen + "....");
            DebugLog.log("--------pubKeyBlobLen-------->", keyLen + "....");
            DebugLog.log("--------pubkey-------->", Arrays.toString(key) + "....");

            // 门限算法走单独的接口
            if (algType == 196864)
            {
                DebugLog.log("------门限P10---->>", "调用SKFCreateThresholdP10I接口");
                // The threshold path takes only the key and dkCN; appHandle and cn are used only
                // by the general P10 call below.
                p10KeyByte = asn1Methods.SKFCreateThresholdP10I(encryptCert, encryptCertLen, dkCN, p10KeyBlob, p10KeyBlobLen);
                DebugLog.log("--------SKFCreateThresholdP10I结果-------->", p10KeyByte + "....");
                DebugLog.log("-----门限算法生成部分P10------->>", "长度" + p10KeyBlobLen);
                DebugLog.log("-----门限算法生成部分P10------->>", Arrays.toString(p10KeyBlob) + "....");
            }
            else
            {
                p10KeyByte = asn1Methods.SKFCreateP10PublicKeyPkg(appHandle, cn, algType, encryptCert, encryptCertLen, dkCN, p10KeyBlob, p10KeyBlobLen);
                DebugLog.log("--------encapResult1-------->", p10KeyByte + "....");
            }
        }
        else if (3 == reqType)
        {
            // Returns the caller's key Base64-encoded without any native call.
            p10KeyByte = 0;
            p10KeyBlob = key;
            p10KeyBlobLen = keyLen;
        }
        String p10Request = null;
        // Zero is the success code for all three branches; the pass-through branches set it
        // directly.
        if (0 == p10KeyByte)
        {
            p10Request = Base64Util.encode(p10KeyBlob, p10KeyBlobLen);
        }
        return p10Request;
    }
}
