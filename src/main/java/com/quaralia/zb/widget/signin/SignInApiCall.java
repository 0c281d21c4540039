/*
 * Builds Retrofit calls for the sign-in endpoints. Each method creates the API against a base URL,
 * wraps its arguments in a JSON object and returns the call unexecuted, or null when createApi
 * yields null. Callers must run the call and handle the null case.
 */
package com.quaralia.zb.widget.signin;

import android.text.TextUtils;

import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class SignInApiCall {

	private static String getDefalutBaseUrl(String customUrl) {
		// An empty or null customUrl falls back to the platform URL. A missing trailing slash is
		// added, as Retrofit base URLs need, so "host/api" becomes "host/api/".
		String baseUrl = TextUtils.isEmpty(customUrl) ? AppConfig.getInstance().getPlatformUrl() : customUrl;
		return (baseUrl != null && !baseUrl.endsWith("/")) ? baseUrl + "/" : baseUrl;
	}

	/**
	 * 考勤获取系统时间
	 */
	public static Call<ResponseBody> getDateTime(String baseUrl) {
		ISignInApi signInApi = AuthTokenHelper.createApi(getDefalutBaseUrl(baseUrl), ISignInApi.class);
		if (signInApi == null) {
			return null;
		}
		JsonObject paramsObject = new JsonObject();
		return signInApi.getDateTime(paramsObject.toString());
	}

	/**
	 * 根据日期获取考勤记录
	 */
	public static Call<ResponseBody> getSignInList(String baseUrl, String date) {
		ISignInApi signInApi = AuthTokenHelper.createApi(getDefalutBaseUrl(baseUrl), ISignInApi.class);
		if (signInApi == null) {
			return null;
		}
		JsonObject paramsObject = new JsonObject();
		paramsObject.addProperty("dt", date);
		return signInApi.getSignInList(paramsObject.toString());
	}

	/**
	 * 提交考勤信息
	 */
	public static Call<ResponseBody> submitSignIn(String baseUrl, String attendInfo) {
		ISignInApi signInApi = AuthTokenHelper.createApi(getDefalutBaseUrl(baseUrl), ISignInApi.class);
		if (signInApi == null) {
			return null;
		}
		JsonObject paramsObject = new JsonObject();
		// attendInfo is the already encrypted, Base64 payload.
		paramsObject.addProperty("attendinfo", attendInfo);
		return signInApi.submitSignIn(paramsObject.toString());
	}
}
