/*
 * Holds the server endpoint addresses as public string constants, each built by appending an
 * action path to AppConfig.interfaceUrl. The class has no other state or behaviour. These strings
 * are fixed when ApiUrls is initialized, so a later change to interfaceUrl would not alter them.
 * Divider comments group the entries into setup calls, personal certificate calls, unit
 * certificate calls and helper calls.
 */
package com.renlelio.mkey.sof.utils.endpoints;

import com.renlelio.mkey.sof.constant.AppConfig;

public class ApiUrls {

	/**
	 * Every path begins with a slash, so interfaceUrl has to end without one; otherwise each URL
	 * would contain a double slash.
	 */
	public static final String appVerifyUrl = AppConfig.interfaceUrl + "/appVerify.action"; // 安全认证

	public static final String mkeyInitUrl = AppConfig.interfaceUrl + "/mkeyInit.action"; // 移动密钥初始化

	public static final String uploadAppUrl = AppConfig.interfaceUrl + "/uploadApp.action"; // 应用信息上传

	// <---------- 个人 ---------->
	public static final String uploadUserUrl = AppConfig.interfaceUrl + "/uploadUser.action"; // 用户信息上传

	public static final String uploadEntUrl = AppConfig.interfaceUrl + "/uploadEnt.action"; // 单位信息上传

	public static final String applyUserCertUrl = AppConfig.interfaceUrl + "/applyUserCert.action"; // 个人用户申请证书

	public static final String updateCertUrl = AppConfig.interfaceUrl + "/updateCert.action"; // 同步证书

	public static final String extendCertUrl = AppConfig.interfaceUrl + "/extendCert.action"; // 证书延期

	public static final String reissueUserCertUrl = AppConfig.interfaceUrl + "/reissueUserCert.action"; // 证书补办

	public static final String updateCertUserUrl = AppConfig.interfaceUrl + "/updateCertUser.action"; // 证书变更

	// <---------- 单位 ---------->
	public static final String applyEntCertUrl = AppConfig.interfaceUrl + "/applyEntCert.action"; // 单位证书申请

	public static final String reissueEntCertUrl = AppConfig.interfaceUrl + "/reissueEntCert.action"; // 单位证书补发

	public static final String updateCertEntUrl = AppConfig.interfaceUrl + "/updateCertEnt.action"; // 单位证书变更

	/**
	 * The path segment is spelled differently from the field name. Only the string reaches the
	 * server, so renaming the field must leave the string unchanged.
	 */
	public static final String updateCertStatusUrl = AppConfig.interfaceUrl + "/upadteCertStatus.action"; // 更新证书状态

	public static final String reApplyCertCheckUrl = AppConfig.interfaceUrl + "/reApplyCertCheck.action"; // 重新申请证书验证接口

	public static final String getCertDataUrl = AppConfig.interfaceUrl + "/getCertData.action"; // 获取证书数据信息

	// <---------- 辅助接口 ---------->
	public static final String recordUserLogUrl = AppConfig.interfaceUrl + "/recordUserLog.action"; // 用户操作记录

	/**
	 * As with updateCertStatusUrl, the path spelling differs from the field name; keep the string
	 * as it is.
	 */
	public static final String parseDisEnvUrl = AppConfig.interfaceUrl + "/praseDisEnv.action"; // 解析分发因子

	public static final String saveCertUrl = AppConfig.interfaceUrl + "/saveCert.action"; // 证书保存接口

	public static final String getCurrentTimeUrl = AppConfig.interfaceUrl + "/getCurrentTime.action"; // 获取当前时间

	public static final String getPubKeyTypeUrl = AppConfig.interfaceUrl + "/getPubKeyType.action"; // 获取公钥类型

	/**
	 * The path writes "Publickey" with a lower-case k, unlike the field name, and server paths may
	 * be case-sensitive.
	 */
	public static final String genPartPublicKeyUrl = AppConfig.interfaceUrl + "/genPartPublickey.action"; // 生产公钥片

	public static final String genPartSignValueUrl = AppConfig.interfaceUrl + "/genPartSignValue.action"; // 生产签名片

	public static final String partDecryptUrl = AppConfig.interfaceUrl + "/partDecrypt.action"; // 密钥分割业务解密

	public static final String updatePinUrl = AppConfig.interfaceUrl + "/updatePin.action"; // 修改pin

	/**
	 * The path segment is spelled differently from the field name; only the string is sent.
	 */
	public static final String checkWhitelistUrl = AppConfig.interfaceUrl + "/checkWithelist.action"; // 白名单判断

	/**
	 * The path uses upper-case SMS while the field uses camel case. Keep the string's casing,
	 * because the server may match paths case-sensitively.
	 */
	public static final String checkSmsCodeUrl = AppConfig.interfaceUrl + "/checkSMSCode.action"; // 短信验证码判断

	public static final String synchroSignRecordUrl = AppConfig.interfaceUrl + "/synchroSignRecord.action"; // 同步签名记录

	public static final String regainCertInfoUrl = AppConfig.interfaceUrl + "/regainCertInfo.action"; // 重新获取证书信息
}
