/*
 * Holds the session for one container. At construction it fetches the signing, device, PIN,
 * certificate parsing and storage services from the locator singleton. setSessionParams stores the
 * session fields and passes part of them on to the PIN manager.
 */
package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.core.service.api.ContainerApi;
import com.renlelio.mkey.sof.core.biz.pin.IPinManager;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.CertParser;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.CryptoDevice;
import com.renlelio.mkey.sof.cert.device.P7SignApi;

public class SignImpl implements ContainerApi {
	P7SignApi p7SignApi;
	CryptoDevice cryptoDevice;
	IPinManager pinManager;
	CertParser certParser;
	CertStore certStore;
	String userName;
	String containerName;
	String appId;
	Long appHandle;
	Long containerHandle;
	Long pinHandle;
	String pinValue;

	public SignImpl() {
		ServiceLocator serviceLocator = ServiceLocatorImpl.getInstance();
		p7SignApi = serviceLocator.getP7SignApi();
		cryptoDevice = serviceLocator.getCryptoDevice();
		pinManager = serviceLocator.getPinManager();
		certParser = serviceLocator.getCertParser();
		certStore = serviceLocator.getCertStore();
	}

	/**
	 * pinManager receives appHandle, appId, userName, containerName and pinValue; containerHandle
	 * and pinHandle stay only in this object.
	 */
	@Override
	public void setSessionParams(String appId, Long appHandle,
			String containerName, String pinValue, Long containerHandle,
			String userName, Long pinHandle) {
		this.userName = userName;
		this.pinHandle = pinHandle;
		this.containerName = containerName;
		this.appId = appId;
		this.appHandle = appHandle;
		this.pinValue = pinValue;
		this.containerHandle = containerHandle;
		this.pinManager.setSession(appHandle, appId, userName, containerName,
				pinValue);
	}

	@Override
	public void setAppHandle(Long appHandle) {
		this.appHandle = appHandle;
    }

	@Override
	public void finalize() throws Throwable {
	}
}
