/*
 * Drives the home screen: on start it runs either the forced password-change check (when opened
 * from login) or the app update check, then hands the model's page list and default index to the
 * view. checkUser is the session check: while isFree is false a new server check is not started;
 * it chains an EMP check and a token check through the model, and each successful or non-fatal
 * path ends by scheduling message 0 on the handler, which posts a MessageEvent2 and reopens
 * isFree. Fatal failures go to onLogout, which shows one prompt and clears stored login data.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.storage.KeyValueStore;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.bean.MainPageBean;
import com.quaralia.dl.impl.IMain;
import com.quaralia.dl.model.MainModel;
import com.quaralia.dl.util.UpdateApp;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页presenter
 */
public class MainPresenter implements IMain.IPresenter {

    private PageControl pageControl;
    private IMain.IModel mainModel;
    private IMain.IView mainView;
    /**
     * Cleared when a check starts; set back either by the handler's message 0 or directly in a
     * failure callback, so at most one EMP/token chain runs at a time.
     */
    private boolean isFree = true;// 为true时可发起用户检测

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only one sent here, each time with a 500 ms delay, so the event and
            // the reopening of isFree lag the check by that much.
            if (msg.what == 0) {
                EventBus.getDefault().post(
                        new com.quaralia.core.receiver.MessageEvent2(
                                4098));
                isFree = true;
            }
        }
    };

    public MainPresenter(PageControl pageControl, IMain.IView mainView) {
        this.pageControl = pageControl;
        this.mainView = mainView;
        this.mainModel = new MainModel(this.pageControl.getActivity().getIntent());
    }

    /**
     * 检查更新或初始密码，并显示页面
     */
    @Override
    public void start() {
        // Exactly one of the two checks runs; the page fragments are shown after it in either
        // case.
        if (mainModel.isFromLogin()) {
            checkModifyInitPwd();// 登录页面跳入：检查初始密码修改
        } else {
            checkUpdateApp();// 非登录页面跳入：检查更新
        }
        mainView.showPageFragment(mainModel.getMainPage(),
                mainModel.getDefaultIndex());
    }

    @Override
    public MainPageBean getMainPage(int index) {
        // Returns null when no page list is set or the index is outside it; with 3 pages, index 3
        // or -1 gives null.
        if (mainModel.getMainPage() != null && index >= 0
                && index < mainModel.getMainPage().size()) {
            return mainModel.getMainPage().get(index);
        }
        return null;
    }

    @Override
    public void checkUpdateApp() {
        UpdateApp update = new UpdateApp(pageControl);
        update.setShowProgressDialog(true);
        update.setShowToast(false);
        update.checkUpdate();
    }

    @Override
    public void checkModifyInitPwd() {
        String forceUpdate = AppConfig.getInstance()
                .getUserInfo()
                .optString("forcemodifypwd");
        // Only "1" or "true" in any letter case forces the password screen; any other value leaves
        // the user on the home page.
        if ("1".equals(forceUpdate)
                || "true".equalsIgnoreCase(forceUpdate)) {// 强制修改密码
            mainView.goModifyPwd();
        }
    }

    @Override
    public void setPageList(List<MainPageBean> pageList, int defaultIndex) {
        mainModel.addMainPage(pageList, defaultIndex);
    }

    @Override
    public void checkUser() {
        // Logged out: no check runs and isFree stays as it is, but the event is still posted after
        // 500 ms; loginIM is not reached.
        if (!AppConfig.getInstance().isLogin()) {
            handler.sendEmptyMessageDelayed(0, 500);
            return;
        }
        if (isFree) {
            isFree = false;
            // Coming straight from login with isFirstSetNot set, the server checks are skipped and
            // only the delayed event is scheduled.
            if (mainModel.isFromLogin() && mainModel.isFirstSetNot()) {
                handler.sendEmptyMessageDelayed(0, 500);
            } else {
                mainModel.checkEMP(pageControl.getContext(), new ResponseCallback2() {
                    @Override
                    public void onResponse(Object obj) {
                        mainModel.checkToken(pageControl.getContext(), new ResponseCallback2() {
                            @Override
                            public void onResponse(Object obj) {
                                handler.sendEmptyMessageDelayed(0, 500);
                            }

                            @Override
                            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                                // isFree is reset here at once rather than through the handler, so
                                // a later checkUser can start again even after a 401 logout.
                                isFree = true;
                                // Only a 401 on the token check ends the session; other token
                                // errors are handled like success.
                                if (i == 401) {
                                    onLogout(s);
                                } else {
                                    handler.sendEmptyMessageDelayed(0, 500);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                        isFree = true;
                        // Any EMP check failure, whatever its code, ends the session.
                        onLogout(s);
                    }
                });
            }
        }
        // Runs on every call while logged in, even when a check is already in flight and nothing
        // else was started.
        mainModel.loginIM(pageControl.getActivity(), null);
    }

    private void onLogout(String errmsg) {
        // Clearing the login flag before showing the dialog makes repeat calls, such as from both
        // failure paths, show a single prompt.
        if (AppConfig.getInstance().isLogin()) {
            AppConfig.getInstance().setLogin(false);
            // An empty error message falls back to the generic login-expired text.
            DialogUtil.showMessageDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt),
                    TextUtils.isEmpty(errmsg) ? pageControl.getContext().getString(R.string.login_expire) : errmsg,
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清除用户信息
                            KeyValueStore.setValue("ejs_key_isLogin", "0");
                            // The stored user fields are wiped only when the user confirms the
                            // dialog, then the application logout runs.
                            KeyValueStore.setValue("ejs_userguid", "");
                            KeyValueStore.setValue("ejs_displayname", "");
                            KeyValueStore.setValue("ejs_ouguid", "");
                            FrmApplication.getInstance().logout(pageControl.getContext());
                        }
                    }
            );
        }
    }

}
