package com.renlelio.mkey.sof.api;

import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CertStore2;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.DataApiEx;
import com.renlelio.mkey.sof.cert.device.P7SignApi;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.core.service.api.AsymDecryptor;
import com.renlelio.mkey.sof.core.service.api.CertApplyService;
import com.renlelio.mkey.sof.core.service.api.ContainerApi;
import com.renlelio.mkey.sof.core.service.api.KeyApi;
import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.core.service.api.SignApi;
import com.renlelio.mkey.sof.core.service.api.SignerApi;
import com.renlelio.mkey.sof.utils.DeviceInfoUtil;

/**
 * Single access point for the SDK's service objects. Getter names do not match their return types,
 * so go by the declared type when calling.
 */
public interface ServiceLocator
{

    public AsymDecryptor getSecureDevice();

    public CertApplyService getSessionApi();

    public CertParser getCertApi();

    /**
     * Returns a CertStore despite the name; getCertApi is the one that returns a CertParser.
     */
    public CertStore getCertParser();

    public ServerApi getNetApi();

    public KeyApi getKeyApi();

    public IPinManager getPinApi();

    public ContainerApi getContainerApi();

    public P7SignApi getCertQueryApi();

    public SignApi getAppApi();

    /**
     * Returns the CryptoDevice, not a SignApi; getAppApi returns the SignApi.
     */
    public CryptoDevice getSignApi();

    public SignerApi getSignerApi();

    public CertStore2 getConfigApi();

    public DeviceInfoUtil getDeviceInfoUtil();

    public DataApiEx getDataApi();

}
