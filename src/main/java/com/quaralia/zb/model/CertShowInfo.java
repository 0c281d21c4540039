/*
 * Holds the displayable fields of one certificate (serial, issuer, subject, algorithm, validity
 * dates, version, expiry flag, public key) together with the user and certificate ids, all as
 * strings.
 */
package com.quaralia.zb.model;

public class CertShowInfo {
    public String SerialNumber;
    public String IssuerDN;
    public String SubjectDN;
    public String SigAlgOID;
    public String NotBefore;
    public String SigAlgName;
    public String Version;
    public String NotAfter;
    public String Overdue;
    public String userID;
    public String certID;
    public String PublicKey;

    @Override
    public String toString() {
        // Emits every field as a quoted JSON string in declaration order; values are concatenated
        // as they are, so a null field becomes the quoted text null.
        return "{\"SerialNumber\":\""
                + SerialNumber
                + "\",\"IssuerDN\":\""
                + IssuerDN
                + "\",\"SubjectDN\":\""
                + SubjectDN
                + "\",\"SigAlgOID\":\""
                + SigAlgOID
                + "\",\"NotBefore\":\""
                + NotBefore
                + "\",\"SigAlgName\":\""
                + SigAlgName
                + "\",\"Version\":\""
                + Version
                + "\",\"NotAfter\":\""
                + NotAfter
                + "\",\"Overdue\":\""
                + Overdue
                + "\",\"userID\":\""
                + userID
                + "\",\"certID\":\""
                + certID
                + "\",\"PublicKey\":\""
                + PublicKey
                + "\"}";
    }
}
