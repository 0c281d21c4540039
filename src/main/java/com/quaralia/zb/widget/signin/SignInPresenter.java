package com.quaralia.zb.widget.signin;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Presenter of the sign-in screen: shows the server's time, moved on each second, and today's
 * records; a place picked on the map is signed in and the list reloaded. Sign-ins queued while
 * offline are sent once the server has answered.
 */
public class SignInPresenter implements ISignIn.IPresenter {

	private PageControl pageControl;
	private ISignIn.IView view;
	private ISignIn.IModel model;
	/**
	 * The handler runs on the main looper, so the clock ticks on the UI thread where the view may
	 * be updated.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	/**
	 * Steps the model's time forward, shows it, and posts itself again after 1000 ms. It keeps
	 * ticking until onDestroy removes it.
	 */
	private Runnable clock = new Runnable() {
		@Override
		public void run() {
			model.changeData();
			view.setTime(model.getData());
			handler.postDelayed(this, 1000);
		}
	};

	public SignInPresenter(PageControl pageControl, ISignIn.IView view) {
		this.pageControl = pageControl;
		this.view = view;
		model = new SignInModel(pageControl.getContext(), pageControl.getActivity().getIntent());
	}

	@Override
	public void start() {
		model.getDateTime(new ResponseCallback2<String>() {
			@Override
			public void onResponse(@Nullable String response) {
				// No API could be built: the screen stays without time and records.
				if (TextUtils.isEmpty(model.getData())) {
					return;
				}
				view.setDate(model.getData());
				view.setTime(model.getData());
				// The time answer can come after onDestroy. Without this check the clock would be
				// started again on a closed screen.
				if (!destroyed) {
					handler.postDelayed(clock, 1000);
				}
				requestSignInList();
				model.submitOfflineSignIn();
			}

			@Override
			public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
				pageControl.toast(errorMsg);
			}
		});
	}

	private void requestSignInList() {
		model.requestSignInList(new ResponseCallback2<List<SignInBean>>() {
			@Override
			public void onResponse(@Nullable List<SignInBean> response) {
				// Shows the model's list, not the response argument.
				view.refreshSignIn(model.getSignInList());
			}

			@Override
			public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
				pageControl.toast(errorMsg);
			}
		});
	}

	@Override
	public void submitData(String data) {
		model.submitSignIn(data, new ResponseCallback2() {
			@Override
			public void onResponse(@Nullable Object response) {
				requestSignInList();
			}

			@Override
			public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
				// errorCode 1: the sign-in was queued and goes out with the next opening of the screen.
				pageControl.toast(errorMsg);
			}
		});
	}

	@Override
	public void onDestroy() {
		// The flag is set before the callback is removed, so a time answer that arrives later
		// cannot post the clock again.
		destroyed = true;
		handler.removeCallbacks(clock);
	}
}
