/*
 * Changes each outgoing request before it proceeds. Secure clients get an Authorization header,
 * except for login and refresh-token URLs. Security type 2 adds a clientid header, except for
 * start-params URLs. When encryption is enabled and the body is a form, each "params" field is
 * encrypted and every other field is copied in its encoded form.
 */
package com.quaralia.core.net.client

import android.text.TextUtils
import com.quaralia.core.config.AppConfig
import com.quaralia.core.util.security.CryptoUtils
import com.quaralia.core.util.security.SecurityParam
import java.util.Locale

/**
 * Description: 身份验证
 */

internal class AuthInterceptor(private val secure : Boolean, private val securityParam : SecurityParam?) : okhttp3.Interceptor
{

	override fun intercept(chain : okhttp3.Interceptor.Chain) : okhttp3.Response
	{
		val request = chain.request()
		val requestBuilder : okhttp3.Request.Builder

		requestBuilder = request.newBuilder()
		// URL checks are case-insensitive substring matches on the whole URL, query string
		// included.
		if (secure && !request.url().toString().lowercase(Locale.ROOT).contains("applogin") && !request.url().toString().lowercase(Locale.ROOT).contains("refreshtoken"))
		{
			requestBuilder.addHeader("Authorization", com.quaralia.core.net.AuthTokenHelper.getAuthorization())
		}

		if (securityParam != null && securityParam.securityType == 2)
		{
			// True only when the URL contains "appstartparams" and does not contain "applogin".
			val isAppParamApi = request.url()
					.toString()
					.lowercase(Locale.ROOT)
					.contains("appstartparams") && !request.url().toString().lowercase(Locale.ROOT).contains("applogin")
			/**
			 * 是普通的接口请求, 先添加clientid
			 */
			if (!isAppParamApi)
			{
				requestBuilder.addHeader("clientid", AppConfig.getConfigValue("oauth-client-id"))
			}
		}

		/************  加密 **************/
		if (securityParam != null && securityParam.isSecurityEnable && request.body() is okhttp3.FormBody)
		{
			val formBodyBuilder : okhttp3.FormBody.Builder
			val formBody : okhttp3.FormBody

			formBody = request.body() as okhttp3.FormBody
			formBodyBuilder = okhttp3.FormBody.Builder()
			val size = formBody.size()
			for (i in 0 until size)
			{
				// Matches the exact name "params", so each field with that name is encrypted
				// separately, duplicates included.
				if (TextUtils.equals(formBody.name(i), "params"))
				{

					// Parameter-fetching endpoints pass the extra argument 1 to encrypt; all other
					// URLs use the default call.
					if (request.url().toString().lowercase(Locale.ROOT).contains("getappparams") || request.url()
									.toString()
									.lowercase(Locale.ROOT)
									.contains("appstartparams"))
					{
						//获取params的接口, 特殊处理
						formBodyBuilder.add("params", CryptoUtils.encrypt(formBody.value(i), securityParam, 1))
					}
					else
					{
						//针对 params 加密处理
						formBodyBuilder.add("params", CryptoUtils.encrypt(formBody.value(i), securityParam))
					}
				}
				else
				{
					/**
					 * 添加到表单中
					 */
					formBodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
				}
			}


			/**
			 * 组装request
			 */
			requestBuilder.method(request.method(), formBodyBuilder.build())
		}
		// Sends the rebuilt request, with new headers and any re-encoded body, in place of the
		// original one.
		val response = chain.proceed(requestBuilder.build())
		return response
	}
}
