/*
 * Mirrors the local certificate operations but calls the remote variants of CertRequestHelper.
 * Each operation passes its inputs along with callBack, cast to the interface that operation
 * expects. A callback registered with the wrong type throws ClassCastException at the call that
 * casts it. Both context setters end in bindContext, so the context is stored once through the
 * base class.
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

public class RemoteCertOperation extends CertOperationBase implements CertOperWithoutPin {
    @Override
    public CertOperationBase attachContext(Context context) {
        return bindContext(context);
    }

    @Override
    public CertOperWithoutPin setContext(Context context) {

        return bindContext( context);
    }

    /**
     * Returns this typed as RemoteCertOperation, so a caller can chain onto the concrete type
     * after binding.
     */
    public RemoteCertOperation bindContext(Context context){

        super.attachContext(context);
        return this;

    }

    @Override
    public void finalize() {
        super.finalize();
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterpriseInfo, int months, String pin) {
        // The months, pin and enterprise data reach the remote helper unchanged; any validation
        // happens there.
        CertRequestHelper.applyEnterpriseCertRemote(enterpriseInfo, months,pin,(ApplyEnterpriseCertCallBack)callBack);
    }

    @Override
    public void applyUserCert(User userInfo, int months, String pin) {
        CertRequestHelper.applyUserCertRemote(userInfo, months,pin ,(ApplyUserCertCallBack)callBack);
    }

    @Override
    public void genEnterpriseCSR(Enterprise enterpriseInfo) {
        CertRequestHelper.genEnterpriseCSRRemote(enterpriseInfo,(GenEnterpriseCSRCallBack)callBack);
    }

    @Override
    public void genUserCSR(User userInfo) {
        CertRequestHelper.genUserCSRRemote(userInfo,(GenUserCSRCallBack)callBack);
    }

    @Override
    public void reApplyEnterpriseCert(Enterprise enterpriseInfo, String pin, String certSerial) {
        CertRequestHelper.reApplyEnterpriseCertRemote(enterpriseInfo, pin,certSerial,(ReApplyEnterpriseCertCallBack)callBack);
    }

    @Override
    public void reApplyUserCert(User userInfo, String pin, String certSerial) {
        CertRequestHelper.reApplyUserCertRemote(userInfo, pin,certSerial,(ReApplyUserCertCallBack)callBack);
    }

    @Override
    public void updateCert(int operType, String pin) {
        // operType is forwarded as given, so its meaning is defined by the helper.
        CertRequestHelper.updateCertRemote(operType, pin,(UpdateCertCallBack) callBack);
    }

    @Override
    public void updateEntInfo(Enterprise enterpriseInfo, String pin) {
        CertRequestHelper.updateEntInfoRemote(enterpriseInfo, pin,(UpdateEntInfoCallBack)callBack);
    }

    @Override
    public void updateUserInfo(User userInfo, String pin) {
        CertRequestHelper.updateUserInfoRemote(userInfo,pin,(UpdateUserInfoCallBack)callBack);
    }
}
