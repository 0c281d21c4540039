/*
 * Handles the login screen: it shows the last login id, can start an update check, and runs login
 * as a chain of callbacks (token, user info, employee check, IM login) that reports a single
 * success or failure to the view. isLogining is true while that chain runs. A per-account lockout
 * is kept in config as "time+count". checkMoreFail picks the account's key and says whether login
 * is allowed, and loginMoreFail counts token failures with code 200 inside a 60-second window.
 */
package com.quaralia.zb.presenter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.ILogin;
import com.quaralia.zb.model.LoginModel;
import com.quaralia.zb.util.UpdateApp;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter implements ILogin.IPresenter {

    private PageControl pageControl;
    private ILogin.IView loginView;
    private ILogin.IModel loginModel;
    /**
     * Config key of the lockout record; checkMoreFail sets it to "lock_" plus the login id and
     * loginMoreFail writes under whatever it holds, so checkMoreFail must run first for the record
     * to be per account.
     */
    private String lockLoginid = "lock_";
    /**
     * Shared by both lockout methods, each of which reloads it from the clock before use.
     */
    private long currentTime = 0;// 锁定账号时使用的当前时间的毫秒值

    /**
     * Set at the start of startLogin and cleared on every success and failure path of the callback
     * chain.
     */
    private boolean isLogining = false;

    public LoginPresenter(PageControl pageControl, ILogin.IView loginView) {
        this.pageControl = pageControl;
        this.loginView = loginView;
        this.loginModel = new LoginModel();
    }

    @Override
    public void start() {
        Intent intent = pageControl.getActivity().getIntent();
        // The update check runs only when the launching intent asks for it, with a progress dialog
        // and without toasts.
        boolean needUpdateCheck = intent.getBooleanExtra("needCheckUpdate", false);
        if (needUpdateCheck) {
            UpdateApp app = new UpdateApp(pageControl);
            app.setShowProgressDialog(true);
            app.setShowToast(false);
            app.checkUpdate();
        }
        loginView.showLastLoginId(loginModel.getLastLoginId());
    }

    @Override
    public void initFaceLoginView(String loginid) {
    }

    @Override
    public void startLogin(final String loginid, final String pwd, Map<String, String> extParams) {
        isLogining = true;
        // Local person data is cleared before a new token is requested.
        loginModel.cleanPersonDb();
        loginModel.requestToken(pageControl.getContext(), loginid, pwd, extParams, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject bean) {
                //获取用户信息
                loginModel.requestUserInfo(pageControl.getContext(), new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject bean) {
                        if (bean != null) {
                            // When the qim|fastmsg plugin is enabled, the user info must carry a
                            // non-empty sequenceid, or login fails before anything is stored.
                            if (com.quaralia.core.util.common.AppConfig.getInstance().isPluginEnabled("qim|fastmsg") && (!bean.has("sequenceid") || TextUtils.isEmpty(bean.get("sequenceid").getAsString()))) {
                                isLogining = false;
                                loginView.onLoginFail("缺少即时通讯id");
                            } else {
                                //获取员工信息
                                com.quaralia.core.util.common.AppConfig.getInstance().setUserInfo(bean.toString());
                                JSONObject user = com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo();
                                loginModel.checkEMP(pageControl.getContext(), user.optString("loginid"), user.optString("userguid"), user.optString("displayname"), new ResponseCallback2() {
                                    @Override
                                    public void onResponse(Object bean) {
                                        // 登录im
                                        loginModel.loginIM(pageControl.getContext(), loginid, pwd, new ResponseCallback2<JsonObject>() {
                                            @Override
                                            public void onResponse(JsonObject bean) {
                                                //登录全部流程完成
                                                isLogining = false;
                                                loginView.onLoginSuccess();
                                            }

                                            @Override
                                            public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                                                isLogining = false;
                                                loginView.onLoginFail(errorMsg);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                                        isLogining = false;
                                        loginView.onLoginFail(errorMsg);
                                    }
                                });
                            }
                        } else {
                            isLogining = false;
                            loginView.onLoginFail(null);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                        isLogining = false;
                        loginView.onLoginFail(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                isLogining = false;
                // Only token failures with code 200 count toward the lockout; when loginMoreFail
                // reports a lock, the view gets the lock notice instead of the error text.
                if (code == 200) {
                    if (loginMoreFail())
                        loginView.onLoginMoreFail();
                    else
                        loginView.onLoginFail(errorMsg);
                } else {
                    loginView.onLoginFail(errorMsg);
                }
            }
        });
    }


    @Override
    public void clearLoginInfo() {
        loginModel.clearLoginInfo();
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    private boolean loginMoreFail() {
        String value = AppConfig.getConfigValue(lockLoginid);
        currentTime = System.currentTimeMillis();

        boolean needLock = false;
        long newlockedloginid_currentTime;
        int lockedloginid_count;
        // No record starts a new window at the current time with one failure.
        if (TextUtils.isEmpty(value)) {
            newlockedloginid_currentTime = currentTime;
            lockedloginid_count = 1;
        } else {
            newlockedloginid_currentTime = Long.parseLong(value.split("\\+")[0]);
            lockedloginid_count = NumberUtil.parseInt(value.split("\\+")[1], -1);
            // A failure within 60 seconds of the window start adds one; a later failure starts a
            // new window with count 1.
            if ((currentTime - newlockedloginid_currentTime) / 1000 < 60) {
                lockedloginid_count = lockedloginid_count + 1;
            } else {
                newlockedloginid_currentTime = currentTime;
                lockedloginid_count = 1;
            }
        }
        // Trace: failures at 0, 10, 20, 30 and 40 s give counts 1 to 5; the fifth exceeds 4, so
        // the record becomes the current time with count 0, which checkMoreFail reads as locked.
        if (lockedloginid_count > 4) { // 每60秒内错5次，锁定
            needLock = true;
            lockedloginid_count = 0;
            newlockedloginid_currentTime = currentTime;
        }

        // Stored as milliseconds and count joined by '+', for example "t+3" for three failures in
        // the window starting at t.
        AppConfig.setConfigValue(lockLoginid, newlockedloginid_currentTime + "+" + lockedloginid_count);
        return needLock;
    }

    @Override
    public boolean checkMoreFail(String loginid) {
        // The key is switched to this login id when the current key has no record or is not this
        // id's key.
        if (TextUtils.isEmpty(AppConfig.getConfigValue(lockLoginid)) || !lockLoginid.equals("lock_" + loginid))
            lockLoginid = "lock_" + loginid;
        String spvalue = AppConfig.getConfigValue(lockLoginid);

        // No record means no counted failures, so login is allowed.
        if (TextUtils.isEmpty(spvalue))
            return true;

        // A count that does not parse becomes -1, which is not above zero and so takes the locked
        // branch.
        int lockedloginid_count = NumberUtil.parseInt(spvalue.split("\\+")[1], -1);
        long lockedloginid_currentTime = Long.parseLong(spvalue.split("\\+")[0]);
        currentTime = System.currentTimeMillis();

        // Count 0 is the lock marker written by loginMoreFail; a positive count only tracks
        // failures and allows login.
        if (lockedloginid_count > 0) {
            return true;
        } else {
            // 锁定后600秒内仍不允许登录
            if ((currentTime - lockedloginid_currentTime) / 1000 < 600) {
                // Each attempt during the lock rewrites the stored time to now, so the 600 seconds
                // restart: an attempt blocked at 100 s keeps the lock until 700 s.
                AppConfig.setConfigValue(lockLoginid, currentTime + "+" + lockedloginid_count);
                return false;
            } else {
                // Once 600 seconds pass without an attempt, the record is removed and counting
                // starts afresh.
                AppConfig.deleteConfigValue(lockLoginid);
                return true;
            }
        }
    }
}
