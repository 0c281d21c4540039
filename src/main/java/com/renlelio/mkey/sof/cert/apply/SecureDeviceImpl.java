/*
 * Builds on PinHasher to add a server-backed initialization, while each factory, status and name
 * method returns what the parent returns. When the network is unavailable, initialize defers to
 * the parent's offline version. Online, it records appId and userName, checks the local
 * application state, then chains two asynchronous server calls: requestAsync, then queryAsync for
 * the key and application states, which handleState combines with the local state. A SAR_OK
 * outcome starts the log upload service before the caller's callback runs. Every failure path maps
 * the server response to a ResultVo, defaulting to SAR_NOT_INITIALIZE.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.content.Intent;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.operation.impl.CertOperation;
import com.renlelio.mkey.sof.operation.impl.KeyOperation;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.operation.OperationApi;
import com.renlelio.mkey.sof.operation.impl.PinOperation;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.operation.impl.SignOperation;
import com.renlelio.mkey.sof.operation.impl.TokenOperation;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.NetRequestUtils;
import com.renlelio.mkey.sof.utils.log.LogTimeUploadService;

public class SecureDeviceImpl extends PinHasher {

	/**
	 * Used only by initialize, for the two chained online queries.
	 */
	private ServerApi serverApi;

	public SecureDeviceImpl(Context context) {
		super(context);
		// Fetched from the locator singleton after the parent constructor has run.
		serverApi = ServiceLocatorImpl.getInstance().getServerApi();
	}

	@Override
	public void finalize() {
		super.finalize();
	}

	/**
	 * This and the following factory overrides return the parent's object unchanged, so their
	 * behaviour lives in PinHasher.
	 */
	@Override
	public OperationApi createOperation(String appId, String containerName,
			String userName) {
		return super.createOperation(appId, containerName, userName);
	}

	@Override
	public OperationApi createSignOperation(String appId,
			String containerName, String userName) {
		return super.createSignOperation(appId, containerName, userName);
	}

	@Override
	public PinOperation createPinOperation(String appId,
			String containerName, String userName) {
		return super.createPinOperation(appId, containerName, userName);
	}

	@Override
	public CertOperWithoutPin createCertOperWithoutPin(String appId,
			String containerName, String pinValue, int certNo, boolean certUsage) {
		return super.createCertOperWithoutPin(appId, containerName, pinValue,
				certNo, certUsage);
	}

	@Override
	public CertOperWithoutPin createCertOperWithoutPinAlt(String appId,
			String containerName, String userName, int certNo, boolean certUsage) {
		return super.createCertOperWithoutPinAlt(appId, containerName, userName,
				certNo, certUsage);
	}

	@Override
	public CertOperWithPin createCertOperWithPin(String certApplyNo,
			String userCN, String algorithm, int algKeyLen, boolean isDouble) {
		return super.createCertOperWithPin(certApplyNo, userCN, algorithm,
				algKeyLen, isDouble);
	}

	@Override
	public ResultVo checkStatus() {
		return super.checkStatus();
	}

	@Override
	public CertOperation createCertOperation(String appId,
			String containerName, String userName) {
		return super.createCertOperation(appId, containerName, userName);
	}

	@Override
	public CertOperation createCertOperationAlt(String userName,
			String containerName, String keyContainerPin) {
		return super.createCertOperationAlt(userName, containerName,
				keyContainerPin);
	}

	@Override
	public KeyOperation createCertOperationAlt2(String appId,
			String containerName, String userName) {
		return super.createCertOperationAlt2(appId, containerName, userName);
	}

	@Override
	public SignatureWithoutPin signWithoutPin(String appId,
			String containerName, String pinValue, String userName) {
		return super.signWithoutPin(appId, containerName, pinValue, userName);
	}

	@Override
	public SignatureWithoutPin signWithoutPinAlt(String appId,
			String containerName, String pinValue, String userName) {
		return super.signWithoutPinAlt(appId, containerName, pinValue, userName);
	}

	@Override
	public SignatureWithPin signWithPin(String certApplyNo, String userCN,
			String algorithm, String hashAlg) {
		return super.signWithPin(certApplyNo, userCN, algorithm, hashAlg);
	}

	@Override
	public SignOperation createSignatureOperation(String appId,
			String containerName, String pinValue, String userName) {
		return super
				.createSignatureOperation(appId, containerName, pinValue, userName);
	}

	@Override
	public SignOperation createSignatureOperationAlt(String appId,
			String containerName, String pinValue, String userName) {
		return super.createSignatureOperationAlt(appId, containerName,
				pinValue, userName);
	}

	@Override
	public TokenOperation createSignatureOperationAlt2(String appId,
			String containerName, String pinValue, String userName) {
		return super.createSignatureOperationAlt2(appId, containerName,
				pinValue, userName);
	}

	@Override
	public String getAppName() {
		return super.getAppName();
	}

	/**
	 * Offline, falls back to the base initialization; online, checks the
	 * application state and queries the server before reporting the result.
	 */
	@Override
	public void initialize(String appId, final String userName,
			final String userPassword, final InitializeCallBack callBack) {
		if (!NetRequestUtils.isNetworkAvailable(context)) {
			super.initialize(appId, userName, userPassword, callBack);
		} else {
			// Set on the instance before any network call, so these fields hold this request's
			// values while the callbacks below run.
			this.userName = userName;
			this.appId = appId;
			// 应用状态检测
			final int state = super.checkAppStatus(appId, userName,
					userPassword, callBack);
			DebugLog.print("----应用状态检测--->>>", "---->>>" + state);
			// A state of -2 ends initialize here, without calling callBack from this method and
			// without any server request.
			if (state == -2) {
				return;
			}
			// 查询应用
			serverApi.requestAsync(userName, appId, userPassword,
					new NetResultCallBack() {
						// Success of the application request leads to queryAsync, which passes the
						// inherited deviceId and applicationNo fields with the user name.
						@Override
						public void getSuccessResult(
								NetResultVo netResultVo) {
							// 查询密钥状态
							serverApi.queryAsync(userName,
									deviceId, applicationNo,
									new NetResultCallBack() {
										@Override
										public void getSuccessResult(
												NetResultVo netResultVo) {
											// Both states arrive as strings and go through
											// Integer.parseInt, which throws NumberFormatException
											// on null or non-numeric text inside this callback.
											int mkeyState = Integer
													.parseInt(netResultVo
															.getMkeyState());
											int applyState = Integer
													.parseInt(netResultVo
															.getApplicationState());
											handleState(mkeyState,
													applyState, state,
													new InitializeCallBack() {
														@Override
														public void initializeCallBack(
																ResultVo resultVo) {
															// The log upload service is started only for a
															// SAR_OK outcome, and before callBack is invoked;
															// the callback receives the handleState result
															// either way.
															if (resultVo
																	.getResultCode() == ResultCode.SAR_OK
																	.getCode()) {
																startLogUpload();
															}
															callBack.initializeCallBack(resultVo);
														}
													});
										}

										@Override
										public void getFailureResult(
												NetResultVo netResultVo) {

											// A NET_APP_TO_BE_EFFECTIVE failure is handled like
											// success: its key and application states go through
											// handleState the same way.
											if (netResultVo
													.getResultCode()
													.equals(ResultConverter.NET_APP_TO_BE_EFFECTIVE
															.getCode())) {
												int mkeyState = Integer
														.parseInt(netResultVo
																.getMkeyState());
												int applyState = Integer
														.parseInt(netResultVo
																.getApplicationState());
												handleState(mkeyState,
														applyState, state,
														new InitializeCallBack() {
															@Override
															public void initializeCallBack(
																	ResultVo resultVo) {
																if (resultVo
																		.getResultCode() == ResultCode.SAR_OK
																		.getCode()) {
																	startLogUpload();
																}
																callBack
																		.initializeCallBack(resultVo);
															}
														});
											} else {
												// Any other failure is mapped by ResultConverter;
												// when that yields null, SAR_NOT_INITIALIZE is
												// reported instead.
												ResultVo resultVo = ResultConverter
														.toResultVo(netResultVo);
												if (resultVo != null) {
													callBack.initializeCallBack(resultVo);
												} else {
													ResultVo resultVoTemp = new ResultVo();
													resultVoTemp
															.setResultCode(ResultCode.SAR_NOT_INITIALIZE
																	.getCode());
													resultVoTemp
															.setResultDesc(ResultCode.SAR_NOT_INITIALIZE
																	.getDesc());
													callBack.initializeCallBack(resultVoTemp);
												}
											}
										}
									});
						}

						@Override
						public void getFailureResult(NetResultVo netResultVo) {
							// Failure of the first request skips the key state query and reports
							// through the same mapping, with the same SAR_NOT_INITIALIZE default.
							ResultVo resultVo = ResultConverter
									.toResultVo(netResultVo);
							if (resultVo != null) {
								callBack.initializeCallBack(resultVo);
							} else {
								ResultVo resultVoTemp = new ResultVo();
								resultVoTemp
										.setResultCode(ResultCode.SAR_NOT_INITIALIZE
												.getCode());
								resultVoTemp
										.setResultDesc(ResultCode.SAR_NOT_INITIALIZE
												.getDesc());
								callBack.initializeCallBack(resultVoTemp);
							}
						}
					});
		}
	}

	/**
	 * Starts LogTimeUploadService with the stored context; calling startService on a service that
	 * is already running delivers another start command rather than creating a second instance.
	 */
	private void startLogUpload() {
		Intent intent = new Intent(context, LogTimeUploadService.class);
		context.startService(intent);
	}

	/**
	 * Returns the parent's readiness unchanged.
	 */
	@Override
	public boolean isReady() {
		return super.isReady();
	}
}
