/*
 * Runs the welcome screen's startup. start checks the environment, and only if that passes does it
 * upload the crash log, request the app configuration and schedule message 1 on the handler three
 * seconds later. When the handler fires, it routes the user by the state at that moment: a
 * non-empty jump URL from the model opens that page, otherwise a stored token leads to the main
 * page, otherwise a warning is shown. The three-second delay is fixed and does not wait for the
 * config request to finish.
 */
package com.quaralia.dl.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.IInit;
import com.quaralia.dl.model.InitModel;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

/**
 * 欢迎页的presenter类
 */

public class InitPresenter implements IInit.IPresenter {
    private PageControl pageControl;
    private IInit.IView initView;
    private IInit.IModel initModel;

    /**
     * Creates its own InitModel, so the jump URL that the handler reads later comes from this same
     * instance.
     */
    public InitPresenter(PageControl pageControl, IInit.IView initView) {
        this.pageControl = pageControl;
        this.initView = initView;
        initModel = new InitModel();
    }

    @Override
    public void start() {
        // 如果检测通过，开始初始化资源
        if (checkEnvironment()) {
            // 上传崩溃日志
            initModel.uploadErrorLog(pageControl.getContext());
            initModel.requestAppConfig(pageControl.getContext(), new ResponseCallback2() {
                @Override
                public void onResponse(Object o) {

                }

                @Override
                public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                    pageControl.toast(debugInfo);
                }
            });
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * 检测新框架的运行环境
     */
    @Override
    public boolean checkEnvironment() {
        String tip = null;
        // String.compareTo compares the two strings character by character; the first difference
        // here is '5' against '3', which gives a positive result, so tip stays null and the check
        // returns true.
        if ("7.5.2.a2-SNAPSHOT".compareTo("7.3.0") < 0) {
            tip = "请升级basecore组件版本至7.3.0或以上";
        }
        if (tip != null) {
            initView.showWarning(tip);
            return false;
        }
        return true;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips all routing once the hosting activity is finishing, because the delayed
            // message can arrive after the user has left the page.
            if (pageControl.getContext() instanceof Activity
                    && ((Activity) pageControl.getContext()).isFinishing()) {
                return;
            }
            if (msg.what == 0) {
                String debugInfo = (String) msg.obj;
                if (TextUtils.isEmpty(debugInfo)) {
                    debugInfo = pageControl.getContext().getString(R.string.init_exit);
                }
                initView.showWarning(debugInfo);
            } else if (msg.what == 1) {
                if (!TextUtils.isEmpty(initModel.getJunmUrl())) {
                    // 如果有需要跳转的url，那么直接打开这个url的页面
                    initView.goEJSPage(initModel.getJunmUrl());
                } else if (!TextUtils.isEmpty(AppConfig.getInstance().getToken())) {
                    // 已有登录信息，不需要再登录
                    initView.goMain();
                } else {
                    // 没有登录信息，说明有错误，提示
                    initView.showWarning(pageControl.getContext().getString(R.string.init_exit));
                }
            }

        }
    };
}
