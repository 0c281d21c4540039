/*
 * Declares one zero-argument getter per SDK service, so callers reach every service through a
 * single object; ServiceLocatorImpl decides which concrete class backs each getter and caches the
 * result.
 */
package com.renlelio.mkey.sof.api;

import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.PinDialogService;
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
 * Single access point for the SDK's service objects; each getter is named after the type it returns.
 */
public interface ServiceLocator
{

    public AsymDecryptor getAsymDecryptor();

    public CertApplyService getCertApplyService();

    public CertParser getCertParser();

    public CertStore getCertStore();

    /**
     * ServiceLocatorImpl returns null from this getter, as from getCertParser, getP7SignApi,
     * getCryptoDevice and getPinDialogService, when the AppConfig switch it reads is neither "1"
     * nor "0".
     */
    public ServerApi getServerApi();

    public KeyApi getKeyApi();

    /**
     * Declared as IPinManager; ServiceLocatorImpl narrows the return type to its concrete
     * PinManager.
     */
    public IPinManager getPinManager();

    public ContainerApi getContainerApi();

    public P7SignApi getP7SignApi();

    public SignApi getSignApi();

    public CryptoDevice getCryptoDevice();

    public SignerApi getSignerApi();

    public PinDialogService getPinDialogService();

    public DeviceInfoUtil getDeviceInfoUtil();

    /**
     * Yields the extended DataApiEx service; ServiceLocatorImpl backs it with a single
     * DataApiExImpl.
     */
    public DataApiEx getDataApi();

}
