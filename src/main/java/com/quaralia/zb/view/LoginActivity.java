/*
 * Login screen that collects a login id and password, checks them locally and hands them to a
 * LoginPresenter, which reports back through onLoginSuccess, onLoginFail, onLoginMoreFail and
 * showLastLoginId. onCreate fixes the order: the layout is set, initView wires the listeners, then
 * the presenter is built and started, missing runtime permissions are requested, and a
 * SecretDialog is shown unless the config value secretagree is "1". The login id decides which
 * avatar is shown, and ten quick taps on the avatar open ConfigActivity.
 */
package com.quaralia.zb.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.impl.ILogin;
import com.quaralia.zb.presenter.LoginPresenter;
import com.quaralia.zb.widget.dialog.SecretDialog;

import java.util.ArrayList;
import java.util.List;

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


    /**
     * Counts avatar taps in the current burst; the handler puts it back to 0 one second after the
     * latest tap.
     */
    private int clickCount = 0;
    /**
     * Built with no looper argument, so it runs on the thread that creates the activity, the UI
     * thread; any message it receives resets the tap count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clickCount = 0;
        }
    };

    private ILogin.IPresenter presenter;

    /**
     * Request codes matched in onRequestPermissionsResult; setPermission sends its whole batch
     * under code 2.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setCheckVersion(false);
        pageControl.setSwipeBackEnable(false);
        pageControl.getNbBar().hide();
        setLayout(R.layout.wpl_login_activity);
        initView();
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
        setPermission();
        // The agreement dialog appears on every launch until the stored value is exactly "1".
        String agree = com.quaralia.core.config.AppConfig.getConfigValue("secretagree");
        if (!agree.equals("1")) {
            showSecret();
        }


    }


    public void initView() {
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        // 密码默认隐藏
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Shows the clear icon only while the login id has text.
        etLoginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // When the password field gains focus, the stored user's avatar is shown only if the typed
        // id matches the stored loginid exactly, case included; an empty or different id resets
        // the image to the default and blanks the name.
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    String currentLoginId = etLoginid.getText().toString();
                    if ("".equals(currentLoginId) || !TextUtils.equals(currentLoginId, AppConfig.getInstance().getUserInfo().optString("loginid"))) {
                        tvHead.setText("");
                        ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_head_default_bg);
                    } else {

                        String lastName = AppConfig.getInstance().getUserInfo().optString("displayname");
                        String bgUrl = AppConfig.getInstance().getHeadUrl();
                        AvatarLoader.loadAvatar(ivHead, tvHead, lastName, bgUrl);

                    }
                }
            }
        });
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Fires on the keyboard's Go action or a hardware Enter key-down; event can be
                // null, as it is when the action doesn't come from an Enter key. Returning true
                // consumes every editor action, even ones that don't log in.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    onClickLogin();
                }
                return true;
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap cancels the pending reset and schedules a new one a second later, so
                // the count grows only while taps are under a second apart. The check runs before
                // the increment, so ConfigActivity opens on the tenth tap (count 9 becomes 10); an
                // eleventh quick tap sees 10 and does nothing.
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
    public void onClick(View view) {
        // Dispatches by identity among the three views that initView registers with this listener.
        if (view == btnLogin) {
            onClickLogin();
        } else if (view == ivClear) {
            onClearInput();

        } else if (view == ivShowPwd) {
            onClickShowPwd();
        }
    }

    /**
     * 显示最后一次登录的LoginId
     *
     * @param lastLoginId
     */
    @Override
    public void showLastLoginId(String lastLoginId) {
        if (!TextUtils.isEmpty(lastLoginId)) {
            etLoginid.setText(lastLoginId);
            etPwd.requestFocus();
            String lastName = AppConfig.getInstance().getUserInfo().optString("displayname");
            String bgUrl = AppConfig.getInstance().getHeadUrl();
            AvatarLoader.loadAvatar(ivHead, tvHead, lastName, bgUrl);
        } else {
            ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_head_default_bg);
        }
    }

    /**
     * 登录成功回调
     */
    @Override
    public void onLoginSuccess() {
        // Hides the keyboard from whichever field holds focus, records the logged-in flag that
        // IntroActivity checks, then opens MainActivity.
        hideLoading();
        if (etLoginid.hasFocus()) {
            DeviceUtil.hideInputMethod(etLoginid);
        } else {
            DeviceUtil.hideInputMethod(etPwd);
        }
        AppConfig.getInstance().setLogin(true);
        MainActivity.go(getContext(), true);
    }

    /**
     * 登录失败次数过多
     */
    @Override
    public void onLoginMoreFail() {
        // Stops the loading indicator and shows the too-many-failures message in a confirm dialog;
        // unlike onLoginFail, it leaves btnLogin untouched.
        hideLoading();
        DialogUtil.showConfirmDialog(pageControl.getActivity(), getString(R.string.login_more_fail), null, false, getString(R.string.confirm), "", null, null);
    }

    /**
     * 登录失败 回调
     *
     * @param errorMsg 错误消息
     */
    @Override
    public void onLoginFail(String errorMsg) {
        hideLoading();
        // Makes the login button clickable again; the toast is skipped once the activity is
        // finishing, and an empty errorMsg falls back to the generic login_fail text.
        btnLogin.setClickable(true);
        if (!isFinishing()) {
            if (TextUtils.isEmpty(errorMsg)) {
                toast(getString(R.string.login_fail));
            } else {
                toast(errorMsg);
            }
        }
    }

    public void onClickLogin() {
        // The login id is trimmed and lowercased (" Alice " becomes "alice"), the password only
        // trimmed; an empty value after trimming stops with a toast before the presenter is
        // involved.
        String loginid = etLoginid.getText().toString().trim().toLowerCase();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(loginid)) {
            toast(getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }
        // Nothing happens unless checkMoreFail passes for this id. The loading indicator shows on
        // every passing attempt, but startLogin runs only when no login is in progress, so a
        // repeated tap or Enter doesn't start a second request.
        if (presenter.checkMoreFail(loginid)) {
            showLoading(getString(R.string.login_ing));
            if (!presenter.isLogining()) {
                presenter.startLogin(loginid, pwd, null);
            }
        }
    }


    public void onClickShowPwd() {
        // 144 is the value of InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, the exact type the
        // first branch sets, so the test means "not currently visible". Starting from initView's
        // CLASS_TEXT|VARIATION_PASSWORD (1|128 = 129), the first tap shows the text and the second
        // hides it again.
        if (etPwd.getInputType() != 144) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }
        // Puts the cursor back at the end of the password after the input type changes.
        Editable etext = etPwd.getText();
        Selection.setSelection(etext, etext.length());
    }

    private void onClearInput() {
        // Resets both fields, the name and the avatar, returns focus to the login id, and asks the
        // presenter to clear its stored login info.
        ivClear.setVisibility(View.GONE);
        tvHead.setText("");
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_head_default_bg);
        presenter.clearLoginInfo();
    }


    /**
     * Opens the login screen with needCheckUpdate false; IntroActivity uses the two-argument form
     * with true.
     */
    public static void go(Context context) {
        go(context, false);
    }

    public static void go(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 1 shows the RationaleDialog whether or not the first permission was
        // granted.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                RationaleDialog.show(this, "");
            } else {
                RationaleDialog.show(this, "");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            // For the batch from setPermission, each denied permission for which the system still
            // offers a rationale shows its own dialog, so several denials can open several
            // dialogs; a permission denied with "don't ask again" shows nothing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        RationaleDialog.show(this, "");
                    }
                }
            }
        }
        // The results still reach the base class after any dialogs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The six runtime permissions requested together at startup.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION

    };

    /**
     * Holds the permissions not yet granted; only setPermission fills it.
     */
    List<String> mPermissionList = new ArrayList<>();

    public void setPermission() {

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // A request is made only when at least one permission is missing, and all missing ones go
        // in a single request under code 2.
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }
    }

    public void showSecret() {
        SecretDialog secretDialog = new SecretDialog(this);
        secretDialog.show();
    }
}
