/*
 * Runs the startup screen: a version check gates error-log upload, an app-config request and a
 * delayed routing message, and after that speech-plugin and X5 web SDK setup follow. The handler
 * receives message 1 three seconds after start. It sends the user to the main page when logged in;
 * otherwise to the jump URL page, to the login page when a token exists, or to a warning. Message
 * 0 instead shows a warning built from its text.
 */
package com.quaralia.zb.presenter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.speech.plugin.SpeechProvider;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.IInit;
import com.quaralia.zb.model.InitModel;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.smtt.sdk.QbSdk;

public class InitPresenter implements IInit.IPresenter {
    private PageControl pageControl;
    private IInit.IView initView;
    private IInit.IModel initModel;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A page closed meanwhile neither routes nor warns.
            if (pageControl.getActivity().isFinishing()) {
                return;
            }
            // For what 0, a missing or empty text falls back to the init_exit string.
            if (msg.what == 0) {
                String msgstr = (String) msg.obj;
                if (TextUtils.isEmpty(msgstr)) {
                    msgstr = pageControl.getContext().getString(R.string.init_exit);
                }
                initView.showWarning(msgstr);
            } else if (msg.what == 1) {
                // Routing order: logged-in users go to main; otherwise a non-empty jump URL wins
                // over the token check; with neither, only the exit warning is shown.
                if (initModel.getIsLogin()) {
                    initView.goMain();
                } else {
                    String jmurl = initModel.getJunmUrl();
                    if (!TextUtils.isEmpty(jmurl)) {
                        initView.goEJSPage(jmurl);
                    } else {
                        String token = AppConfig.getInstance().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            initView.goLogin();
                        } else {
                            String msgstr = pageControl.getContext().getString(R.string.init_exit);
                            initView.showWarning(msgstr);
                        }
                    }
                }
            }
        }
    };

    public InitPresenter(PageControl pageControl, IInit.IView initView) {
        this.pageControl = pageControl;
        this.initView = initView;
        this.initModel = new InitModel();
    }

    @Override
    public void start() {
        if (checkEnvironment()) {
            //上传手机错误日志
            initModel.uploadErrorLog(pageControl.getContext());
            //更新app配置信息
            initModel.requestAppConfig(pageControl.getContext(), new ResponseCallback2() {
                // A config success needs no action here; only a failure is toasted.
                @Override
                public void onResponse(Object bean) {
                }

                @Override
                public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                    pageControl.toast(errorMsg);
                }
            });
            // Routing is queued rather than run directly, so it does not wait for the config
            // request to finish.
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessageDelayed(message, 3000);//3000是设置启动页的时间间隔
        }

        // Plugin registration and SDK setup run even when checkEnvironment fails.
        PluginManager.getInstance().registerProvider("speech", "provider", new SpeechProvider());
        // The speech SDK is created with the app id read from resources.
        SpeechUtility.createUtility(FrmApplication.getApplication(), "appid=" + FrmApplication.getApplication().getString(R.string.speech_appid));
        // X5 is allowed to download over non-Wi-Fi networks before its environment is initialised.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(FrmApplication.getApplication(), null);
    }

    /**
     * 检测当前环境
     */
    @Override
    public boolean checkEnvironment() {
        String warning = null;

        // Strings are compared character by character: here the third characters differ, '5'
        // against '3', so compareTo is positive, no warning is set and true is returned.
        if ("7.5.2.a2-SNAPSHOT".compareTo("7.3.0") < 0) {
            warning = "请升级basecore组件版本至7.3.0或以上";
        }
        if (warning != null) {
            initView.showWarning(warning);
            return false;
        } else {
            return true;
        }
    }
}
