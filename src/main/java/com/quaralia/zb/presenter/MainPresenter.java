/*
 * Controls the main page after sign-in. start checks for a forced password change, checks for an
 * app update unless the page was opened from login, and shows the pages MainModel read from the
 * launching Intent. While logged in, checkUser validates the session with an EMP check and then a
 * token check, guarded by isFree so only one runs at a time, and then asks the model to log in to
 * IM. An EMP failure or a 401 on the token ends the session through onLogout; otherwise a
 * type-4098 MessageEvent2 is posted after 500 ms.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.bean.MainPageBean;
import com.quaralia.zb.impl.IMain;
import com.quaralia.zb.model.MainModel;
import com.quaralia.zb.util.UpdateApp;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter implements IMain.IPresenter {

	private PageControl pageControl;
	private IMain.IView mainView;
	private IMain.IModel mainModel;

	/**
	 * isFree is cleared when a check starts and set again when the handler fires or a check fails.
	 * Calls in between skip validation but still trigger the IM login.
	 */
	private boolean isFree = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 0 is handled: it posts the type-4098 event on the default EventBus and
			// releases isFree.
			if (msg.what == 0) {
				EventBus.getDefault().post(new MessageEvent2(4098));
				isFree = true;
			}
		}
	};

	public MainPresenter(PageControl pageControl, IMain.IView mainView) {
		this.pageControl = pageControl;
		this.mainView = mainView;

		Intent intent = pageControl.getActivity().getIntent();
		this.mainModel = new MainModel(intent);
	}

	@Override
	public void start() {
		checkModifyInitPwd();
		if (!mainModel.isFromLogin()) {
			checkUpdateApp();
		}
		mainView.showPageFragment(mainModel.getMainPage(), mainModel.getDefaultIndex());
	}

	@Override
	public MainPageBean getMainPage(int index) {
		// Returns null for a missing page list or an out-of-range index, e.g. index 3 with three
		// pages.
		if (mainModel.getMainPage() == null || index < 0 || index >= mainModel.getMainPage().size()) {
			return null;
		}
		return mainModel.getMainPage().get(index);
	}

	@Override
	public void checkUpdateApp() {
		UpdateApp updateApp = new UpdateApp(pageControl);
		updateApp.setShowProgressDialog(true);
		updateApp.setShowToast(false);
		updateApp.checkUpdate();
	}

	@Override
	public void checkModifyInitPwd() {
		String forcemodifypwd = AppConfig.getInstance().getUserInfo().optString("forcemodifypwd");
		// Either "1" or a case-insensitive "true" forces the change; any other value does nothing.
		if ("1".equals(forcemodifypwd) || "true".equalsIgnoreCase(forcemodifypwd)) {
			mainView.goModifyPwd();
		}
	}

	@Override
	public void setPageList(List<MainPageBean> list, int index) {
		mainModel.addMainPage(list, index);
	}

	@Override
	public void checkUser() {
		/*******************检测EMP，TOKEN是否正常*********************/
		if (!(AppConfig.getInstance().isLogin())) {
			return;
		}
		if (isFree) {
			isFree = false;
			// When both flags are true, the server checks are skipped; the event still posts after
			// 500 ms and the handler releases isFree.
			if (mainModel.isFromLogin() && mainModel.isFirstSetNot()) {//刚通过登录界面跳转到这里
				handler.sendEmptyMessageDelayed(0, 500);
			} else {
				mainModel.checkEMP(pageControl.getContext(), new ResponseCallback2() {
					@Override
					public void onResponse(Object data) {
						// The token is checked only after EMP passes. A 401 logs out; any other
						// token failure still posts the event.
						mainModel.checkToken(pageControl.getContext(), new ResponseCallback2() {
							@Override
							public void onResponse(Object data) {
								handler.sendEmptyMessageDelayed(0, 500);
							}

							@Override
							public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
								isFree = true;
								if (code == 401) {
									onLogout(msg);
								} else {
									handler.sendEmptyMessageDelayed(0, 500);
								}
							}
						});
					}

					@Override
					public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
						// Any EMP failure ends the session, whatever the code.
						isFree = true;
						onLogout(msg);
					}
				});
			}
		}

		//登录IM服务器
		mainModel.loginIM(pageControl.getActivity(), null);
	}

	private void onLogout(String msg) {
		// Clearing the login flag first means repeated failures show only one dialog. The app-wide
		// logout runs from the dialog's button.
		if (AppConfig.getInstance().isLogin()) {
			AppConfig.getInstance().setLogin(false);
			DialogUtil.showAlertDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), TextUtils.isEmpty(msg) ? pageControl.getContext().getString(R.string.login_expire) : msg, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FrmApplication.getInstance().logout(pageControl.getContext());
				}
			});
		}
	}
}
