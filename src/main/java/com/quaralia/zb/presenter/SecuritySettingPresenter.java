/*
 * Manages a security settings page: gesture lock, fingerprint lock, face login and password
 * change. start reads the current states from GestureConfig, FingerprintConfig and the model, and
 * shows only the settings that apply. Each lock is blocked with a toast while the other is open.
 * Gesture actions open a lock activity with a request code, and onActivityResult applies the
 * matching open or close to the config and the view.
 */
package com.quaralia.zb.presenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerprintConfig;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;
import com.quaralia.ui.component.lockpattern.util.constant.GestureRequestCode;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.ISecuritySetting;
import com.quaralia.zb.model.SecuritySettingModel;
import com.quaralia.zb.view.ChangePwdActivity;

public class SecuritySettingPresenter implements ISecuritySetting.IPresenter {
    private PageControl control;
    private ISecuritySetting.IView iView;
    private ISecuritySetting.IModel iModel;
    private Dialog dialog;

    public SecuritySettingPresenter(PageControl control, ISecuritySetting.IView iView) {
        this.control = control;
        this.iView = iView;
        iModel = new SecuritySettingModel();
    }

    @Override
    public void start() {
        iView.showLockpatternSetting(GestureConfig.isGestureOpen());
        // The fingerprint setting is shown only on devices that support fingerprints.
        if (FingerprintConfig.isFingerSupported()) {
            iView.showLockfingerSetting(FingerprintConfig.isFingerOpen());
        }
        // A negative state hides face login entirely. 1 shows it switched on, and any other
        // non-negative value, for example 0, shows it switched off.
        int state = iModel.getFaceLoginState();
        if(state>-1){
            iView.showFaceLoginSetting(state==1);
        }
    }

    @Override
    public void changePwd() {
        ChangePwdActivity.go(control.getContext());
    }

    @Override
    public void setLockfinger() {
        if (GestureConfig.isGestureOpen()) {
            control.toast(control.getContext().getString(R.string.set_toast_lockpattern_close));
        }
        else {
            // With no enrolled fingerprints, the alert's button opens the system settings screen
            // instead of the fingerprint flow.
            if (!FingerprintConfig.hasFingerprints()) {
                DialogUtil.showAlertDialog(control.getContext(), control.getContext().getString(R.string.prompt),control.getContext().getResources().getString(R.string.set_text_lockfinger_remind1), true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent lockfingerSetting = new Intent(Settings.ACTION_SETTINGS);
                                control.getContext().startActivity(lockfingerSetting);
                            }
                        });
            }
            else {
                FingerLoginActivity.go(control.getActivity());
            }
        }
    }

    @Override
    public void setLockpattern(boolean change) {
        // The fingerprint check also blocks closing a gesture lock, not only creating one.
        if (FingerprintConfig.isFingerOpen()) {
            control.toast(control.getContext().getString(R.string.set_toast_lockfinger_close));
        }
        else {
            // change true means an existing gesture lock is being closed; false means a new one is
            // being created.
            if (change) {
                goGesture(GestureRequestCode.REQUEST_CLOSE);
            }
            else {
                goGesture(GestureRequestCode.REQUEST_CREATE);
            }
        }
    }

    @Override
    public void setFaceLogin(boolean on) {

    }

    @Override
    public void resetLockpattern() {
        // Reset skips the fingerprint check that setLockpattern applies.
        goGesture(GestureRequestCode.REQUEST_RESET);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // REQUEST_RESET has no branch here, so a reset result changes neither the stored state nor
        // the switch.
        if (requestCode == GestureRequestCode.REQUEST_CREATE) {
            //创建手势密码
            GestureConfig.openGesture();
            iView.showLockpatternSetting(true);
        }
        else if (requestCode == GestureRequestCode.REQUEST_CLOSE) {
            //取消手势密码
            GestureConfig.closeGesture();
            iView.showLockpatternSetting(false);
        }
        else if (requestCode == GestureRequestCode.REQUEST_FINGER) {
            // The fingerprint result flips the stored state and ignores data: an open lock is
            // closed, and a closed one is opened.
            if (FingerprintConfig.isFingerOpen()) {
                FingerprintConfig.closeFinger();
                iView.showLockfingerSetting(false);
            }
            else {
                FingerprintConfig.openFinger();
                iView.showLockfingerSetting(true);
            }
        }
    }

    /**
     * Maps each request code to its lock activity and passes the code along; any other code does
     * nothing.
     */
    private void goGesture(int type) {
        if (type == GestureRequestCode.REQUEST_CREATE) {
            CreateGestureActivity.go(control.getActivity(), type);
        }
        else if (type == GestureRequestCode.REQUEST_RESET) {
            GestureLoginActivity.goReset(control.getActivity(), type);
        }
        else if (type == GestureRequestCode.REQUEST_CLOSE) {
            GestureLoginActivity.goClose(control.getActivity(), type);
        }
    }
}
