/*
 * Shows the about screen with a hard-coded version label. Tapping the update row, which the view
 * binding wires to checkUpdate, runs an update check. Ten quick taps on the icon open
 * ConfigActivity. The update helper is built on first use and then reused. A handler resets the
 * tap counter once a second passes without a new tap.
 */
package com.quaralia.dl.view;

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
import com.quaralia.dl.bean.UpdateBean;
import com.quaralia.dl.util.UpdateApp;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

public class AboutActivity extends FrmBaseActivity {

    @BindView(R.id.tv_version)
    TextView tvVersion;

    private UpdateApp updateApp;
    /**
     * Counts icon taps since the last one-second pause; both showDebug and the handler change it
     * on the main thread.
     */
    private int clickCount = 0;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any delivered message means the user paused long enough, so the tap sequence starts
            // over.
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

    @OnClick
    public void checkUpdate() {
        if (updateApp == null) {
            updateApp = new UpdateApp(pageControl);
        }
        // While an earlier check is still waiting, a new one is skipped, so loading dialogs do not
        // stack.
        if (!updateApp.isWaitingUpdate()) {
            showLoading(getString(R.string.about_checkupdate));
            updateApp.checkUpdate(new ResponseCallback2<UpdateBean>() {

                @Override
                public void onResponse(UpdateBean response) {
                    hideLoading();
                    // The helper decides from its own state whether to offer an update; the
                    // response is not read here.
                    updateApp.updateOrNot();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    hideLoading();
                    pageControl.toast(errorMsg);
                }

            });
        }
    }

    @OnClick
    public void showDebug() {
        // Removing the pending reset before posting a new one restarts the one-second window from
        // each tap.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
        // Trace: taps one to nine raise the count to 9, and the tenth sees 9 and opens
        // ConfigActivity. Later taps see 10 or more and do nothing until the count resets.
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
