// Stand-in: the device's native ASN.1 routines, done with BouncyCastle (see README, Stand-ins).
package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.mkey.sof.core.cert.api.impl.CryptoDeviceImpl;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Certificate items and extensions, SM2 key packages and PKCS#10 requests, each written into the
 * caller's buffer with its length written back into the Integer passed; 0 is success.
 */
public class ASN1Methods {

    private static final int SAR_OK = 0;
    private static final int SAR_FAIL = 0x0A000001;
    private static final ASN1ObjectIdentifier SM3_WITH_SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.501");

    private static ASN1Methods instance;

    public static synchronized ASN1Methods getInstance() {
        if (instance == null) {
            instance = new ASN1Methods();
        }
        return instance;
    }

    /**
     * 501 version, 502 serial, 505/506 validity (yyyyMMddHHmmss, UTC), 508 public key (the bits of
     * subjectPublicKey), 507/512 subject CN, 503/509 issuer CN, 510/513 O, 511/514 OU, 517/520 L,
     * 518/521 ST, 519/515 E (issuer/subject); an item the certificate lacks fails.
     */
    public int SKFGetCertItem(byte[] cert, int certLen, int itemId, byte[] out, Integer outLen) {
        try {
            Certificate c = Certificate.getInstance(Arrays.copyOf(cert, certLen));
            byte[] value;
            switch (itemId) {
                case 501: value = new byte[]{(byte) c.getVersionNumber()}; break;
                case 502: value = c.getSerialNumber().getValue().toByteArray(); break;
                case 505: value = time(c.getStartDate().getDate()); break;
                case 506: value = time(c.getEndDate().getDate()); break;
                case 508: value = c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(); break;
                case 507: case 512: value = name(c.getSubject(), BCStyle.CN); break;
                case 503: case 509: value = name(c.getIssuer(), BCStyle.CN); break;
                case 510: value = name(c.getIssuer(), BCStyle.O); break;
                case 513: value = name(c.getSubject(), BCStyle.O); break;
                case 511: value = name(c.getIssuer(), BCStyle.OU); break;
                case 514: value = name(c.getSubject(), BCStyle.OU); break;
                case 517: value = name(c.getIssuer(), BCStyle.L); break;
                case 520: value = name(c.getSubject(), BCStyle.L); break;
                case 518: value = name(c.getIssuer(), BCStyle.ST); break;
                case 521: value = name(c.getSubject(), BCStyle.ST); break;
                case 519: value = name(c.getIssuer(), BCStyle.E); break;
                case 515: value = name(c.getSubject(), BCStyle.E); break;
                default: value = null;
            }
            return value == null ? SAR_FAIL : CryptoDeviceImpl.output(value, out, outLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** The value (extnValue octets) of the extension oid. */
    public int SKFGetCertExtInfo(byte[] cert, int certLen, String oid, byte[] out, Integer outLen) {
        try {
            Certificate c = Certificate.getInstance(Arrays.copyOf(cert, certLen));
            Extension ext = c.getTBSCertificate().getExtensions() == null ? null
                    : c.getTBSCertificate().getExtensions().getExtension(new ASN1ObjectIdentifier(oid));
            return ext == null ? SAR_FAIL : CryptoDeviceImpl.output(ext.getExtnValue().getOctets(), out, outLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** The SM2 key blob of a point (04||X||Y); a blob or any other key is returned as it is. */
    public int SKFCreateSM2PublicKeyPkgByGm(byte[] pub, Integer pubLen, byte[] out, Integer outLen) {
        try {
            byte[] key = Arrays.copyOf(pub, pubLen);
            if (key.length == 65 && key[0] == 4) {
                key = CryptoDeviceImpl.blob(key);
            }
            return CryptoDeviceImpl.output(key, out, outLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** A PKCS#10 for dn, signed with the signing key of container cn of the application. */
    public int SKFCreateP10PublicKeyPkg(Long appHandle, String cn, int algType, byte[] pub, Integer pubLen, String dn,
                                        byte[] out, Integer outLen) {
        try {
            byte[] p10 = CryptoDeviceImpl.p10(appHandle, cn, new X500Name(dn));
            return p10 == null ? SAR_FAIL : CryptoDeviceImpl.output(p10, out, outLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** The to-be-signed part of a threshold PKCS#10: dn and the SM2 key (blob or point). */
    public int SKFCreateThresholdP10I(byte[] pub, Integer pubLen, String dn, byte[] out, Integer outLen) {
        try {
            SubjectPublicKeyInfo key = CryptoDeviceImpl.sm2KeyInfo(Arrays.copyOf(pub, pubLen));
            CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn), key, null);
            return CryptoDeviceImpl.output(info.getEncoded("DER"), out, outLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** The threshold PKCS#10: the to-be-signed part with its SM3withSM2 signature. */
    public int SKFCreateThresholdP10II(byte[] tbs, int tbsLen, byte[] sig, int sigLen, byte[] out, Integer outLen) {
        try {
            CertificationRequestInfo info = CertificationRequestInfo.getInstance(Arrays.copyOf(tbs, tbsLen));
            CertificationRequest request = new CertificationRequest(info, new AlgorithmIdentifier(SM3_WITH_SM2),
                    new DERBitString(Arrays.copyOf(sig, sigLen)));
            return CryptoDeviceImpl.output(request.getEncoded("DER"), out, outLen);
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date).getBytes();
    }

    private static byte[] name(X500Name name, ASN1ObjectIdentifier type) throws Exception {
        RDN[] rdns = name.getRDNs(type);
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        String text = value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
        return text.getBytes("UTF-8");
    }
}
