/*
 * Binds CZLoginActivity's fields to views in its layout and sends clicks on the login and back
 * views to onClick and onClickBack through debouncing listeners. The constructor looks up each
 * required view by id and assigns it to the activity's field. It keeps the two clickable views so
 * unbind() can detach their listeners. unbind() then clears every bound field and the target, and
 * a second call throws IllegalStateException.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.project.widget.CZTabLayout;

public class CZLoginActivity_ViewBinding implements Unbinder {
    private CZLoginActivity target;

    /**
     * Kept only so unbind() can remove the click listeners.
     */
    private View loginView;
    private View backView;

    @UiThread
    public CZLoginActivity_ViewBinding(final CZLoginActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is not in the layout, and the description string
        // names the field in that error.
        target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tableLayout'", CZTabLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'login' and method 'onClick'");
        target.login = Utils.castView(view, R.id.btn_login, "field 'login'", Button.class);
        loginView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap on login calls
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
        target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickBack'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CZLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target here makes the null check above reject any later call.
        this.target = null;

        target.tableLayout = null;
        target.login = null;
        target.etLoginid = null;
        target.etPwd = null;
        target.ivBack = null;

        loginView.setOnClickListener(null);
        loginView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
