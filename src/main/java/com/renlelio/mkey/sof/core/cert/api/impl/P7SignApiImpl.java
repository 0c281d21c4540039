/*
 * Wraps a raw signature from the key in a Base64 DER ContentInfo of type SignedData, and reads
 * such a message back. build picks the identifier family from algId, names the signer by the
 * certificate's issuer and serial, and encodes the result; parse reverses this, taking the first
 * signer and the first certificate. Both return null on failure instead of throwing, except for
 * the length copy in buildSignature.
 */
package com.renlelio.mkey.sof.core.cert.api.impl;

import com.renlelio.mkey.sof.cert.device.P7SignApi;
import com.renlelio.mkey.sof.constant.AlgorithmUtil;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;
import com.renlelio.mkey.sof.utils.Base64Util;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * PKCS#7 SignedData around a signature the key made: one signer, its certificate, no signed
 * attributes; the content is carried (buildSignatureWithData) or left out (buildSignature). SM2
 * (0x20100) uses the GM/T 0010 identifiers, RSA those of PKCS#7.
 */
public class P7SignApiImpl implements P7SignApi {

    private static final ASN1ObjectIdentifier GM_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    private static final ASN1ObjectIdentifier GM_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    private static final ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
    private static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    private static final ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
    private static final ASN1ObjectIdentifier SIGNED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    private static final ASN1ObjectIdentifier SHA256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    private static final ASN1ObjectIdentifier RSA = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");

    /** Detached: the signature (signLen bytes of it) and the certificate, without the data. */
    @Override
    public String buildSignature(byte[] signature, Integer signLen, byte[] cert, String data, int algId) {
        // signLen must be between 0 and signature.length. The copy runs outside build's try, so a
        // larger value or a null signLen throws to the caller.
        byte[] sig = new byte[signLen];
        System.arraycopy(signature, 0, sig, 0, signLen);
        return build(sig, cert, null, algId);
    }

    /** Attached: the signature, the certificate and the data (UTF-8). */
    @Override
    public String buildSignatureWithData(byte[] signature, byte[] cert, String data, int algId) {
        try {
            // A null data argument or an encoding failure is caught here and gives null.
            return build(signature, cert, data.getBytes("UTF-8"), algId);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a detached PKCS#7: signature and certificate. */
    @Override
    public P7SignDataInfo parseP7(byte[] p7) {
        // Both parse methods share one routine, so parseP7 on an attached message also fills
        // plainData.
        return parse(p7);
    }

    /** Reads an attached PKCS#7: signature, certificate and the data (all Base64). */
    @Override
    public P7SignDataInfo parseP7Content(byte[] p7) {
        return parse(p7);
    }

    private String build(byte[] signature, byte[] certDer, byte[] content, int algId) {
        try {
            // Every algId other than SGD_RSA takes the GM identifiers, not only SM2.
            boolean gm = algId != AlgorithmUtil.SGD_RSA;
            Certificate cert = Certificate.getInstance(certDer);
            AlgorithmIdentifier digest = new AlgorithmIdentifier(gm ? SM3 : SHA256);
            AlgorithmIdentifier sign = new AlgorithmIdentifier(gm ? SM2_SIGN : RSA);
            // Both attribute sets are null, so the signer carries no signed or unsigned
            // attributes, and the signature bytes go in unchanged.
            SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(),
                    cert.getSerialNumber().getValue())), digest, (org.bouncycastle.asn1.ASN1Set) null, sign, new DEROctetString(signature), (org.bouncycastle.asn1.ASN1Set) null);
            // A null content leaves the encapsulated content out, and that is what makes the
            // result of buildSignature detached.
            ContentInfo encap = new ContentInfo(gm ? GM_DATA : DATA, content == null ? null : new DEROctetString(content));
            SignedData signedData = new SignedData(new DERSet(digest), encap, new DERSet(cert), null, new DERSet(signer));
            // The outer ContentInfo is DER-encoded, then Base64-encoded. A certificate that cannot
            // be parsed, or any encoding error, returns null.
            return Base64Util.encode(new ContentInfo(gm ? GM_SIGNED_DATA : SIGNED_DATA, signedData).getEncoded("DER"));
        } catch (Exception e) {
            return null;
        }
    }

    private P7SignDataInfo parse(byte[] p7) {
        try {
            // Only the first SignerInfo and the first certificate are read; any further ones are
            // ignored.
            SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(p7).getContent());
            SignerInfo signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
            P7SignDataInfo info = new P7SignDataInfo();
            info.setSignBlob(Base64Util.encode(signer.getEncryptedDigest().getOctets()));
            // A message without certificates fails here, and the whole parse then gives null.
            ASN1Encodable cert = signedData.getCertificates().getObjectAt(0);
            info.setCert(Base64Util.encode(cert.toASN1Primitive().getEncoded("DER")));
            ASN1Encodable content = signedData.getEncapContentInfo().getContent();
            // A detached message carries no content, so plainData stays unset.
            if (content != null) {
                info.setPlainData(Base64Util.encode(ASN1OctetString.getInstance(content).getOctets()));
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
