/*
 * Runs the login screen: it collects a login id and password, checks that neither is empty, and
 * passes them to an ILogin presenter, which reports back through showLastLoginId, onLoginSuccess
 * and onLoginFail. The avatar follows the typed id, showing the saved user's head only when the id
 * matches the stored one. Tapping the avatar ten times in quick succession opens ConfigActivity.
 */
package com.quaralia.dl.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.image.HeadImageUtil;
import com.quaralia.dl.impl.ILogin;
import com.quaralia.dl.presenter.LoginPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 登录界面
 */

public class LoginActivity extends FrmBaseActivity implements View.OnClickListener, ILogin.IView {

    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;

    private ILogin.IPresenter presenter;
    /**
     * Counts avatar taps; the handler below resets it to 0 once a second passes with no tap.
     */
    private int clickCount = 0;
    //多次点击，切换配置
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clickCount = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageControl.setStatusPadding(false);
        // The status bar and nav bar are hidden for this full-screen page before the layout is
        // applied.
        pageControl.setStatusBarVisible(false);
        pageControl.getNavBar().hide();
        setLayout(R.layout.wpl_login_activity);

        initView();

        // Started after initView, so showLastLoginId fills fields whose listeners are already
        // attached.
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }

    /**
     * 初始化页面
     */
    public void initView() {
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        // Starts the password masked; onClickShowPwd toggles between this and the visible variant.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        etLoginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears only while the login id field has text.
                if (!TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String etText = etLoginid.getText().toString();
                    // The non-empty check keeps an empty field from matching a stored login id
                    // that is also empty; on a match the saved display name and head URL are
                    // shown, otherwise the avatar is reset.
                    if (!"".equals(etText) && TextUtils.equals(etText, CommonInfo.getInstance().getUserInfo().optString("loginid"))) {
                        HeadImageUtil.setHead(ivHead, tvHead, CommonInfo.getInstance().getUserInfo().optString("displayname"), CommonInfo.getInstance().getHeadUrl());
                    } else {
                        tvHead.setText("");
                        ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_head_default_bg);
                    }
                }
            }
        });
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Triggers login on the keyboard's Go action or an Enter key-down; returning true
                // consumes every editor action, including ones that do nothing here.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onClickLogin();
                }
                return true;
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts the one-second reset timer, so taps add up only while each
                // follows the last within a second. The check runs before the increment, so the
                // tenth tap (count 9) opens ConfigActivity; later taps in the same run pass 9 and
                // do nothing until the reset.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
                if (clickCount == 9) {
                    ConfigActivity.go(getContext());
                }
                clickCount++;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            onClickLogin();
        } else if (v == ivClear) {
            onClearInput();
        } else if (v == ivShowPwd) {
            onClickShowPwd();
        }
    }

    @Override
    public void showLastLoginId(String loginId) {
        if (!TextUtils.isEmpty(loginId)) {
            etLoginid.setText(loginId);
            // Moves focus to the password so the user can type it right away.
            etPwd.requestFocus();
            HeadImageUtil.setHead(ivHead, tvHead, CommonInfo.getInstance().getUserInfo().optString("displayname"), CommonInfo.getInstance().getHeadUrl());
        } else {
            ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_head_default_bg);
        }
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        //登录成功,隐藏软键盘
        DeviceUtil.hideInputKeyboard(etLoginid.hasFocus() ? etLoginid : etPwd);
        // Marks the app as logged in before opening MainActivity with true; this screen is not
        // finished here.
        CommonInfo.getInstance().setLogin(true);
        MainActivity.go(getContext(), true);
    }

    @Override
    public void onLoginFail(String msg) {
        hideLoading();
        // Re-allows login clicks; the toast is skipped if the screen is already closing, and an
        // empty message falls back to the generic login_fail text.
        btnLogin.setClickable(true);
        if(isFinishing())return;
        toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
    }

    /**
     * 点击登录
     */
    public void onClickLogin() {
        // The id is trimmed and lowercased, so "  Alice " becomes "alice"; the password is only
        // trimmed.
        String loginId = etLoginid.getText().toString().trim().toLowerCase();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(loginId)) {
            toast(getString(R.string.login_id_empty));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }

        showLoading(getString(R.string.login_ing));
        // The presenter's isLogining flag keeps repeated taps from starting a second login while
        // one is running.
        if (!presenter.isLogining()) {
            presenter.startLogin(loginId, pwd, null);
        }

    }

    /**
     * 点击显示密码
     */
    public void onClickShowPwd() {
        // Compares against the visible-password type alone, which is exactly what the first branch
        // sets, so each tap toggles between masked and visible.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);

        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }
        Editable editable = etPwd.getText();
        // Puts the cursor back at the end of the password after the type change.
        Selection.setSelection(editable, editable.length());
    }

    /**
     * 点击 录入框清除按钮,登录账号清空并且圆形头像状态清空
     */
    private void onClearInput() {
        ivClear.setVisibility(View.GONE);
        tvHead.setText("");
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_head_default_bg);
        // Besides emptying both fields and resetting the avatar, the presenter is told to clear
        // the stored login info.
        presenter.clearLoginInfo();
    }

    public static void go(Context context) {
        // Defaults needCheckUpdate to false.
        go(context, false);
    }

    public static void go(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The flag is stored in the Intent as the extra needCheckUpdate.
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

}
