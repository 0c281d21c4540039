/*
 * Builds Retrofit service proxies and caches the objects behind them: one OkHttp client per secure
 * flag and security type, and one Retrofit per base URL and client. createService and
 * createSecureService turn the security parameter into a client key, building that client on first
 * use. getService then checks the key, gets or builds the Retrofit through buildRetrofit, and asks
 * it for the proxy. Errors inside getService are printed and give null instead of being thrown.
 */
package com.quaralia.core.net.client

import android.text.TextUtils
import com.quaralia.core.rxjava.adapter.RxCallAdapterFactory
import com.quaralia.core.util.common.AppConfig
import com.quaralia.core.util.security.SecurityParam
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import java.util.HashMap

class ApiServiceFactory : ServiceFactory
{

	// Keyed by the secure flag and security type joined with an underscore, for example "true_2"
	// for a secure client of type 2.
	private val clients = HashMap <String, okhttp3.OkHttpClient> ()

	private val retrofits = HashMap <String, Retrofit> ()

	override fun <T : Any?> createService(baseUrl : String, apiClazz : Class <*>) : T?
	{
		val appConfig = AppConfig.getInstance()
		return createService(baseUrl, apiClazz, appConfig.getSecurityParam())
	}

	fun <T : Any?> createService(baseUrl : String, apiClazz : Class <*>, securityParam : SecurityParam?) : T?
	{
		// A null securityParam throws here, outside getService's try block, so the caller sees
		// that exception.
		return getService(baseUrl, apiClazz, plainClientKey(securityParam!!))
	}

	override fun <T> createSecureService(baseUrl : String, apiClazz : Class <*>) : T?
	{
		val appConfig = AppConfig.getInstance()
		return createSecureService(baseUrl, apiClazz, appConfig.getSecurityParam())
	}

	override fun <T> createSecureService(baseUrl : String, apiClazz : Class <*>, securityParam : SecurityParam?) : T?
	{
		return getService(baseUrl, apiClazz, secureClientKey(securityParam!!))
	}

	fun <T : Any?> getService(baseurl : String?, apiClazz : Class <*>, okHttpClientKey : String?) : T?
	{
		var result : Any? = null
		try
		{
			if (TextUtils.isEmpty(baseurl) || TextUtils.isEmpty(okHttpClientKey))
			{
				return null
			}
			// The key normally comes from clientKey, which fills this map first, so a miss means a
			// key that was passed in directly.
			if (clients.get(okHttpClientKey!!) == null)
			{
				return null
			}
			val retrofitKey = buildRetrofit(baseurl!!, okHttpClientKey)

			val retrofit = retrofits.get(retrofitKey)

			if (null == retrofit)
			{
				throw Exception("instance of retrofit is Uninstantiated (null)")
			}
			else
			{
				result = retrofit.create(apiClazz)
			}
		}
		catch(e : Exception)
		{
			e.printStackTrace()
		}

		// Unchecked cast; the result is null after an empty argument, an unknown client key or any
		// caught exception.
		return result as T?
	}

	/**
	 * 构建服务api实例
	 */
	fun buildRetrofit(baseurl : String, okHttpClientKey : String) : String
	{
		// Different base URLs that share a client get separate Retrofit instances but reuse the
		// same OkHttp client.
		val retrofitKey = baseurl + "_" + okHttpClientKey
		if (retrofits.get(retrofitKey) == null)
		{
			val retrofit : Retrofit
			synchronized(retrofits)
			{
				// This second check inside the lock stops two threads that both missed the first
				// check from building and storing two instances.
				if (retrofits.get(retrofitKey) == null)
				{
					retrofit = Retrofit.Builder().baseUrl(baseurl).client(clients.get(okHttpClientKey))
							.addCallAdapterFactory(RxCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
							.build()
					retrofits.put(retrofitKey, retrofit)
				}
			}
		}
		return retrofitKey
	}

	private fun plainClientKey(securityParam : SecurityParam) : String
	{
		return clientKey(securityParam, false)
	}

	private fun secureClientKey(securityParam : SecurityParam) : String
	{
		return clientKey(securityParam, true)
	}

	private fun clientKey(securityParam : SecurityParam, secure : Boolean) : String
	{
		val key = secure.toString() + "_" + securityParam.securityType
		if (clients.get(key) == null)
		{
			val client : okhttp3.OkHttpClient
			synchronized(clients)
			{
				if (clients.get(key) == null)
				{
					client = OkHttpClientFactory.provider.newClientBuilder(securityParam, secure).build()
					clients.put(key, client)
				}
			}
		}
		return key
	}
}
