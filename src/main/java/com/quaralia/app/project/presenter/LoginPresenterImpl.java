/*
 * Runs a login as a chain of asynchronous repository calls: SSO token, user info, credential
 * check, then the instant-messaging login. Each step starts from the previous step's success
 * callback, and any failure ends the chain and passes the failure text to the view. The view and
 * control fields are shared mutable state that release() clears, so every callback checks them
 * again before it uses them. The loggingIn flag is set when login() starts, and each branch that
 * ends the chain resets it. start() and switchEnvironment() use control directly, so they must run
 * before release().
 */
package com.quaralia.app.project.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.project.contract.ProjectContract;
import com.quaralia.app.project.repository.ProjectRepositoryImpl;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.util.UpdateApp;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

/**
 * 实现登录涉及到的业务逻辑处理者接口。
 */
public class LoginPresenterImpl implements ProjectContract.LoginPresenter2 {

    /**
     * Built in the constructor. ProjectRepositoryImpl reads the loginid once when it is created,
     * so getLoginId() returns the account stored when this presenter was made, not one stored by a
     * later login.
     */
    private final ProjectContract.ProjectRepository repository;
    private PageControl control;
    private ProjectContract.LoginView loginView;
    /**
     * True from the start of login() until one of the chain's end branches resets it.
     */
    private boolean loggingIn = false;

    public LoginPresenterImpl(PageControl control, ProjectContract.LoginView loginView) {
        this.control = control;
        this.loginView = loginView;
        this.repository = new ProjectRepositoryImpl();
    }

    @Override
    public void login(final String username, final String password, final Map<String, String> values, final String typeFlag) {
        // The screen calls this when its environment switch answers, which may be after release().
        if (control == null || loginView == null) return;
        // Set before any request goes out, so isLoggingIn() already reports true while the SSO
        // call is pending.
        loggingIn = true;
        // Passes no callback, so the chain does not wait for the message store to disconnect
        // before the SSO request is sent.
        repository.disconnectMessage();
        repository.loginSso(control.getContext(), username, password, values, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The SSO response body is not read. Only reaching success moves the chain on, so
                // a disabled SSO plugin, which answers with null, still continues.
                handleResponse(result);
            }

            /**
             * 请求响应json处理
             *
             * @param result
             */
            void handleResponse(JsonObject result) {
                if (control == null || loginView == null) { loggingIn = false; return; }
                // The repository uses typeFlag to pick the source: flags "1" and "2" upload device
                // info, and any other flag asks the contact plugin.
                repository.loadUserInfo(control.getContext(), typeFlag, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject loginResult) {
                        if (control == null || loginView == null) { loggingIn = false; return; }
                        // A null user record ends the login with a null message. The contact
                        // source gives null when that plugin is disabled.
                        if (loginResult != null) {
                            // When this plugin check passes, a user record without a non-empty
                            // sequenceid stops the login before any login state is stored. The
                            // repository renames a ccim ccworksequenceid to sequenceid, so that
                            // value also passes here.
                            if (AppConfig.getInstance().isPluginEnabled("qim|fastmsg")) {
                                if (!loginResult.has("sequenceid") ||
                                        TextUtils.isEmpty(loginResult.get("sequenceid").getAsString())) {
                                    loggingIn = false;
                                    loginView.onLoginFailure("缺少即时通讯id");
                                    return;
                                }
                            }

                            //用户登录后台返回的参数
                            com.quaralia.core.config.AppConfig.setConfigValue("ejs_key_isLogin", "1");
                            // The record must be stored first, because the next line reads it back
                            // as a JSONObject to get loginid, userguid and displayname.
                            AppConfig.getInstance().setUserInfo(loginResult.toString());

                            JSONObject userJson = AppConfig.getInstance().getUserInfo();

                            // The repository turns response codes 1001, 1002 and 1003 into
                            // onFailure, so those codes end up in the failure branch below.
                            repository.loginWithCredentials(control.getContext(), userJson.optString("loginid"), userJson.optString("userguid"), userJson.optString("displayname"), new ResponseCallback2<JsonObject>() {
                                @Override
                                public void onResponse(JsonObject loginResult) {
                                    if (control == null || loginView == null) { loggingIn = false; return; }
                                    // Uses the username and password as typed, not the loginid
                                    // from the stored record.
                                    repository.loginQim(control.getContext(), username, password, new ResponseCallback2<JsonObject>() {
                                        @Override
                                        public void onResponse(JsonObject result) {
                                            // Cleared before the view check, so the flag resets
                                            // even if release() has already run.
                                            loggingIn = false;
                                            if (loginView == null) return;
                                            loginView.onLoginSuccess();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject result) {
                                            loggingIn = false;
                                            if (loginView == null) return;
                                            loginView.onLoginFailure(desc);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject result) {
                                    loggingIn = false;
                                    if (loginView == null) return;
                                    loginView.onLoginFailure(desc);
                                }
                            });

                        } else {
                            loggingIn = false;
                            loginView.onLoginFailure(null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject result) {
                        loggingIn = false;
                        if (loginView == null) return;
                        loginView.onLoginFailure(desc);
                    }
                });

            }

            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject result) {
                loggingIn = false;
                if (loginView == null) return;
                loginView.onLoginFailure(desc);
            }
        },typeFlag);
    }

    @Override
    public boolean isLoggingIn() {
        return loggingIn;
    }

    @Override
    public void start() {
        // Only runs an update check when the launching intent carries needCheckUpdate=true. The
        // checker shows a progress dialog and no toast.
        if (control.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            UpdateApp updateChecker = new UpdateApp(control);
            updateChecker.setShowProgressDialog(true);
            updateChecker.setShowToast(false);
            updateChecker.checkUpdate();
        }
        // optString gives an empty string when no loginid is stored, so the view may get "" here.
        loginView.onLoginWarning(repository.getLoginId());
    }

    @Override
    public void switchEnvironment(ResponseCallback2<Void> mCallback, String typeFlag){
        // logout reads the stored sequence id at the moment it is called, so it is started before
        // switchServer, which may clear the login data.
        repository.logout(control.getContext());
        repository.switchServer(control.getContext(), mCallback, typeFlag);
    }

    @Override
    public void release() {
        // Once released, the view and control are null. Any login callback that arrives after this
        // is dropped.
        if (loginView != null) {
            loginView = null;
        }
        if (control != null) {
            control = null;
        }
    }
}
