package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Told when an enterprise certificate request (Base64 PKCS#10) has been made.
 */
public interface GenEnterpriseCSRCallBack {

    /**
     * csr is Base64 text; decode it to get the DER PKCS#10 request.
     */
    void genEnterpriseCSRCallBack(ApplyCertResultVo applyCertResultVo, String csr);
}
