// Stand-in: the certificate server of the certificate SDK (its .action endpoints), part of the app's backend (see README, Stand-ins).
package com.quaralia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The certificate server the SDK calls at interface_url + "/<action>.action": form posts answered
 * with {"resultCode": "0" (success) or another code, "resultDesc", ...}. It keeps an SM2 CA and
 * issues the signing certificate from the PKCS#10 (whose signature it checks) and the exchange
 * certificate from the exchange key; records of applications, keys, certificates and signatures
 * are kept under the state's "mkey" key. The threshold parts it hands out are random (the device
 * stand-in does not use them).
 */
class CertServerBackend {

    private static final Provider BC = new BouncyCastleProvider();
    private static final String OK = "0";
    private static final String FAILURE = "1";
    private static final String PARAM_ERROR = "3";

    private final JsonObject mkey;
    private final SecureRandom random = new SecureRandom();
    private KeyPair caKey;
    private X500Name caName;

    CertServerBackend(JsonObject state) {
        if (!state.has("mkey")) {
            state.add("mkey", new JsonObject());
        }
        mkey = state.getAsJsonObject("mkey");
        for (String key : new String[]{"apps", "keys", "issued", "signatures", "logs", "pinChanges"}) {
            if (!mkey.has(key)) {
                mkey.add(key, new JsonArray());
            }
        }
    }

    /** Runs the action (the path after "mkey/") on the form body; null when there is no such action. */
    synchronized JsonObject call(String path, String body) {
        Map<String, String> form = form(body);
        String action = path.endsWith(".action") ? path.substring(0, path.length() - 7) : path;
        try {
            switch (action) {
                case "appVerify":
                    return appVerify(form);
                case "mkeyInit":
                    return mkeyInit(form);
                case "synchroSignRecord":
                    return keep("signatures", form, "signData");
                case "recordUserLog":
                    return keep("logs", form, "logs");
                case "updatePin":
                    return keep("pinChanges", form, "newPinHash");
                case "genPartSignValue":
                    return part(form, "h", "s2", "s3", "r");
                case "partDecrypt":
                    return part(form, "T1", "T2");
                case "applyEntCert":
                case "applyUserCert":
                case "updateCert":
                    return issue(form, null, null);
                case "reissueEntCert":
                case "reissueUserCert":
                    if (find(form.get("certId")) == null) {
                        return answer(FAILURE, "证书不存在");
                    }
                    return issue(form, null, null);
                case "extendCert":
                    return reissue(form, false);
                case "updateCertEnt":
                case "updateCertUser":
                    return reissue(form, true);
                default:
                    return null;
            }
        } catch (Exception e) {
            return answer(FAILURE, String.valueOf(e.getMessage()));
        }
    }

    private JsonObject appVerify(Map<String, String> form) {
        String appId = form.get("appId");
        if (isEmpty(appId) || isEmpty(form.get("userName"))) {
            return answer(PARAM_ERROR, "参数错误");
        }
        for (JsonElement app : mkey.getAsJsonArray("apps")) {
            if (appId.equals(app.getAsString())) {
                return answer(OK, "成功");
            }
        }
        return answer(FAILURE, "应用未注册");
    }

    /** Registers the mobile key of a user's application; both states are then active (1). */
    private JsonObject mkeyInit(Map<String, String> form) {
        if (isEmpty(form.get("userName")) || isEmpty(form.get("applicationNo"))) {
            return answer(PARAM_ERROR, "参数错误");
        }
        JsonObject key = null;
        for (JsonElement e : mkey.getAsJsonArray("keys")) {
            if (form.get("applicationNo").equals(e.getAsJsonObject().get("applicationNo").getAsString())) {
                key = e.getAsJsonObject();
            }
        }
        if (key == null) {
            key = new JsonObject();
            key.addProperty("applicationNo", form.get("applicationNo"));
            mkey.getAsJsonArray("keys").add(key);
        }
        key.addProperty("userName", form.get("userName"));
        key.addProperty("deviceId", form.containsKey("deviceId") ? form.get("deviceId") : "");
        JsonObject answer = answer(OK, "成功");
        answer.addProperty("mkeyState", "1");
        answer.addProperty("applicationState", "1");
        return answer;
    }

