/*
 * Acts as the start screen. It decides whether to close at once when the app is already running,
 * gets storage permission, and then starts an InitPresenter. The presenter calls back through
 * IInit.IView to go to the main page, the login page or a web page, or to show a background image
 * or a warning. goMain passes through a fingerprint or gesture unlock page when one is enabled,
 * and goMain, goLogin and goEJSPage each finish this activity.
 */
package com.quaralia.zb.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerprintConfig;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IInit;
import com.quaralia.zb.presenter.InitPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends FrmBaseActivity implements IInit.IView {

	private IInit.IPresenter presenter;
	private ImageView ivBg;

	@Override
	protected boolean enableSlidClose() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A launch counts as a duplicate when the intent was brought to front. It also counts as
		// one when a launcher MAIN intent arrives in a task this activity does not root, which
		// means the app already has a task running.
		boolean finish = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
				|| (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction()));
		// needRestart overrides the duplicate check so the start flow runs anyway.
		if (finish && FrmApplication.getInstance().needRestart()) {
			finish = false;
		}

		// super.onCreate and setContentView run even when the activity finishes early.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbinitactivity);
		if (finish) {
			finish();
			return;
		}
		initView();
		// Without storage permission the presenter is not created here. onRequestPermissionsResult
		// starts it after the user answers.
		if (!PermissionUtil.checkPermission(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
			PermissionUtil.requestPermission(getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
		} else {
			presenter = new InitPresenter(pageControl, this);
			presenter.start();
		}
	}

	public void initView() {
		DeviceUtil.setStatusBarVisible(this, false);
		ivBg = (ImageView) findViewById(R.id.audio_player_iv_wave);
		pageControl.getNbBar().hide();

		pageControl.setShowLoading(false);

		pageControl.getNbBar().hide();
	}

	@Override
	public void goMain() {
		// Fingerprint takes priority over gesture. Either unlock page is given MainActivity to
		// open after unlocking.
		if (FingerprintConfig.isFingerOpen()) {
			FingerLoginActivity.go(this, MainActivity.class);
		} else if (GestureConfig.isGestureOpen()) {
			GestureLoginActivity.go(this, MainActivity.class);
		} else {
			MainActivity.go(getContext(), false);
		}

		finish();
	}

	@Override
	public void goLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// needCheckUpdate is set first and then any extras of the launch intent are copied over
		// it, so a launch extra with the same key wins.
		intent.putExtra("needCheckUpdate", true);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void goEJSPage(String url) {
		Map<String, String> map = new HashMap<>();
		map.put("pageurl", url);
		PluginManager.getInstance().invoke(this, "ejs.provider.openNewPage", map, null);
		finish();
	}

	@Override
	public void showImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, ivBg);
		}
	}

	@Override
	public void showWarning(String msg) {
		DialogUtil.showAlertDialog(this, getString(com.quaralia.ui.R.string.warn), msg, false, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The alert's button closes the activity.
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PermissionUtil.REQUEST_STORAGE_CODE) {
			try {
				if (PermissionUtil.checkPermission(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
					new InitPresenter(pageControl, this).start();
				} else {
					// A refused permission shows a confirm dialog. One button opens the app's
					// permission settings, and both buttons finish this activity.
					DialogUtil.showConfirmDialog(getContext(), getString(R.string.permission_storage), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							PermissionUtil.openPermissionSettings(getActivity());
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException thrown in this block is only printed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The frame animation is set and started on every focus change, whether focus is gained or
		// lost.
		ivBg.setImageResource(R.drawable.initanimlist);
		AnimationDrawable vd = (AnimationDrawable) ivBg.getDrawable();
		vd.start();
		super.onWindowFocusChanged(hasFocus);
	}
}
