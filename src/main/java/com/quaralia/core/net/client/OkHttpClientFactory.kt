/*
 * Holds the builder provider that ApiServiceFactory uses to create its clients. The default sets
 * timeouts, the SSL factory and hostname check, and a small connection pool. It adds a logging
 * interceptor when logging is on, then adds AuthInterceptor. The private setter means only this
 * object can replace the provider.
 */
package com.quaralia.core.net.client

import com.quaralia.core.net.SimpleRequest
import com.quaralia.core.net.SslConfig
import com.quaralia.core.util.security.SecurityParam
import okhttp3.ConnectionPool
import java.util.concurrent.TimeUnit

object OkHttpClientFactory
{

	@JvmStatic
	var provider : ClientBuilderFactory = object : ClientBuilderFactory
	{
		override fun newClientBuilder(securityParam : SecurityParam?, isSecure : Boolean) : okhttp3.OkHttpClient.Builder
		{
			// The pool keeps at most 5 idle connections and evicts each one after 1 second idle.
			val builder = okhttp3.OkHttpClient().newBuilder()
					.connectTimeout(20, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.sslSocketFactory(SslConfig.getSocketFactory(), SslConfig.getTrustManager())
					.hostnameVerifier(SslConfig.getHostnameVerifier())
					.connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))
			if (SimpleRequest.NEED_LOG)
			{
				val loggingInterceptor = com.quaralia.core.net.LoggingInterceptor()
				loggingInterceptor.setLevel(com.quaralia.core.net.LoggingInterceptor.LogLevel.BODY)
				builder.addInterceptor(loggingInterceptor)
			}
			// Added after the logging interceptor, so it comes later in the interceptor chain.
			builder.addInterceptor(AuthInterceptor(isSecure, securityParam))
			return builder
		}
	}
		private set


}
