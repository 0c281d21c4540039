package com.renlelio.mkey.sof.api.impl;

import android.content.Context;

import com.renlelio.mkey.sof.constant.AppConfig;
import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CertStore2;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.DataApiEx;
import com.renlelio.mkey.sof.cert.device.P7SignApi;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.core.cert.api.impl.CertParserAltImpl;
import com.renlelio.mkey.sof.net.impl.CertParserImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.CertStore2Impl;
import com.renlelio.mkey.sof.core.cert.api.impl.CertStore2LegacyImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.CertStoreImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.CryptoDeviceImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.CryptoDeviceLegacyImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.DataApiExImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.P7SignApiImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.P7SignApiLegacyImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.ServerApiImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.ServerApiLegacyImpl;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.core.service.api.AsymDecryptor;
import com.renlelio.mkey.sof.core.service.api.CertApplyService;
import com.renlelio.mkey.sof.core.service.api.ContainerApi;
import com.renlelio.mkey.sof.core.service.api.KeyApi;
import com.renlelio.mkey.sof.core.biz.pin.impl.PinManager;
import com.renlelio.mkey.sof.core.service.api.SignApi;
import com.renlelio.mkey.sof.core.service.api.SignerApi;
import com.renlelio.mkey.sof.cert.apply.AppApi;
import com.renlelio.mkey.sof.cert.apply.CertApplier;
import com.renlelio.mkey.sof.cert.apply.CertAsymDecryptor;
import com.renlelio.mkey.sof.cert.apply.ConfigApi;
import com.renlelio.mkey.sof.cert.apply.DataApi;
import com.renlelio.mkey.sof.cert.apply.DefaultCertAsymDecryptor;
import com.renlelio.mkey.sof.core.service.api.impl.KeyApiImpl;
import com.renlelio.mkey.sof.cert.apply.SignImpl;
import com.renlelio.mkey.sof.cert.apply.SignerImpl;
import com.renlelio.mkey.sof.utils.DeviceInfoUtil;
import com.renlelio.mkey.sof.utils.NetRequestUtils;

/**
 * Every service is held in a static field, so instances are shared across the process for as long
 * as the class stays loaded. Field names do not match the getters that fill them.
 */
public class ServiceLocatorImpl implements ServiceLocator
{

    /**
     * Lazily created and unsynchronized, so concurrent first calls from several threads can each
     * build an instance.
     */
    private static ServiceLocator serviceLocator;

    private static ServerApi certQueryApi;

    private static KeyApi netApi;

    private static CertApplyService sessionApi;

    private static AsymDecryptor secureDevice;

    private static ContainerApi certApi;

    private static CertStore2 containerApi;

    private static PinManager keyApi;

    private static DataApiEx dataApi;

    private static CertStore configApi;

    private static P7SignApi pinApi;

    private static CryptoDevice signApi;

    private static CertParser certParserApi;

    private static SignApi appApi;

    private static SignerApi signerApi;

    private static DeviceInfoUtil deviceInfoUtil;

    /**
     * Set only by init; getters that pass it to constructors or setContext receive null if init
     * has not run first.
     */
    private static Context appContext;

    /**
     * Expected values of the AppConfig switches; any other value leaves the matching service
     * unset, so its getter returns null.
     */
    private String sessionSwitchOpen = "1";

    private String sessionSwitchClose = "0";

    /**
     * Does not set the context, so call init(Context) before any getter that needs one.
     */
    public static ServiceLocator getInstance()
    {
        if (serviceLocator == null)
        {
            serviceLocator = new ServiceLocatorImpl();
        }
        return serviceLocator;
    }

    public static ServiceLocator init(Context context)
    {
        // Overwritten on every call, even when the instance already exists, so the latest context
        // wins for later getter calls.
        appContext = context;
        if (serviceLocator == null)
        {
            serviceLocator = new ServiceLocatorImpl();
        }
        return serviceLocator;
    }

    @Override
    public KeyApi getKeyApi()
    {
        if (netApi == null)
        {
            netApi = new KeyApiImpl(appContext);
        }
        else
        {
            // Cached services get the current context pushed on each call, so a later init takes
            // effect without rebuilding them.
            netApi.setContext(appContext);
        }
        return netApi;
    }

