/*
 * Drives the security settings page: password change, gesture lock, fingerprint lock and face
 * login state. start reads the current states from LockPatternUtil, FingerprintUtil and the model.
 * Each toggle opens a gesture or fingerprint screen, and onActivityResult then flips the stored
 * state and the switch once that screen returns. The gesture and fingerprint locks exclude each
 * other: while one is open, any change to the other is refused with a toast.
 */
package com.quaralia.dl.presenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quaralia.app.R;
import com.quaralia.dl.impl.ISecuritySetting;
import com.quaralia.dl.model.SecuritySettingModel;
import com.quaralia.dl.view.ChangePwdActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerprintUtil;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.LockPatternUtil;
import com.quaralia.ui.component.lockpattern.util.request.RequestCode;
import com.quaralia.ui.widget.dialog.DialogUtil;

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
        iView.showLockpatternSetting(LockPatternUtil.isOpened());
        // The fingerprint switch state is pushed only when the device supports fingerprints;
        // otherwise showLockfingerSetting is never called.
        if (FingerprintUtil.isSupported()) {
            iView.showLockfingerSetting(FingerprintUtil.isOpened());
        }
        int ret = iModel.getFaceLoginState();
        // A negative face login state leaves the face row untouched. A state of 1 means on, and
        // any other non-negative value means off; for example, 0 shows it off.
        if (ret > -1) {
            iView.showFaceLoginSetting(ret == 1);
        }
    }

    @Override
    public void changePwd() {
        ChangePwdActivity.go(control.getContext());
    }

    @Override
    public void setLockpattern(boolean on) {
        if (FingerprintUtil.isOpened()) {
            // 指纹解锁开启时提示先关闭指纹解锁
            control.toast(control.getContext().getString(R.string.set_toast_lockfinger_close));
        } else {
            // true leads to closing the gesture lock and false to creating one, so on is read as
            // the state before the tap.
            if (on) {
                goGesture(RequestCode.CLOSE_GESTURE);
            } else {
                goGesture(RequestCode.CREATE_GESTURE);
            }
        }
    }

    @Override
    public void setLockfinger() {
        if (LockPatternUtil.isOpened()) {
            // 手势密码开启时提示先关闭手势密码
            control.toast(control.getContext().getString(R.string.set_toast_lockpattern_close));
        } else {
            // With no enrolled fingerprints, the dialog offers the system settings screen instead
            // of starting verification.
            if (!FingerprintUtil.hasEnrolledFingerprints()) {
                // 提示后跳转系统设置页面
                DialogUtil.showConfirmDialog(control.getContext(), control.getContext()
                        .getString(R.string.prompt), control.getContext().getString(R.string.set_text_lockfinger_remind1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                control.getContext().startActivity(intent);
                            }
                        });
            } else {
                // 验证指纹
                FingerLoginActivity.go(control.getActivity());
            }
        }
    }

    @Override
    public void resetLockpattern() {
        goGesture(RequestCode.RESET_GESTURE);
    }

    @Override
    public void setFaceLogin(boolean on) {
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == RequestCode.CREATE_GESTURE) {
            LockPatternUtil.open();
            iView.showLockpatternSetting(true);
        } else if (requestCode == RequestCode.CLOSE_GESTURE) {
            LockPatternUtil.close();
            iView.showLockpatternSetting(false);
        } else if (requestCode == RequestCode.VERIFY_FINGER) {
            // 指纹验证成功
            if (FingerprintUtil.isOpened()) {
                FingerprintUtil.close();
                iView.showLockfingerSetting(false);
            } else {
                FingerprintUtil.open();
                iView.showLockfingerSetting(true);
            }
        }
    }

    /**
     * 根据请求码打开对应的手势密码页面
     *
     * @param requestCode
     */
    private void goGesture(int requestCode) {
        // The request code is also handed to the started screen; request codes not listed here
        // start nothing.
        if (requestCode == RequestCode.CREATE_GESTURE) {
            CreateGestureActivity.go(control.getActivity(), requestCode);
        } else if (requestCode == RequestCode.RESET_GESTURE) {
            GestureLoginActivity.goReset(control.getActivity(), requestCode);
        } else if (requestCode == RequestCode.CLOSE_GESTURE) {
            GestureLoginActivity.goClose(control.getActivity(), requestCode);
        }
    }
}
