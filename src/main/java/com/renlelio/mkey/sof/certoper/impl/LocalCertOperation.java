/*
 * Runs certificate requests through the local variants of CertRequestHelper. Each operation
 * forwards its arguments unchanged, together with the inherited callBack cast to that operation's
 * callback interface. A callback of a different type therefore fails with ClassCastException only
 * when that operation is called. attachContext and setContext both route through bindContext, so a
 * context is attached the same way whichever interface the caller uses.
 */
package com.renlelio.mkey.sof.certoper.impl;

import android.content.Context;

import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

public class LocalCertOperation extends CertOperationBase implements CertOperWithoutPin {
    @Override
    public CertOperationBase attachContext(Context context) {
        return bindContext(context);
    }

    @Override
    public CertOperWithoutPin setContext(Context context) {

        return bindContext(context);
    }

    /**
     * Delegates to the base attachContext and returns this typed as LocalCertOperation, so calls
     * can be chained.
     */
    public LocalCertOperation bindContext(Context context) {
        super.attachContext(context);
        return this;
    }
    @Override
    public void finalize() {
        super.finalize();
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterpriseInfo, int months, String pin) {
        // The months and pin values go straight to the helper, with no range or null check here.
        CertRequestHelper.applyEnterpriseCertLocal(enterpriseInfo, months,pin,(ApplyEnterpriseCertCallBack)callBack);
    }

    @Override
    public void applyUserCert(User userInfo, int months, String pin) {
        CertRequestHelper.applyUserCertLocal(userInfo, months,pin ,(ApplyUserCertCallBack)callBack);
    }

    @Override
    public void genEnterpriseCSR(Enterprise enterpriseInfo) {
        CertRequestHelper.genEnterpriseCSRLocal(enterpriseInfo,(GenEnterpriseCSRCallBack)callBack);
    }

    @Override
    public void genUserCSR(User userInfo) {
        CertRequestHelper.genUserCSRLocal(userInfo,(GenUserCSRCallBack)callBack);
    }

    @Override
    public void reApplyEnterpriseCert(Enterprise enterpriseInfo, String pin, String certSerial) {
        CertRequestHelper.reApplyEnterpriseCertLocal(enterpriseInfo, pin,certSerial,(ReApplyEnterpriseCertCallBack)callBack);
    }

    @Override
    public void reApplyUserCert(User userInfo, String pin, String certSerial) {
        CertRequestHelper.reApplyUserCertLocal(userInfo, pin,certSerial,(ReApplyUserCertCallBack)callBack);
    }

    /**
     * operType is passed through as given; this class does not interpret it.
     */
    @Override
    public void updateCert(int operType, String pin) {
        CertRequestHelper.updateCertLocal(operType, pin,(UpdateCertCallBack) callBack);
    }

    @Override
    public void updateEntInfo(Enterprise enterpriseInfo, String pin) {
        CertRequestHelper.updateEntInfoLocal(enterpriseInfo, pin,(UpdateEntInfoCallBack)callBack);
    }

    @Override
    public void updateUserInfo(User userInfo, String pin) {
        CertRequestHelper.updateUserInfoLocal(userInfo,pin,(UpdateUserInfoCallBack)callBack);
    }




}
