/*
 * Opens a menu module from its ModuleLoadBean by trying, in order, a built-in native action keyed
 * by menukey, an EJS web page from h5Enter, and a native Activity named by androidEnter; the first
 * that handles it ends the chain. Module params become query parameters for web pages and string
 * extras for activities. Web pages open through the plugin manager, and a page whose isbzt param
 * is "1" is wrapped in a platform token URL that needs the stored mobile phone.
 */
package com.quaralia.zb.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.bean.ModuleLoadBean;
import com.quaralia.zb.bean.ParamBean;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenModuleUtil {
	/**
	 * Only this menukey is handled natively, by launching the scanner.
	 */
	private final String MenuKey_NativeScan = "scan";
	private PageControl pageControl;

	public OpenModuleUtil(PageControl pageControl) {
		this.pageControl = pageControl;
	}

	public void open(ModuleLoadBean moduleLoadBean) {
		if (moduleLoadBean == null) {
			return;
		}
		if (goNativeModule(moduleLoadBean.menukey)) {
			return;
		}

		if (goIfEjsPage(pageControl.getContext(), moduleLoadBean)) {
			return;
		}

		Intent intent = getNativeIntent(pageControl.getContext(), moduleLoadBean);
		if (intent != null) {
			pageControl.getContext().startActivity(intent);
		}
	}

	/**
	 * 如果是ejs页面的话，打开ejs页面
	 * 
	 * @param moduleBean
	 */
	private boolean goIfEjsPage(Context context, ModuleLoadBean moduleBean) {
		if (TextUtils.isEmpty(moduleBean.h5Enter)) {
			return false;
		}
		String pageurl;
		String isbzt = getParamValue(moduleBean, "isbzt");
		if ("1".equals(isbzt)) {
			String phone = AppConfig.getConfigValue("ejs_mobilephone");
			// With isbzt "1" but no stored phone, the dialog is shown and false is returned, so
			// open() goes on to try the native Activity path.
			if (TextUtils.isEmpty(phone)) {
				RationaleDialog.show(context, "请先电脑登录，在个人信息中完善您的“移动电话”");
				return false;
			}
			String bztBaseUrl = com.quaralia.core.util.common.AppConfig.getInstance().getPlatformUrl();
			// The full target URL, params included, is percent-encoded as a single uri value so
			// that its own ? and & do not split the outer query.
			pageurl = bztBaseUrl + "getbztToken?phone=" + phone + "&uri=" + Uri.encode(addQueryParameter(moduleBean.h5Enter, moduleBean.params));
		} else {
			pageurl = addQueryParameter(moduleBean.h5Enter, moduleBean.params);
		}

		Map<String, String> param = new HashMap<>();
		param.put("pageurl", pageurl);
		PluginManager.getInstance().invoke(context, "ejs.provider.openNewPage", param, new ResponseCallback2<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
			}

			@Override
			public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject response) {
				pageControl.toast(errorDesc);
			}
		});
		// true is returned as soon as the plugin is invoked, whatever it reports later; a failure
		// only shows a toast.
		return true;
	}

	/**
	 * Returns the value of the first param whose name matches, or "" when none does.
	 */
	private String getParamValue(ModuleLoadBean moduleBean, String key) {
		if (moduleBean.params.size() == 0) {
			return "";
		} else {
			for (int i = 0; i < moduleBean.params.size(); i++) {
				if (key.equals(moduleBean.params.get(i).name)) {
					return moduleBean.params.get(i).value;
				}
			}
			return "";
		}
	}

	/**
	 * 根据androidEnter生成对应native页面的Intent
	 * 
	 * @param moduleBean
	 */
	public Intent getNativeIntent(Context context, ModuleLoadBean moduleBean) {
		if (moduleBean == null) {
			return null;
		}
		Intent intent = null;
		// A class name that does not resolve is logged and yields null, and open() then does
		// nothing.
		if (!TextUtils.isEmpty(moduleBean.androidEnter)) {
			try {
				intent = getNativeIntent(context, Class.forName(moduleBean.androidEnter), moduleBean.params);
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return intent;
	}

	/**
	 * 生成native页面的Intent，并传参
	 * 
	 * @param clazz
	 * @param params
	 */
	public Intent getNativeIntent(Context context, Class clazz, List<ParamBean> params) {
		Intent intent = null;
		if (clazz != null) {
			intent = new Intent(context, clazz);
			if (params != null) {
				for (ParamBean paramBean : params) {
					// Each param goes in as a string extra; when a name repeats, the last value
					// wins.
					intent.putExtra(paramBean.name, paramBean.value);
				}
			}
		}
		return intent;
	}

	/**
	 * Appends each param as &name=value, as given, and turns the first & into ? when the base has
	 * no ?. For example "a.html" with x=1 and y=2 gives "a.html?x=1&y=2", and "a.html?z=0" gives
	 * "a.html?z=0&x=1&y=2".
	 */
	private String addQueryParameter(String moduleLoadBean, List<ParamBean> params) {
		if (!TextUtils.isEmpty(moduleLoadBean)) {
			String pageurl = moduleLoadBean;
			if (params != null) {
				String paramurl = "";
				for (ParamBean paramBean : params) {
					paramurl += "&" + paramBean.name + "=" + paramBean.value;
				}
				if (!moduleLoadBean.contains("?")) {
					paramurl = paramurl.replaceFirst("&", "?");
				}
				pageurl += paramurl;
			}
			return pageurl;
		}
		return moduleLoadBean;
	}

	private boolean goNativeModule(String menukey) {
		if (TextUtils.equals(menukey, MenuKey_NativeScan)) {
			scan();
			return true;
		}
		return false;
	}

	/**
	 * 二维码扫描
	 */
	private void scan() {
		// Launches from the fragment when there is one, otherwise from the activity; with neither,
		// nothing happens.
		if (pageControl.getFragment() != null) {
			ScanCaptureActivity.go(pageControl.getFragment());
		}
		else {
			if (pageControl.getActivity() != null) {
				ScanCaptureActivity.go(pageControl.getActivity());
			}
		}
	}

}