    @Override
    public AsymDecryptor getAsymDecryptor()
    {
        if (secureDevice == null)
        {
            // The implementation is fixed by network state at first call only; later connectivity
            // changes do not swap it.
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                secureDevice = new DefaultCertAsymDecryptor();
            }
            else
            {
                secureDevice = new CertAsymDecryptor();
            }
        }
        return secureDevice;
    }

    @Override
    public CertApplyService getCertApplyService()
    {
        if (sessionApi == null)
        {
            // Both branches build the same type, so network state has no effect here.
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                sessionApi = new CertApplier(appContext);
            }
            else
            {
                sessionApi = new CertApplier(appContext);
            }
        }
        else
        {
            sessionApi.setContext(appContext);
        }
        return sessionApi;
    }

    @Override
    public SignApi getSignApi()
    {
        if (appApi == null)
        {
            appApi = new AppApi(appContext);
        }
        else
        {
            appApi.setContext(appContext);
        }
        return appApi;
    }

    @Override
    public SignerApi getSignerApi()
    {
        if (signerApi == null)
        {
            // Choice is made once at first call by network availability and never revisited.
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                signerApi = new DataApi();
            }
            else
            {
                signerApi = new ConfigApi();
            }
        }
        return signerApi;
    }

    @Override
    public ContainerApi getContainerApi()
    {
        if (certApi == null)
        {
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                certApi = new SignerImpl();
            }
            else
            {
                certApi = new SignImpl();
            }
        }
        return certApi;
    }

    @Override
    public PinManager getPinManager()
    {
        if (keyApi == null)
        {
            keyApi = new PinManager(appContext);
        }
        else
        {
            keyApi.setContext(appContext);
        }
        return keyApi;
    }

    @Override
    public ServerApi getServerApi()
    {
        if (certQueryApi == null)
        {
            String netSwitch = AppConfig.netSwitch;
            // A netSwitch other than "1" or "0" leaves certQueryApi null, and every later call
            // then retries creation.
            if (sessionSwitchOpen.equals(netSwitch))
            {
                // Only this branch receives the context at construction; the other gets it only
                // through setContext on a later call.
                certQueryApi = new ServerApiImpl(appContext);
            } else if (sessionSwitchClose.equals(netSwitch))
            {
                certQueryApi = new ServerApiLegacyImpl();
            }
        }
        else
        {
            certQueryApi.setContext(appContext);
        }
        return certQueryApi;
    }

    @Override
    public CertParser getCertParser()
    {
        if (certParserApi == null)
        {
            String secureSwitch = AppConfig.secureSwitch;
            // With secureSwitch neither "1" nor "0" this returns null. CertParserImpl's
            // constructor calls back into this locator for getCryptoDevice and getCertStore.
            if (sessionSwitchOpen.equals(secureSwitch))
            {
                certParserApi = new CertParserImpl();
            } else if (sessionSwitchClose.equals(secureSwitch))
            {
                certParserApi = new CertParserAltImpl();
            }
        }
        return certParserApi;
    }

    @Override
    public CertStore getCertStore()
    {
        if (configApi == null)
        {
            configApi = new CertStoreImpl();
        }
        return configApi;
    }

    @Override
    public P7SignApi getP7SignApi()
    {
        if (pinApi == null)
        {
            String secureSwitch = AppConfig.secureSwitch;
            if (sessionSwitchOpen.equals(secureSwitch))
            {
                pinApi = new P7SignApiImpl();
            } else if (sessionSwitchClose.equals(secureSwitch))
            {
                pinApi = new P7SignApiLegacyImpl();
            }
        }
        return pinApi;
    }

    @Override
    public CryptoDevice getCryptoDevice()
    {
        if (signApi == null)
        {
            String secureSwitch = AppConfig.secureSwitch;
            if (sessionSwitchOpen.equals(secureSwitch))
            {
                signApi = new CryptoDeviceImpl();
            } else if (sessionSwitchClose.equals(secureSwitch))
            {
                signApi = new CryptoDeviceLegacyImpl();
            }
        }
        return signApi;
    }

    @Override
    public CertStore2 getPinDialogService()
    {
        if (containerApi == null)
        {
            String viewSwitch = AppConfig.viewSwitch;
            // Compares against literals rather than the switch fields, with the same "1"/"0"
            // meaning.
            if ("1".equals(viewSwitch))
            {
                containerApi = new CertStore2Impl();
            } else if ("0".equals(viewSwitch))
            {
                containerApi = new CertStore2LegacyImpl();
            }
        }
        return containerApi;
    }

    @Override
    public DataApiEx getDataApi()
    {
        if (dataApi == null)
        {
            dataApi = new DataApiExImpl();
        }
        return dataApi;
    }

    @Override
    public DeviceInfoUtil getDeviceInfoUtil()
    {
        if (deviceInfoUtil == null)
        {
            deviceInfoUtil = new DeviceInfoUtil(appContext);
        }
        else
        {
            deviceInfoUtil.setContext(appContext);
        }
        return deviceInfoUtil;
    }

}
