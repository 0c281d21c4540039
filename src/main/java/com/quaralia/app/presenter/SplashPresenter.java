/*
 * Runs the splash page: start checks a fixed version string, then clears the session and requests
 * app config, and on success or failure posts message 1 to the handler after 3000 ms. The handler
 * then routes to a web page, the main page, or a warning. start also registers the speech and
 * "ejs" plugins and sets up the speech and X5 SDKs, and it does this whether or not the version
 * check passed. The model is created in the constructor and is read again in the handler when the
 * delayed message arrives.
 */
package com.quaralia.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.InitContract.InitCallback;
import com.quaralia.app.contract.InitContract.InitModel;
import com.quaralia.app.contract.InitContract.InitPresenter;
import com.quaralia.app.message.AppInitPresenter;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.plugin.OpenPagePlugin;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.speech.plugin.SpeechProvider;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.smtt.sdk.QbSdk;

public class SplashPresenter implements InitPresenter {
    private InitModel model;
    private InitCallback view;
    private PageControl control;

    /**
     * A Handler built without a Looper uses the creating thread's Looper, so handleMessage runs on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing, delayed messages are dropped, so leaving the splash
            // page within the 3000 ms wait stops the routing.
            if (control.getActivity().isFinishing()) {
                return;
            }
            if (msg.what == 0) {
                // For what 0, msg.obj carries the warning text; a null or empty value falls back
                // to init_exit.
                String errorMsg = (String) msg.obj;
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = control.getContext().getString(R.string.init_exit);
                }
                view.showWarning(errorMsg);
            } else if (msg.what == 1) {
                // Routing order: a model jump URL goes to goEJSPage; otherwise a logged-in model
                // or an AppConfig token goes to goMain; otherwise init_exit is shown.
                if (!TextUtils.isEmpty(model.getJumpUrl())) {
                    view.goEJSPage(model.getJumpUrl());
                } else if (model.getIsLogin()) {
                    view.goMain();
                } else if (!TextUtils.isEmpty(AppConfig.getInstance().getToken())) {
                    view.goMain();
                } else {
                    view.showWarning(control.getContext().getString(R.string.init_exit));
                }
            }
        }
    };

    public SplashPresenter(PageControl control, InitCallback view) {
        this.control = control;
        this.view = view;
        model = new AppInitPresenter();
    }

    @Override
    public void start() {
        // A failed check shows a warning and skips the config request, so no routing message is
        // posted.
        if (checkVersion()) {
            // The session is cleared before config is requested, so routing reads state from the
            // new request.
            model.clearSession(control.getContext());
            model.requestAppConfig(control.getContext(), new ResponseCallback2() {
                @Override
                public void onResponse(Object result) {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    // Routing waits 3000 ms after the response; a failure also shows a toast.
                    handler.sendMessageDelayed(message, 3000);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                    // The toast appears at once, while routing still waits the full delay.
                    control.toast(errorMsg);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    handler.sendMessageDelayed(message, 3000);
                }
            });
        }

        // "ejs" and "provider" are the names DownloadPresenter2 uses when it invokes openNewPage.
        PluginManager.getInstance().register("speech", "provider", new SpeechProvider());
        // The speech utility is created with an "appid=" parameter built from the speech_appid
        // string resource.
        SpeechUtility.createUtility(AppContext.getApplication(), "appid=" + AppContext.getApplication().getString(R.string.speech_appid));
        PluginManager.getInstance().register("ejs", "provider", new OpenPagePlugin());
        // Allows the X5 environment to be downloaded without Wi-Fi before it is initialised with a
        // null callback.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(AppContext.getApplication(), null);
    }

    public boolean checkVersion() {
        String errorMsg = null;
        // String compareTo compares character by character: "7.5.2.a2-SNAPSHOT" and "7.3.0" first
        // differ at '5' and '3', so the result is positive, the test is false and no warning is
        // set.
        if ("7.5.2.a2-SNAPSHOT".compareTo("7.3.0") < 0) {
            errorMsg = "请升级basecore组件版本至7.3.0或以上";
        }
        if (errorMsg != null) {
            view.showWarning(errorMsg);
            return false;
        }
        return true;
    }
}
