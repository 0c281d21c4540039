package com.renlelio.mkey.sof.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates of the current user, as returned by MKeyWithPin.getUserList().
 */
public class UserCert {

    /**
     * Never null: it starts empty and the getter returns this same list, not a copy.
     */
    private List<CertInfo> certList = new ArrayList<CertInfo>();

    public List<CertInfo> getCertList() {
        return certList;
    }
}
