/*
 * Extends ConfigApi and, when constructed, takes the ServerApi from the shared service locator;
 * finalize only defers to the parent.
 */
package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.ServerApi;

public class DataApi extends ConfigApi {

	private ServerApi serverApi;

	public DataApi() {
		ServiceLocator serviceLocator = ServiceLocatorImpl.getInstance();
		serverApi = serviceLocator.getServerApi();
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();

	}
}
