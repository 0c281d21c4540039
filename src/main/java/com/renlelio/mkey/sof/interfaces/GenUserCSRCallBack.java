package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Told when a personal certificate request (Base64 PKCS#10) has been made.
 */
public interface GenUserCSRCallBack {

    /**
     * csr is Base64 text; decode it to get the DER PKCS#10 request.
     */
    void genUserCSRCallBack(ApplyCertResultVo applyCertResultVo, String csr);
}
