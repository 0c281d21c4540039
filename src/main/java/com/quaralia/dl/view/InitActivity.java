/*
 * Runs the launch screen: it decides whether this launch is a duplicate, hides the system chrome,
 * and starts an IInit presenter once storage permission is granted, asking for it otherwise. The
 * presenter then steers the page through goMain, goEJSPage or showWarning, each of which closes
 * this activity, showWarning only after its dialog button is pressed. A refused permission leads
 * to a dialog whose buttons also close it.
 */
package com.quaralia.dl.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.net.RequestCallback;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.dl.impl.IInit;
import com.quaralia.dl.presenter.InitPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用启动页
 */

public class InitActivity extends FrmBaseActivity implements IInit.IView {
    private IInit.IPresenter presenter;
    private ImageView ivBg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Decides before super.onCreate whether this launch is redundant: either the intent was
        // brought to front, or this activity is not its task's root and came from the launcher's
        // main entry, as when the app icon is tapped while the app is already running. It finishes
        // only when AppManager still holds other activities, so with an empty stack the launch
        // always proceeds.
        boolean finish = false;
        {
            Intent intent = getIntent();
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish = true;
            } else if (!isTaskRoot()) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action))
                    finish = true;
            }
            finish = finish && !AppManager.getInstance().isActivityStackEmpty();
        }

        // super.onCreate and the layout still run for a redundant launch, before finish() is
        // called.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tbinitactivity);
        if (finish) {
            finish();
            return;
        }

        initView();

        // With storage granted the presenter starts at once; otherwise the answer to the request
        // arrives in onRequestPermissionsResult.
        if (PermissionUtil.checkPermissionAllGranted(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
            presenter = new InitPresenter(pageControl, this);
            presenter.start();
        } else {
            PermissionUtil.startRequestPermissions(getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUESTCODE_PERMISSION_STORAGE);
        }
    }


    public void initView() {
        DeviceUtil.setLightStatusBar(this, false);
        pageControl.setStatusPadding(false);
        pageControl.setStatusBarVisible(false);
        pageControl.getNavBar().hide();
    }


    @Override
    public void goMain() {
        // Finger lock is checked before gesture lock, so with both on only the finger login screen
        // is shown; each lock screen receives MainActivity.class.
        if (com.quaralia.ui.component.lockfinger.util.FingerLockUtil.isEnabled()) {
            FingerLoginActivity.go(this, MainActivity.class);
        } else if (com.quaralia.ui.component.lockpattern.util.GestureLockUtil.isEnabled()) {
            GestureLoginActivity.go(this, MainActivity.class);
        } else {
            MainActivity.go(getContext(), false);
        }

        // The launch screen closes in every branch.
        finish();
    }


    @Override
    public void goEJSPage(String pageUrl) {

        Map<String, String> map = new HashMap<>();
        map.put("pageUrl", pageUrl);
        // Opens the page through the plugin router's ejs/page/openPage route with the URL under
        // pageUrl; only a failure is acted on, by toasting its message.
        com.quaralia.plugin.router.PluginRouter.getInstance().route(this, "ejs", "page", "openPage", map, new RequestCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject response) {
                toast(msg);
            }
        });

        // Finishes right after routing, without waiting for the callback.
        finish();
    }

    @Override
    public void showWarning(String msg) {
        DialogUtil.showAlert(this, getString(com.quaralia.ui.R.string.warn), msg, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing the alert's button closes the launch screen.
                finish();
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the grant itself rather than reading grantResults.
        if (requestCode == PermissionUtil.REQUESTCODE_PERMISSION_STORAGE) {
            try {
                if (PermissionUtil.checkPermissionAllGranted(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
                    new InitPresenter(pageControl, this).start();
                } else {//没有权限, 跳转到设置界面，并退出程序
                    // If still refused, a confirm dialog explains the need: the first button opens
                    // the app settings and closes this screen, the second just closes it.
                    DialogUtil.showConfirm(getContext(), getString(R.string.permission_storage), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil.openSettings(getActivity());
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from this block is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty, so images sent by the presenter are not shown here.
     */
    @Override
    public void showImage(String filePath) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected boolean enableSlidClose() {
        // Answers false to the base activity's enableSlidClose check for this screen.
        return false;
    }
}
