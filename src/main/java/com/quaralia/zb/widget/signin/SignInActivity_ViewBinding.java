/*
 * Wires SignInActivity's view fields and click handler to the views in its window. The constructor
 * looks up each required view by id, stores it in the activity's fields, and routes clicks on the
 * sign-in area to onClick through a debouncing listener. unbind undoes all of this and may be
 * called only once.
 */
package com.quaralia.zb.widget.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.R;

public class SignInActivity_ViewBinding implements Unbinder {
	private SignInActivity target;

	private View llSigin;

	@UiThread
	public SignInActivity_ViewBinding(SignInActivity target) {
		// Uses the window's decor view as the root in which every id is searched.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SignInActivity_ViewBinding(final SignInActivity target, View source) {
		this.target = target;

		target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
		target.tvDate = Utils.findRequiredViewAsType(source, com.quaralia.app.R.id.tv_date, "field 'tvDate'", TextView.class);
		target.rvSignIn = Utils.findRequiredViewAsType(source, com.quaralia.app.R.id.rv_signin, "field 'rvSignIn'", RecyclerView.class);

		llSigin = Utils.findRequiredView(source, com.quaralia.app.R.id.ll_sigin, "method 'onClick'");
		llSigin.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		SignInActivity target = this.target;
		// A second unbind finds the target already cleared and throws instead of silently doing
		// nothing.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvTime = null;
		target.tvDate = null;
		target.rvSignIn = null;

		llSigin.setOnClickListener(null);
		llSigin = null;
	}
}
