package com.quaralia.core.net.client

import com.quaralia.core.util.security.SecurityParam

/**
 * Gives back an OkHttp client builder set up for a security parameter and a secure flag.
 */
interface ClientBuilderFactory
{
	/**
	 * 构建 OkHttpClient builder
	 */
	fun newClientBuilder(securityParam : SecurityParam?, isSecure : Boolean) : okhttp3.OkHttpClient.Builder
}
