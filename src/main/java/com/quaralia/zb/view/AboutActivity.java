/*
 * Shows the app version and offers an update check. The check reuses one UpdateApp and sends no
 * request while an update is waiting; a loading indicator stays up until the callback. Tapping the
 * icon ten times, each tap within one second of the last, opens ConfigActivity. A delayed handler
 * message resets the tap counter.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.bean.UpdateBean;
import com.quaralia.zb.util.UpdateApp;
import com.google.gson.JsonObject;

public class AboutActivity extends FrmBaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;

    private int clickCount = 0;
    /**
     * Each message resets the tap counter. showDebug reposts it with a one-second delay, so a
     * pause of one second between taps starts the count again.
     */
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
        setLayout(R.layout.wpl_about_activity);
        setTitle(getString(R.string.about_title));
        tvVersion.setText("V1.0.5");
    }

    private UpdateApp updateApp;

    @OnClick
    public void checkUpdate() {
        // Created on the first tap and then kept, so isWaitingUpdate still reflects an update
        // started by an earlier tap.
        if (null == updateApp) {
            updateApp = new UpdateApp(pageControl);
        }
        if (updateApp.isWaitingUpdate()) {
            //正在下载，不允许
        } else {
            showLoading(getString(R.string.about_checkupdate));
            updateApp.checkUpdate(new ResponseCallback2<UpdateBean>() {
                @Override
                public void onResponse(UpdateBean response) {
                    hideLoading();
                    updateApp.updateOrNot();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                    hideLoading();
                    pageControl.toast(errorMsg);
                }
            });
        }
    }

    @OnClick
    public void showDebug() {
        // Only one pending reset may exist at a time, so any earlier pending reset is removed
        // before the new one is posted.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
        // The count is checked before it is incremented, so the tenth tap (count 9) opens the
        // config screen. Further taps push the count past 9 and do nothing until a one-second
        // pause resets it.
        if (clickCount == 9) {
            ConfigActivity.go(getContext());
        }
        clickCount++;
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

}
