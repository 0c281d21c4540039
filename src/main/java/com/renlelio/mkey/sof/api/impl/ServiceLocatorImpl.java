/*
 * Creates each SDK service lazily on its first getter call and keeps it in a static field, so
 * later calls return the same object. The concrete class is chosen once, at creation. Some getters
 * pick it by network availability through NetRequestUtils; others use the "1"/"0" strings in
 * AppConfig's netSwitch, secureSwitch and viewSwitch. init stores the application Context that
 * most constructors receive, so it should run before the first getter that builds a Context-taking
 * service, or that service is built with a null Context. Getters whose service has setContext push
 * the latest stored Context into the cached object on every later call.
 */
package com.renlelio.mkey.sof.api.impl;

import android.content.Context;

import com.renlelio.mkey.sof.constant.AppConfig;
import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.PinDialogService;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.DataApiEx;
import com.renlelio.mkey.sof.cert.device.P7SignApi;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.core.cert.api.impl.CertParserAltImpl;
import com.renlelio.mkey.sof.net.impl.CertParserImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.PinDialogServiceImpl;
import com.renlelio.mkey.sof.core.cert.api.impl.PinDialogServiceLegacyImpl;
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
 * as the class stays loaded.
 */
public class ServiceLocatorImpl implements ServiceLocator
{

    /**
     * The one locator instance handed out by getInstance and init.
     */
    private static ServiceLocator serviceLocator;

    private static ServerApi serverApi;

    private static KeyApi keyApi;

    private static CertApplyService certApplyService;

    private static AsymDecryptor asymDecryptor;

    private static ContainerApi containerApi;

    private static PinDialogService pinDialogService;

    private static PinManager pinManager;

    private static DataApiEx dataApi;

    private static CertStore certStore;

    private static P7SignApi p7SignApi;

    private static CryptoDevice cryptoDevice;

    private static CertParser certParser;

    private static SignApi signApi;

    private static SignerApi signerApi;

    private static DeviceInfoUtil deviceInfoUtil;

    /**
     * Set only by init and null until then; getters pass it to constructors, to setContext and to
     * the network check.
     */
    private static Context appContext;

    /**
     * Switch value that selects the non-legacy implementation in getServerApi, getCertParser,
     * getP7SignApi and getCryptoDevice; switchOff selects the alternative class.
     */
    private String switchOn = "1";

    private String switchOff = "0";

    /**
     * Returns the shared locator without touching appContext, so services created through it
     * before init get a null Context.
     */
    public static ServiceLocator getInstance()
    {
        if (serviceLocator == null)
        {
            serviceLocator = new ServiceLocatorImpl();
        }
        return serviceLocator;
    }

    /**
     * Replaces the stored Context on every call, even when the locator already exists; cached
     * services see the new Context only through the getters that call setContext.
     */
    public static ServiceLocator init(Context context)
    {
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
        // The first call builds KeyApiImpl with the current Context; later calls rebind the cached
        // instance to whatever init stored last.
        if (keyApi == null)
        {
            keyApi = new KeyApiImpl(appContext);
        }
        else
        {
            keyApi.setContext(appContext);
        }
        return keyApi;
    }