    private JsonObject keep(String list, Map<String, String> form, String required) {
        if (isEmpty(form.get(required))) {
            return answer(PARAM_ERROR, "参数错误");
        }
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            record.addProperty(field.getKey(), field.getValue());
        }
        mkey.getAsJsonArray(list).add(record);
        return answer(OK, "成功");
    }

    private JsonObject part(Map<String, String> form, String required, String... names) {
        if (isEmpty(form.get(required))) {
            return answer(PARAM_ERROR, "参数错误");
        }
        JsonObject answer = answer(OK, "成功");
        for (String name : names) {
            byte[] value = new byte[32];
            random.nextBytes(value);
            answer.addProperty(name, Base64.getEncoder().encodeToString(value));
        }
        return answer;
    }

    /**
     * New certificates: the signing one for the PKCS#10 in "sign", the exchange one for the key in
     * "paramType" (when sent), valid "extra" months (12 when absent). subject/key override the
     * request's when reissuing.
     */
    private JsonObject issue(Map<String, String> form, X500Name subject, Date notAfter) throws Exception {
        String p10 = form.get("sign");
        if (isEmpty(p10) || isEmpty(form.get("appName"))) {
            return answer(PARAM_ERROR, "参数错误");
        }
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(p10));
        if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(request.getSubjectPublicKeyInfo()))) {
            return answer(FAILURE, "证书请求签名无效");
        }
        X500Name name = subject != null ? subject : request.getSubject();
        Date end = notAfter != null ? notAfter : monthsFromNow(form.get("extra"));
        JsonObject answer = answer(OK, "成功");
        Certificate signCert = certificate(name, request.getSubjectPublicKeyInfo(), end, true, form);
        answer.addProperty("signCert", Base64.getEncoder().encodeToString(signCert.getEncoded()));
        answer.addProperty("certSerial", hex(signCert.getSerialNumber().getValue().toByteArray()));
        if (!isEmpty(form.get("paramType"))) {
            SubjectPublicKeyInfo encKey = publicKey(Base64.getDecoder().decode(form.get("paramType")));
            Certificate encCert = certificate(name, encKey, end, false, form);
            answer.addProperty("encCert", Base64.getEncoder().encodeToString(encCert.getEncoded()));
        }
        return answer;
    }

    /**
     * The certificate in "sign" (and the exchange one in "paramType") issued again for the same
     * keys: extended by "extra" months, or (newSubject) with the names of the ent/user sent.
     */
    private JsonObject reissue(Map<String, String> form, boolean newSubject) throws Exception {
        if (isEmpty(form.get("sign"))) {
            return answer(PARAM_ERROR, "参数错误");
        }
        Certificate old = Certificate.getInstance(Base64.getDecoder().decode(form.get("sign")));
        if (find(hex(old.getSerialNumber().getValue().toByteArray())) == null) {
            return answer(FAILURE, "证书不存在");
        }
        X500Name subject = newSubject ? subject(old.getSubject(), form) : old.getSubject();
        Date end = old.getEndDate().getDate();
        if (!newSubject) {
            Calendar c = Calendar.getInstance();
            c.setTime(end);
            c.add(Calendar.MONTH, months(form.get("extra")));
            end = c.getTime();
        }
        JsonObject answer = answer(OK, "成功");
        Certificate signCert = certificate(subject, old.getSubjectPublicKeyInfo(), end, true, form);
        answer.addProperty("signCert", Base64.getEncoder().encodeToString(signCert.getEncoded()));
        answer.addProperty("certSerial", hex(signCert.getSerialNumber().getValue().toByteArray()));
        if (!isEmpty(form.get("paramType"))) {
            Certificate oldEnc = Certificate.getInstance(Base64.getDecoder().decode(form.get("paramType")));
            Certificate encCert = certificate(subject, oldEnc.getSubjectPublicKeyInfo(), end, false, form);
            answer.addProperty("encCert", Base64.getEncoder().encodeToString(encCert.getEncoded()));
        }
        return answer;
    }

    private Certificate certificate(X500Name subject, SubjectPublicKeyInfo key, Date notAfter, boolean signing,
                                    Map<String, String> form) throws Exception {
        ca();
        BigInteger serial = new BigInteger(63, random).setBit(62);
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, serial, new Date(), notAfter, subject, key);
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(signing
                ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        ContentSigner signer = new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(caKey.getPrivate());
        Certificate cert = builder.build(signer).toASN1Structure();
        JsonObject record = new JsonObject();
        record.addProperty("serial", hex(serial.toByteArray()));
        record.addProperty("subject", subject.toString());
        record.addProperty("usage", signing ? "sign" : "enc");
        record.addProperty("appId", form.get("appName"));
        record.addProperty("container", form.containsKey("net") ? form.get("net") : "");
        record.addProperty("notAfter", notAfter.getTime());
        mkey.getAsJsonArray("issued").add(record);
        return cert;
    }

    private void ca() throws Exception {
        if (caKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"), random);
            caKey = generator.generateKeyPair();
            caName = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, "Quaralia Test CA")
                    .addRDN(BCStyle.CN, "Quaralia Mobile Shield CA").build();
        }
    }

    /** An SM2 key blob (132 bytes: bit length, X, Y) or an X.509 public key. */
    private static SubjectPublicKeyInfo publicKey(byte[] key) {
        if (key.length == 132) {
            byte[] point = new byte[65];
            point[0] = 4;
            System.arraycopy(key, 4 + 32, point, 1, 32);
            System.arraycopy(key, 4 + 64 + 32, point, 33, 32);
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), point);
        }
        return SubjectPublicKeyInfo.getInstance(key);
    }

    /** The old subject's CN with the organisation, city and province of the ent or user sent. */
    private static X500Name subject(X500Name old, Map<String, String> form) {
        JsonObject who = form.containsKey("ent") ? JsonParser.parseString(form.get("ent")).getAsJsonObject()
                : form.containsKey("user") ? JsonParser.parseString(form.get("user")).getAsJsonObject() : new JsonObject();
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        RDN[] cn = old.getRDNs(BCStyle.CN);
        if (cn.length > 0) {
            builder.addRDN(BCStyle.CN, cn[0].getFirst().getValue());
        }
        add(builder, BCStyle.O, who, who.has("entName") ? "entName" : "org");
        add(builder, BCStyle.L, who, "city");
        add(builder, BCStyle.ST, who, "province");
        return builder.addRDN(BCStyle.C, "CN").build();
    }

    private static void add(X500NameBuilder builder, ASN1ObjectIdentifier type, JsonObject who, String field) {
        if (who.has(field) && !who.get(field).isJsonNull() && !who.get(field).getAsString().isEmpty()) {
            builder.addRDN(type, who.get(field).getAsString());
        }
    }

    private JsonObject find(String serial) {
        if (serial == null) {
            return null;
        }
        for (JsonElement e : mkey.getAsJsonArray("issued")) {
            if (serial.equalsIgnoreCase(e.getAsJsonObject().get("serial").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Date monthsFromNow(String months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months(months));
        return c.getTime();
    }

    private static int months(String months) {
        try {
            int n = Integer.parseInt(months.trim());
            return n > 0 ? n : 12;
        } catch (Exception e) {
            return 12;
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject answer(String code, String desc) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("resultDesc", desc);
        return answer;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                    // a field that is not URL-encoded is left out
                }
            }
        }
        return form;
    }
}
