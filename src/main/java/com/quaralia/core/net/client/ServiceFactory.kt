package com.quaralia.core.net.client

import com.quaralia.core.util.security.SecurityParam

/**
 * 用于创建ApiService Model的工厂类
 */
interface ServiceFactory
{
	/**
	 * 初始化或获取klass的实例对象
	 */
	fun <T> createService(baseUrl : String, apiClazz : Class <*>) : T?

	/**
	 * 初始化或获取klass的实例对象
	 */
	fun <T> createSecureService(baseUrl : String, apiClazz : Class <*>) : T?

	/**
	 * 初始化或获取klass的实例对象
	 */
	fun <T> createSecureService(baseUrl : String, apiClazz : Class <*>, securityParam : SecurityParam?) : T?
}
