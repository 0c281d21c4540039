/*
 * Account security screen that shows the login id and a password row. The pattern lock,
 * fingerprint and face login rows appear only when SecuritySettingPresenter asks for them.
 * onCreate builds the fixed part and then starts the presenter, which calls the show methods for
 * each supported option. Every clickable row routes to the single onClick, which maps the clicked
 * view to a presenter action. Successful activity results are forwarded to the presenter with
 * their request code.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.zb.impl.ISecuritySetting;
import com.quaralia.zb.presenter.SecuritySettingPresenter;

public class SecuritySettingActivity extends FrmBaseActivity implements View.OnClickListener, ISecuritySetting.IView {

    private SwitchButton tbLockpattern;
    private View lockpatternBtn;
    private RelativeLayout rlResetLockpattern;
    private LinearLayout llLockfinger;
    private SwitchButton tbLockfinger;
    private View lockfingerBtn;
    private LinearLayout llFaceLogin;
    private SwitchButton tbFaceLogin;
    private View faceLoginBtn;
    private RelativeLayout rlPwd;
    private ISecuritySetting.IPresenter presenter;

    public static void go(Context context) {
        Intent intent = new Intent(context, SecuritySettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_securityset_activity);
        initView();
        presenter = new SecuritySettingPresenter(pageControl, this);
        presenter.start();

    }

    public void initView() {
        setTitle(getString(R.string.set_account_save));
        String loginId = AppConfig.getInstance().getUserInfo().optString("loginid");
        ((TextView) findViewById(R.id.tv_loginid)).setText(loginId);
        rlPwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        rlPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; rows that were never shown stay null and cannot match
        // the clicked view.
        if (v == rlPwd) {
            presenter.changePwd();
        }
        else if (v == rlResetLockpattern) {
            presenter.resetLockpattern();
        }
        else if (v == lockpatternBtn) {
            // The switch state is read at click time and passed on unchanged. Face login does the
            // same, while the fingerprint action takes no state.
            presenter.setLockpattern(tbLockpattern.isChecked());
        }
        else if (v == lockfingerBtn) {
            presenter.setLockfinger();
        }
        else if (v == faceLoginBtn) {
            presenter.setFaceLogin(tbFaceLogin.isChecked());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK never reach the presenter.
        if (resultCode != RESULT_OK) {
            return;
        }
        presenter.onActivityResult(requestCode,data);
    }

    @Override
    public void showFaceLoginSetting(boolean isSelected) {
        // Views are looked up only on the first call; the null check on the container guards all
        // three lookups.
        if (llFaceLogin == null) {
            faceLoginBtn = findViewById(R.id.tb_facelogin_btn);
            llFaceLogin = (LinearLayout) findViewById(R.id.ll_facelogin);
            tbFaceLogin = (SwitchButton) findViewById(R.id.tb_facelogin);
        }
        llFaceLogin.setVisibility(View.VISIBLE);
        // The listener is set on every call, and each call replaces the previous one, so repeated
        // calls leave a single listener.
        faceLoginBtn.setOnClickListener(this);
        tbFaceLogin.setChecked(isSelected);
    }

    @Override
    public void showLockfingerSetting(boolean isSelected) {
        if (llLockfinger == null) {
            lockfingerBtn = findViewById(R.id.tb_lockfinger_btn);
            llLockfinger = (LinearLayout) findViewById(R.id.ll_lockfinger);
            tbLockfinger = (SwitchButton) findViewById(R.id.tb_lockfinger);
        }
        llLockfinger.setVisibility(View.VISIBLE);
        lockfingerBtn.setOnClickListener(this);
        tbLockfinger.setChecked(isSelected);
    }

    @Override
    public void showLockpatternSetting(boolean isSelected) {
        // Unlike the other two options, both listeners here are attached only on the first call.
        if (rlResetLockpattern == null) {
            lockpatternBtn = findViewById(R.id.tb_lockpattern_btn);
            rlResetLockpattern = (RelativeLayout) findViewById(R.id.rl_resetlockpattern);
            tbLockpattern = (SwitchButton) findViewById(R.id.tb_lockpattern);
            lockpatternBtn.setOnClickListener(this);
            rlResetLockpattern.setOnClickListener(this);
        }
        tbLockpattern.setChecked(isSelected);
        // The reset row is visible only while the pattern lock is on: true shows it, and false
        // removes it from the layout.
        rlResetLockpattern.setVisibility(isSelected ? View.VISIBLE : View.GONE);

    }
}
