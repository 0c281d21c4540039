/*
 * Login screen with three tabs, one per user type, that checks the entered id and password and
 * passes them to a LoginPresenterImpl. The selected tab is kept in tabType ("1" to "3"). It starts
 * from the saved "usertype" value and then follows clicks reported through CZTabLayout's listener.
 * login() first asks the presenter to switch environment for that type, and only when that
 * succeeds does it call presenter.login. The presenter answers through onLoginWarning,
 * onLoginFailure or onLoginSuccess. On success the type is saved, a MainActivity is opened and
 * this activity finishes.
 */
package com.quaralia.app.project.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.AppApplication;
import com.quaralia.app.R;
import com.quaralia.app.project.contract.ProjectContract;
import com.quaralia.app.project.presenter.LoginPresenterImpl;
import com.quaralia.app.project.widget.CZTabLayout;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.view.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CZLoginActivity extends FrmBaseActivity implements TextView.OnEditorActionListener, ProjectContract.LoginView {
    private List<String> titles;
    /**
     * Created in initTabs and released in onDestroy.
     */
    ProjectContract.LoginPresenter2 presenter;
    /**
     * 登录类型：所选标签的序号（从1开始）
     */
    private String tabType = "1";
    /**
     * 本地保存的用户类型
     */
    private String userType;
    /**
     * Login id from the stored user info, read once in onCreate. onLoginSuccess uses it to clear
     * the config entry keyed by the key prefix plus this id.
     */
    private String loginId;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is still null if onCreate never reached initTabs.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setStatusBarVisible(false);
        pageControl.getNbBar().hide();
        pageControl.getNbBar().hide();
        setLayout(R.layout.cz_login_activity);
        // The type saved by the last successful login restores the previous tab, so a stored "3"
        // makes tabType "3".
        userType = AppConfig.getConfigValue("usertype");
        // "0", stored at logout, stands for the first tab, as in CZTabLayout.getInitTabPos().
        if (!TextUtils.isEmpty(userType) && !TextUtils.equals(userType, "0")) {
            tabType = userType;
        }
        loginId = com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("loginid");
        initTabs();
    }


    @BindView(R.id.tabLayout)
    CZTabLayout tableLayout;

    /**
     * Builds the three tabs and routes tab clicks and the password field's Go or Enter key into
     * the login flow, then creates and starts the presenter. It needs tableLayout and etPwd to be
     * bound before onCreate calls it.
     */
    public void initTabs() {
        titles = new ArrayList<>();
        titles.clear();
        titles.add(getString(R.string.str_login_activity_tbdw));
        titles.add(getString(R.string.str_login_activity_zbdl));
        titles.add(getString(R.string.str_login_activity_gzry));

        List<CZTabLayout.TabBean> tabsBeans = new ArrayList<>();
        pageControl.setNetworkTipVisible(false);
        for (int i = 0; i < titles.size(); i++) {
            CZTabLayout.TabBean bean = new CZTabLayout.TabBean();
            bean.normalColor = getResources().getColor(R.color.black);
            bean.selectedColor = getResources().getColor(R.color.text_login_activity_color);
            // hidden 0 keeps every tab visible, so tab positions 0 to 2 follow the order of the
            // titles.
            bean.hidden = 0;
            bean.title = titles.get(i);
            tabsBeans.add(bean);
        }

        tableLayout.setTabsBean(tabsBeans);
        // Positions are zero-based, so the second tab sets tabType "2". CZTabLayout calls this
        // only after its slide animation ends, and it also calls it for the first selection it
        // makes from the saved type.
        tableLayout.setOnClickTabListener(position -> tabType = String.valueOf(position + 1));
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's Go action and a hardware Enter key-down both start login.
                // The null check covers IME actions that arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_GO
                                || (event != null
                                            && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                            && KeyEvent.ACTION_DOWN == event.getAction())) {
                    login();
                }
                // Returning true consumes every editor action on this field, including ones that
                // did not start login.
                return true;
            }
        });

        presenter = new LoginPresenterImpl(pageControl, this);
        presenter.start();
    }

    public static void go(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, CZLoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }

    @BindView(R.id.btn_login)
    Button login;

    @OnClick(R.id.btn_login)
    public void onClick() {
        login();
    }


    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    @OnClick(R.id.iv_back)
    public void onClickBack() {
        finish();
    }

    /**
     * The activity-level listener does nothing and leaves the event unconsumed; the password field
     * uses its own listener from initTabs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onLoginWarning(String loginId) {
        // Fills the id field with the id the presenter reports and moves focus to the password. An
        // empty id leaves the form as it is.
        if (!TextUtils.isEmpty(loginId)) {
            etLoginid.setText(loginId);
            etPwd.requestFocus();
        }
    }

    @Override
    public void onLoginFailure(String failMsg) {

        // Clears the waiting state so the user can retry, shows the server message or a generic
        // failure text, and marks the app as logged out.
        hideLoading();
        login.setClickable(true);

        toast(TextUtils.isEmpty(failMsg) ? getString(R.string.login_fail) : failMsg);

        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(false);
    }

    @Override
    public void onLoginSuccess() {
        //在登录成功的时候赋值
        AppConfig.setConfigValue("usertype", tabType);
        // Clears the value stored under the key prefix plus the login id read in onCreate.
        AppConfig.setConfigValue(com.quaralia.core.util.common.AppConfig.getInstance().getKeyPrefix() + loginId, "");
        hideLoading();
        //隐藏软键盘。
        DeviceUtil.hideInputMethod(etLoginid.hasFocus() ? etLoginid : etPwd);
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);
        // Each known type stores its usertype again and opens MainActivity. Type "2" first
        // finishes a running instance and opens the new one 500 ms later. Any other value opens
        // nothing and only finishes this screen.
        switch (tabType) {
            case "1":
                AppConfig.setConfigValue("usertype", "1");
                MainActivity.go(pageControl.getContext(), true);
                break;
            case "2":
                finishOldMainActivity();
                new Handler().postDelayed(() -> com.quaralia.zb.view.MainActivity.go(pageControl.getContext(), true), 500);
                AppConfig.setConfigValue("usertype", "2");
                break;
            case "3":
                AppConfig.setConfigValue("usertype", "3");
                com.quaralia.zb.view.MainActivity.go(pageControl.getContext(), true);
                break;
            default:
                break;
        }

        finish();
    }


    private void login() {
        // The id is trimmed and lower-cased, so " User " is sent as "user"; the password is only
        // trimmed.
        final String loginId = etLoginid.getText().toString().trim().toLowerCase();// 转小写
        final String loginPwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(loginId)) {
            toast(getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(loginPwd)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }

        // The loading indicator is shown before the in-progress check, so a tap while a login is
        // running keeps it visible and sends no second request.
        showLoading(getString(R.string.login_ing));

        if (!presenter.isLoggingIn()) {
            final Map<String, String> params = new HashMap<>(1);
            // Maps the tab to danweitype: tab 1 sends "13", tab 2 sends "18" and tab 3 sends an
            // empty string.
            if (TextUtils.equals(tabType, "1")) {
                params.put("danweitype", "13");
            } else if (TextUtils.equals(tabType, "2")) {
                params.put("danweitype", "18");
            } else {
                params.put("danweitype", "");
            }
            // Login runs only from the success callback. On failure a dialog with the init_exit
            // text is shown, loading is hidden and no login request is made.
            presenter.switchEnvironment(new ResponseCallback2() {
                @Override
                public void onResponse(@Nullable Object data) {
                    handleResponse((Void) data);
                }

                public void handleResponse(@Nullable Void data) {
                    // loginId, loginPwd and params are the values captured when login() ran, but
                    // tabType is read when this callback runs.
                    presenter.login(loginId, loginPwd, params, tabType);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject failResponse) {
                    RationaleDialog.show(pageControl.getContext(), getString(R.string.init_exit));
                    hideLoading();
                }
            }, tabType);
        }
    }

    /**
     * 关闭之前Main
     */
    private void finishOldMainActivity() {
        // Finishes only the first matching MainActivity in the application's tracked activity
        // list.
        for (Activity activity : AppApplication.getInstance().getActivityList()) {
            if (activity instanceof com.quaralia.zb.view.MainActivity) {
                activity.finish();
                break;
            }
        }
    }
}
