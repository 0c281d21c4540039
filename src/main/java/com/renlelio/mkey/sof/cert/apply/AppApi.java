/*
 * Wraps the SignProcessor signing calls so that a successful local signature is confirmed with a
 * server before the caller sees it. Each sync and async variant takes the same path. The parent
 * signs, and a result that is not SAR_OK passes through untouched. An OK result is only logged
 * when the network is unavailable, and when online it is replaced by what thresholdSignResult
 * returns. That helper reads the business and application numbers for appId from CertStore, runs
 * ServerApi.querySync on a worker thread and waits for it. The verify methods only delegate to the
 * parent.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.constant.ActionType;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.api.ServiceLocator;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.NetRequestUtils;
import com.renlelio.mkey.sof.utils.log.OperationLog;

public class AppApi extends SignProcessor {
	/**
	 * Provides querySync, the server confirmation step called from thresholdSignResult.
	 */
	private ServerApi serverApi;
	/**
	 * Read on each thresholdSignResult call to get the AppInfo for the current appId.
	 */
	private CertStore certStore;

	public AppApi(Context context) {
		super(context);
		// Both services come from the shared locator singleton, fetched after super(context) has
		// run.
		ServiceLocator locator = ServiceLocatorImpl.getInstance();
		serverApi = locator.getServerApi();
		certStore = locator.getCertStore();
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void signPlain(String plainData, final SignDataCallBack callBack) {
		super.signPlain(plainData, new SignDataCallBack() {
			@Override
			public void signDataCallBack(SignResultVo signResultVo) {
				// Only an OK signature goes on to logging or server confirmation; any other code
				// is forwarded as it came from the parent.
				if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
					int resultCode = signResultVo.getResultCode();
					final String resultDesc = signResultVo.getResultDesc();
					// Offline, the local signature is kept and logged with status 1 and the code
					// written in hexadecimal, so a code of 26 would be written as "1a".
					if (!NetRequestUtils.isNetworkAvailable(context)) {
						OperationLog.record(appId, containerName,
								userName,
								operationType, 1,
								Integer.toString(resultCode, 16), resultDesc);
					} else {
						String signData = signResultVo.getSignData();
						String cert = signResultVo.getCert();
						DebugLog.print("-------签名结果------------>>", "签名值");
						// Online, the local result is swapped for the server outcome;
						// thresholdSignResult joins its worker thread, so the thread delivering
						// this callback waits for the server reply.
						signResultVo = thresholdSignResult(cert, signData);
					}
				}

				// Reached on every path, so the caller's callback fires exactly once per parent
				// callback.
				callBack.signDataCallBack(signResultVo);
			}
		});
	}

	@Override
	public void signPlainCached(final String plainData,
			final SignDataCallBack callBack) {
		super.signPlainCached(plainData, new SignDataCallBack() {
			@Override
			public void signDataCallBack(SignResultVo signResultVo) {
				if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
					int resultCode = signResultVo.getResultCode();
					final String resultDesc = signResultVo.getResultDesc();
					if (!NetRequestUtils.isNetworkAvailable(context)) {
						// Offline, the cached variants clear the PIN cache here when cachedPinTag
						// asks for it; online, thresholdSignResult does the same only after the
						// server accepts the signature.
						if (cachedPinTag.equals(ActionType.CLEAR_PIN_CACHE)) {
							clearCache();
						}
						OperationLog.record(appId, containerName,
								userName,
								operationType, 1,
								Integer.toString(resultCode, 16), resultDesc);
					} else {
						String signData = signResultVo.getSignData();
						String cert = signResultVo.getCert();
						signResultVo = thresholdSignResult(cert, signData);
					}
				}

				callBack.signDataCallBack(signResultVo);
			}
		});
	}

	/**
	 * Same steps as signPlain but on the caller's thread; when online the call does not return
	 * until the server query has finished.
	 */
	@Override
	public SignResultVo signPlainSync(String plainData, String userPin) {
		SignResultVo signResultVo = super.signPlainSync(plainData, userPin);
		if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			if (!NetRequestUtils.isNetworkAvailable(context)) {
				int resultCode = signResultVo.getResultCode();
				final String resultDesc = signResultVo.getResultDesc();
				OperationLog.record(appId, containerName,
						userName,
						operationType, 1, Integer.toString(resultCode, 16),
						resultDesc);
			} else {
				String signData = signResultVo.getSignData();
				String cert = signResultVo.getCert();
				signResultVo = thresholdSignResult(cert, signData);
			}
		}

		return signResultVo;
	}

	/**
	 * Byte-array counterpart of signPlainSync; only the parent call differs, the confirm-and-log
	 * steps are identical.
	 */
	@Override
	public SignResultVo signPlainSyncBytes(byte[] plainData, String userPin) {
		SignResultVo signResultVo = super.signPlainSyncBytes(plainData, userPin);
		if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			if (!NetRequestUtils.isNetworkAvailable(context)) {
				int resultCode = signResultVo.getResultCode();
				final String resultDesc = signResultVo.getResultDesc();
				OperationLog.record(appId, containerName,
						userName,
						operationType, 1, Integer.toString(resultCode, 16),
						resultDesc);
			} else {
				String signData = signResultVo.getSignData();
				String cert = signResultVo.getCert();
				signResultVo = thresholdSignResult(cert, signData);
			}
		}

		return signResultVo;
	}

	@Override
	public void signHashed(String hashValue, final SignDataCallBack callBack) {
		super.signHashed(hashValue, new SignDataCallBack() {
			@Override
			public void signDataCallBack(SignResultVo signResultVo) {
				if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
					int resultCode = signResultVo.getResultCode();
					final String resultDesc = signResultVo.getResultDesc();
					if (!NetRequestUtils.isNetworkAvailable(context)) {
						OperationLog.record(appId, containerName,
								userName,
								operationType, 1,
								Integer.toString(resultCode, 16), resultDesc);
					} else {
						String signData = signResultVo.getSignData();
						String cert = signResultVo.getCert();
						signResultVo = thresholdSignResult(cert, signData);
					}
				}
				callBack.signDataCallBack(signResultVo);
			}
		});
	}

	/**
	 * Like signPlainCached but for an already hashed value; the PIN cache rule is the same.
	 */
	@Override
	public void signHashedCached(final String hashedData,
			final SignDataCallBack callBack) {
		super.signHashedCached(hashedData, new SignDataCallBack() {
			@Override
			public void signDataCallBack(SignResultVo signResultVo) {
				if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
					int resultCode = signResultVo.getResultCode();
					final String resultDesc = signResultVo.getResultDesc();
					if (!NetRequestUtils.isNetworkAvailable(context)) {
						if (cachedPinTag.equals(ActionType.CLEAR_PIN_CACHE)) {
							clearCache();
						}
						OperationLog.record(appId, containerName,
								userName,
								operationType, 1,
								Integer.toString(resultCode, 16), resultDesc);
					} else {
						String signData = signResultVo.getSignData();
						String cert = signResultVo.getCert();
						signResultVo = thresholdSignResult(cert, signData);
					}
				}

				callBack.signDataCallBack(signResultVo);
			}
		});
	}

	/**
	 * plainData is handed to super.signHashedSync, so it is signed as hashed input; the
	 * confirm-and-log steps match signPlainSync.
	 */
	@Override
	public SignResultVo signHashedSync(String plainData, String userPin) {
		SignResultVo signResultVo = super.signHashedSync(plainData, userPin);
		if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			if (!NetRequestUtils.isNetworkAvailable(context)) {
				int resultCode = signResultVo.getResultCode();
				final String resultDesc = signResultVo.getResultDesc();
				OperationLog.record(appId, containerName,
						userName,
						operationType, 1, Integer.toString(resultCode, 16),
						resultDesc);
			} else {
				String signData = signResultVo.getSignData();
				String cert = signResultVo.getCert();
				signResultVo = thresholdSignResult(cert, signData);
			}
		}

		return signResultVo;
	}

	@Override
	public SignResultVo signRawSync(String plainData, String userPin) {
		SignResultVo signResultVo = super.signRawSync(plainData, userPin);
		if (signResultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
			if (!NetRequestUtils.isNetworkAvailable(context)) {
				int resultCode = signResultVo.getResultCode();
				final String resultDesc = signResultVo.getResultDesc();
				OperationLog.record(appId, containerName,
						userName,
						operationType, 1, Integer.toString(resultCode, 16),
						resultDesc);
			} else {
				String signData = signResultVo.getSignData();
				String cert = signResultVo.getCert();
				signResultVo = thresholdSignResult(cert, signData);
			}

		}

		return signResultVo;
	}

	@Override
	public void signRaw(String oriData, final SignDataCallBack callBack) {
		super.signRaw(oriData, new SignDataCallBack() {
			@Override
			public void signDataCallBack(SignResultVo result) {
				if (result.getResultCode() == ResultCode.SAR_OK.getCode()) {
					int resultCode = result.getResultCode();
					final String resultDesc = result.getResultDesc();
					if (!NetRequestUtils.isNetworkAvailable(context)) {
						OperationLog.record(appId, containerName,
								userName,
								operationType, 1,
								Integer.toString(resultCode, 16), resultDesc);
					} else {
						String signData = result.getSignData();
						String cert = result.getCert();
						result = thresholdSignResult(cert, signData);
					}
				}

				callBack.signDataCallBack(result);
			}
		});
	}

	@Override
	public void signRawCached(final String oriData,
			final SignDataCallBack callBack) {
		// This delegates to signRawCached, so the raw data is signed through the raw cached
		// path.
		super.signRawCached(oriData, new SignDataCallBack() {
			@Override
			public void signDataCallBack(SignResultVo result) {
				if (result.getResultCode() == ResultCode.SAR_OK.getCode()) {
					int resultCode = result.getResultCode();
					final String resultDesc = result.getResultDesc();
					if (!NetRequestUtils.isNetworkAvailable(context)) {
						// As in the other cached variants, the cache is cleared before the offline
						// log entry is written.
						if (cachedPinTag.equals(ActionType.CLEAR_PIN_CACHE)) {
							clearCache();
						}
						OperationLog.record(appId, containerName,
								userName,
								operationType, 1,
								Integer.toString(resultCode, 16), resultDesc);

					} else {
						String signData = result.getSignData();
						String cert = result.getCert();
						result = thresholdSignResult(cert, signData);
					}
				}

				callBack.signDataCallBack(result);
			}
		});
	}

	/**
	 * Confirms the signature with the server on a worker thread and waits for
	 * its outcome.
	 */
	private SignResultVo thresholdSignResult(String cert, String signData) {
		// Shared with the worker thread: it is filled in there and read here only after join,
		// which makes the worker's writes visible to this thread.
		final SignResultVo result = new SignResultVo();

		// AppInfo is fetched by appId on each call; its business and application numbers are sent
		// along with the signature for the server check.
		final AppInfo appInfo = certStore.getAppInfo(appId);
		final String businessNo = appInfo.getBusinessNo();
		DebugLog.print("--------busiNo--------->>", "结果" + businessNo);
		final String applicationNo = appInfo.getApplicationNo();
		DebugLog.print("--------applicationNo--------->>", "结果" + applicationNo);
		DebugLog.print("---appInfo---->>", appInfo + "....");
		Thread netSignOnSrvThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends businessNo, applicationNo, containerName, the signature and userName; the
				// response code is then compared as a string with NET_SUCCESS.
				NetResultVo netResultVo = serverApi.querySync(businessNo,
						applicationNo, containerName, signData, userName);
				if (netResultVo.getResultCode().equals(
						ResultConverter.NET_SUCCESS.getCode())) {
					result.setResultCode(ResultCode.SAR_OK.getCode());
					result.setResultDesc(ResultCode.SAR_OK.getDesc());
					// On success the local signature and certificate are copied back unchanged, so
					// the caller receives the same values it would get offline.
					result.setSignData(signData);
					result.setCert(cert);
					// The PIN cache is cleared only after the server accepts, so a rejected
					// signature leaves the cached PIN in place.
					if (cachedPinTag.equals(ActionType.CLEAR_PIN_CACHE)) {
						clearCache();
					}
					OperationLog.record(appId, containerName,
							userName,
							operationType, 1, "" + ResultCode.SAR_OK.getCode(),
							ResultCode.SAR_OK.getDesc());
					DebugLog.print("---netResultVo.getResultCode()---->>",
							netResultVo.getResultCode() + "....");
				} else {
					result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED
							.getCode());
					result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED
							.getDesc());
					// On rejection the sign data is nulled and no cert is set, so callers get only
					// the failure code and description.
					result.setSignData(null);
					OperationLog
							.record(appId, containerName,
									userName,
									operationType,
									2,
									""
											+ ResultCode.SAR_SIGNATURE_FAILED
													.getCode(),
									ResultCode.SAR_SIGNATURE_FAILED.getDesc());
				}
			}
		});
		netSignOnSrvThread.start();
		try {
			DebugLog.print("---门限签名---->>>", "---门限生成部分签名值线程---->>等待");
			// join blocks until the worker ends; if the wait is interrupted, the catch below marks
			// the result failed and logs status 2.
			netSignOnSrvThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			result.setResultCode(ResultCode.SAR_SIGNATURE_FAILED.getCode());
			result.setResultDesc(ResultCode.SAR_SIGNATURE_FAILED.getDesc());
			OperationLog.record(appId, containerName,
					userName, operationType,
					2, "" + ResultCode.SAR_SIGNATURE_FAILED.getCode(),
					ResultCode.SAR_SIGNATURE_FAILED.getDesc());
			return result;
		}

		return result;
	}

	/**
	 * The verification methods add no server step and return the parent's answer unchanged.
	 */
	@Override
	public boolean verifyRawSignature(String signatureData, String inputData, String cert) {
		return super.verifyRawSignature(signatureData, inputData, cert);
	}

	@Override
	public boolean verifyP7(String p7SignedData) {
		return super.verifyP7(p7SignedData);
	}

	@Override
	public boolean verifyP7WithData(String p7SignedData, String inputData) {
		return super.verifyP7WithData(p7SignedData, inputData);
	}
}
