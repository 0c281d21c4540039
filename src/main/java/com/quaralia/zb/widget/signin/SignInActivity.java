/*
 * Shows the sign-in screen: it sets up the layout and bar, then creates and starts the presenter,
 * which pushes time, date and records back through the view methods. Tapping the sign-in area
 * first checks location permission, then opens a map location picker through a plugin with request
 * code 1. The picked location returns in onActivityResult and is handed to the presenter for
 * submission. The presenter is told when the screen is destroyed.
 */
package com.quaralia.zb.widget.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInActivity extends FrmBaseActivity implements ISignIn.IView {

	@BindView(com.quaralia.ui.R.id.tv_time)
	TextView tvTime;
	@BindView(R.id.tv_date)
	TextView tvDate;
	@BindView(R.id.rv_signin)
	RecyclerView rvSignIn;

	private ISignIn.IPresenter presenter;
	private SignInAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.wpl_signin_activity);
		initView();
		presenter = new SignInPresenter(pageControl, this);
		presenter.start();
	}

	public void initView() {
		setTitle(getString(R.string.signin_title));
		pageControl.setStatusBarFontDark(false);
		pageControl.getNbBar().setNbBackground(R.color.text_blue);
		pageControl.getNbBar().setNbTitleColor(R.color.white);
		pageControl.getNbBar().setNbButtonColor(R.color.white);
		pageControl.getNbBar().refresh();
	}

	@Override
	public void setTime(String time) {
		// Expects a date and a time separated by a space and shows only the time part, so
		// "2020-01-02 08:30:00" displays "08:30:00"; a value with no space throws.
		tvTime.setText(time.split(" ")[1]);
	}

	@Override
	public void setDate(String date) {
		// The input must match TimeUtil.DATE_TIME_FORMAT, e.g. "2020-01-02 08:30:00" gives
		// "2020年01月02日" plus the weekday.
		Date d = TimeUtil.parse(date, TimeUtil.DATE_TIME_FORMAT);
		String dateString = TimeUtil.format(d, "yyyy年MM月dd日");

		tvDate.setText(dateString + "  " + TimeUtil.getWeekOfDate(d));
	}

	@Override
	public void refreshSignIn(List<SignInBean> signInList) {
		// Only the first call creates the adapter around the given list. Later calls just notify,
		// so updates show only if that same list object was changed in place.
		if (adapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			rvSignIn.setLayoutManager(layoutManager);

			adapter = new SignInAdapter(this, signInList);
			rvSignIn.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}

	@OnClick(R.id.ll_sigin)
	public void onClick(View view) {
		// Without location permission the tap only requests it and returns, so the user has to tap
		// again after granting it.
		if (!PermissionUtil.checkPermission(pageControl.getContext(), PermissionUtil.PERMISSION_LOCATION)) {
			PermissionUtil.requestPermission(pageControl.getContext(), PermissionUtil.PERMISSION_LOCATION, 0);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "openMap");
		map.put("requestcode", "1");
		map.put("PAGE_TITLE", getString(R.string.signin_title));
		// onActivityResult checks for request code 1, which matches the value passed here. The
		// response callback is left empty.
		PluginManager.getInstance().invoke(SignInActivity.this, "baidumap.provider.location", map,
				new ResponseCallback2<JsonObject>() {

					@Override
					public void onResponse(JsonObject response) {

					}

					@Override
					public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject extra) {
						toast(errorMessage);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String location = data.getStringExtra("resultData");
			presenter.submitData(location);
		}
	}

	/**
	 * Opens this screen from any context, with no extras added to the intent.
	 */
	public static void go(Context context) {
		context.startActivity(new Intent(context, SignInActivity.class));
	}
}
