/*
 * Drives the login page. start runs an update check when the launching intent carries
 * needCheckUpdate as true, then fills in the last login id. startLogin chains four asynchronous
 * steps, each started only from the previous step's success callback: request a token, fetch user
 * info, check the local person record and log in to IM. Every end of that chain, success or
 * failure, resets isLogining to false before it tells the view, so the flag reports whether a
 * login is still in flight.
 */
package com.quaralia.dl.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.ILogin;
import com.quaralia.dl.model.LoginModel;
import com.quaralia.dl.util.UpdateApp;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter implements ILogin.IPresenter {
    private PageControl pageControl;
    private ILogin.IView loginView;
    private ILogin.IModel loginModel;

    /**
     * Set at the start of startLogin and cleared on every success and failure path of its callback
     * chain; read through isLogining().
     */
    private boolean isLogining = false;

    public LoginPresenter(PageControl pageControl, ILogin.IView loginView) {
        this.pageControl = pageControl;
        this.loginView = loginView;
        loginModel = new LoginModel();
    }

    @Override
    public void start() {
        boolean needCheckUpdate = false;
        // The extra defaults to false, so the update check runs only when the launcher explicitly
        // asks for it.
        if (pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            needCheckUpdate = true;
        }
        // 检查更新
        if (needCheckUpdate) {
            UpdateApp updateApp = new UpdateApp(pageControl);
            updateApp.setShowProgressDialog(true);
            updateApp.setShowToast(false);
            updateApp.checkUpdate();
        }
        loginView.showLastLoginId(loginModel.getLastLoginId());
    }

    /**
     * Sets the in-flight flag and clears the person table before any network call, so the table is
     * already empty even if a later step fails.
     */
    @Override
    public void startLogin(final String loginid, final String pwd, Map<String, String> params) {
        // 标记正在登录
        isLogining = true;
        // 清除人员表
        loginModel.cleanPersonDb();
        // 登录，先请求Token，再请求用户信息
        loginModel.requestToken(pageControl.getContext(), loginid, pwd, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // 登录第二步，请求用户信息
                loginModel.requestUserInfo(pageControl.getContext(), new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        if (object != null) {
                            // When isPluginEnabled reports "qim|fastmsg" as enabled, the user info
                            // must carry a non-empty sequenceid. The has check runs first so get
                            // is only called on an existing key, and failing the check ends the
                            // login with its own message.
                            if (AppConfig.getInstance().isPluginEnabled("qim|fastmsg") && (!object.has("sequenceid") || TextUtils.isEmpty(object.get("sequenceid").getAsString()))) {//即时通讯当无sequenceid时直接报错
                                isLogining = false;
                                loginView.onLoginFail("缺少即时通讯id");
                            } else {
                                // 缓存用户信息
                                AppConfig.getInstance().setUserInfo(object.toString());
                                // The user info was just stored as raw JSON and is read back here
                                // as a JSONObject, so loginid, userguid and displayname come from
                                // the cached copy.
                                JSONObject appconfig = AppConfig.getInstance().getUserInfo();
                                // 查询本地是否有此人员，以决定是否请求人员同步接口
                                loginModel.checkEMP(pageControl.getContext(), appconfig.optString("loginid"), appconfig.optString("userguid"), appconfig.optString("displayname"), new ResponseCallback2() {
                                    // After the person check succeeds, loginIM uses the
                                    // credentials the user typed, captured as final parameters of
                                    // startLogin, not values from the user info.
                                    @Override
                                    public void onResponse(Object o) {
                                        // 同步人员，再登录IM
                                        loginModel.loginIM(pageControl.getContext(), loginid, pwd, new ResponseCallback2<JsonObject>() {
                                            @Override
                                            public void onResponse(JsonObject object) {
                                                // 全部顺利完成，登录成功
                                                isLogining = false;
                                                loginView.onLoginSuccess();
                                            }

                                            @Override
                                            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                                                isLogining = false;
                                                loginView.onLoginFail(debugInfo);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                                        isLogining = false;
                                        loginView.onLoginFail(debugInfo);
                                    }
                                });
                            }
                        } else {
                            // 说明接口调用成功，但未取到用户数据
                            isLogining = false;
                            // A successful call with a null body is treated as a failure with no
                            // message, so onLoginFail must accept a null reason.
                            loginView.onLoginFail(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                        // 出错提前退出
                        isLogining = false;
                        loginView.onLoginFail(debugInfo);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                // 出错提前退出
                isLogining = false;
                loginView.onLoginFail(debugInfo);
            }
        });

    }

    @Override
    public void clearLoginInfo() {
        // Delegates entirely to the model; the in-memory isLogining flag is not touched.
        loginModel.clearLoginInfo();
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    @Override
    public void initFaceLoginView(String appName) {
    }
}