    @Override
    public AsymDecryptor getAsymDecryptor()
    {
        // The decryptor is chosen by network state at the first call only: online gives
        // DefaultCertAsymDecryptor, offline gives CertAsymDecryptor, and that choice is kept even
        // if connectivity changes later.
        if (asymDecryptor == null)
        {
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                asymDecryptor = new DefaultCertAsymDecryptor();
            }
            else
            {
                asymDecryptor = new CertAsymDecryptor();
            }
        }
        return asymDecryptor;
    }

    @Override
    public CertApplyService getCertApplyService()
    {
        if (certApplyService == null)
        {
            // Either branch builds a CertApplier with the current Context, so network state does
            // not affect which class is returned.
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                certApplyService = new CertApplier(appContext);
            }
            else
            {
                certApplyService = new CertApplier(appContext);
            }
        }
        else
        {
            certApplyService.setContext(appContext);
        }
        return certApplyService;
    }

    @Override
    public SignApi getSignApi()
    {
        if (signApi == null)
        {
            // SignApi is backed by AppApi; later calls only refresh its Context.
            signApi = new AppApi(appContext);
        }
        else
        {
            signApi.setContext(appContext);
        }
        return signApi;
    }

    @Override
    public SignerApi getSignerApi()
    {
        if (signerApi == null)
        {
            // Being online at the first call yields DataApi, offline yields ConfigApi; neither is
            // given a Context, and no setContext follows on later calls.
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
        if (containerApi == null)
        {
            // Same first-call network choice: SignerImpl when online, SignImpl when offline.
            if (NetRequestUtils.isNetworkAvailable(appContext))
            {
                containerApi = new SignerImpl();
            }
            else
            {
                containerApi = new SignImpl();
            }
        }
        return containerApi;
    }

    /**
     * Declared to return the concrete PinManager, a covariant override of the interface's
     * IPinManager return type.
     */
    @Override
    public PinManager getPinManager()
    {
        if (pinManager == null)
        {
            pinManager = new PinManager(appContext);
        }
        else
        {
            pinManager.setContext(appContext);
        }
        return pinManager;
    }

    @Override
    public ServerApi getServerApi()
    {
        if (serverApi == null)
        {
            String netSwitch = AppConfig.netSwitch;
            // A netSwitch other than "1" or "0" leaves serverApi null, and every later call
            // then retries creation.
            if (switchOn.equals(netSwitch))
            {
                serverApi = new ServerApiImpl(appContext);
            } else if (switchOff.equals(netSwitch))
            {
                serverApi = new ServerApiLegacyImpl();
            }
        }
        else
        {
            // Reached only once serverApi exists; refreshes its Context so it tracks the latest
            // init.
            serverApi.setContext(appContext);
        }
        return serverApi;
    }

    @Override
    public CertParser getCertParser()
    {
        if (certParser == null)
        {
            String secureSwitch = AppConfig.secureSwitch;
            // With secureSwitch neither "1" nor "0" this returns null. CertParserImpl's
            // constructor calls back into this locator for getCryptoDevice and getCertStore.
            if (switchOn.equals(secureSwitch))
            {
                // Because this constructor calls getCryptoDevice, which reads the same
                // secureSwitch, the parser and the device it holds come from the same switch
                // setting.
                certParser = new CertParserImpl();
            } else if (switchOff.equals(secureSwitch))
            {
                certParser = new CertParserAltImpl();
            }
        }
        return certParser;
    }

    @Override
    public CertStore getCertStore()
    {
        if (certStore == null)
        {
            // Built without a Context and never rebound.
            certStore = new CertStoreImpl();
        }
        return certStore;
    }

    @Override
    public P7SignApi getP7SignApi()
    {
        if (p7SignApi == null)
        {
            String secureSwitch = AppConfig.secureSwitch;
            // Like the other secureSwitch getters, a value other than "1" or "0" leaves p7SignApi
            // null, so null is returned and creation is retried on the next call.
            if (switchOn.equals(secureSwitch))
            {
                p7SignApi = new P7SignApiImpl();
            } else if (switchOff.equals(secureSwitch))
            {
                p7SignApi = new P7SignApiLegacyImpl();
            }
        }
        return p7SignApi;
    }

    @Override
    public CryptoDevice getCryptoDevice()
    {
        if (cryptoDevice == null)
        {
            String secureSwitch = AppConfig.secureSwitch;
            // Value "1" gives CryptoDeviceImpl and "0" gives CryptoDeviceLegacyImpl; anything else
            // returns null.
            if (switchOn.equals(secureSwitch))
            {
                cryptoDevice = new CryptoDeviceImpl();
            } else if (switchOff.equals(secureSwitch))
            {
                cryptoDevice = new CryptoDeviceLegacyImpl();
            }
        }
        return cryptoDevice;
    }

    @Override
    public PinDialogService getPinDialogService()
    {
        if (pinDialogService == null)
        {
            String viewSwitch = AppConfig.viewSwitch;
            // Uses literal "1" and "0" instead of switchOn/switchOff, with the same values;
            // viewSwitch decides which PIN dialog implementation is built.
            if ("1".equals(viewSwitch))
            {
                pinDialogService = new PinDialogServiceImpl();
            } else if ("0".equals(viewSwitch))
            {
                pinDialogService = new PinDialogServiceLegacyImpl();
            }
        }
        return pinDialogService;
    }

    @Override
    public DataApiEx getDataApi()
    {
        if (dataApi == null)
        {
            // Built without a Context; the same DataApiExImpl is returned for the process
            // lifetime.
            dataApi = new DataApiExImpl();
        }
        return dataApi;
    }

    @Override
    public DeviceInfoUtil getDeviceInfoUtil()
    {
        if (deviceInfoUtil == null)
        {
            // Also reached from CertParserImpl's constructor, so the parser's logger gets whatever
            // Context init stored before that point.
            deviceInfoUtil = new DeviceInfoUtil(appContext);
        }
        else
        {
            deviceInfoUtil.setContext(appContext);
        }
        return deviceInfoUtil;
    }

}
