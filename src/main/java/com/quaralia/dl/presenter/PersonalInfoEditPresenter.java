/*
 * Validates and saves one edited personal-info field, then hands the new value back to the screen
 * that opened this one. The model is built from the launching Intent and supplies the field key
 * and its current value. start pushes both to the view. save checks the value against a rule
 * chosen by the key, then asks the model to update it. On success the activity finishes with
 * RESULT_OK and an Intent holding "key" and "text"; on failure the page stays open and a toast is
 * shown.
 */
package com.quaralia.dl.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.ValidateUtil;
import com.quaralia.dl.impl.IPersonalInfoEdit;
import com.quaralia.dl.model.PersonalInfoEditModel;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

/**
 * 个人信息编辑
 */
public class PersonalInfoEditPresenter implements IPersonalInfoEdit.IPersenter {
    private IPersonalInfoEdit.IView iView;
    private PageControl pageControl;
    private IPersonalInfoEdit.IModel iModel;

    public PersonalInfoEditPresenter(PageControl control, IPersonalInfoEdit.IView iView) {
        this.pageControl = control;
        this.iView = iView;
        // The model is given the Intent that opened the activity, and start and save read the
        // field key through it.
        iModel = new PersonalInfoEditModel(control.getActivity().getIntent());
    }

    @Override
    public void start() {
        iView.showTextValue(iModel.getKey(), iModel.getValue());
    }

    @Override
    public void save(final String value) {
        String key = iModel.getKey();
        // An empty value skips every format check and goes straight to the update, so a field can
        // be cleared whatever its key; for example, key "email" with value "" is saved without
        // calling isEmail.
        if (!"".equals(value)) {
            if (TextUtils.equals(key, "mobile")) {
                if (!ValidateUtil.isMobile(value)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_mobile_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "telephoneoffice")) {
                // Office and home numbers accept a value that passes either the telephone check or
                // the mobile check; only a value both reject stops the save.
                if (!ValidateUtil.isTelephone(value) && !ValidateUtil.isMobile(value)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "telephonehome")) {
                if (!ValidateUtil.isTelephone(value) && !ValidateUtil.isMobile(value)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "email")) {
                if (!ValidateUtil.isEmail(value)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_email_format_error));
                    return;
                }
            } else {
                // Any key not named above, for example "shortmobile", falls back to the number
                // check.
                if (!ValidateUtil.isNumber(value)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            }
        }

        // Both callbacks below hide the loading indicator shown here, whichever way the request
        // ends.
        pageControl.showLoading();
        iModel.updateInfo(pageControl.getContext(), value, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                pageControl.hideLoading();
                pageControl.toast(pageControl.getContext().getString(com.quaralia.ui.R.string.toast_save_success));
                Intent lIntent = new Intent();
                // The result Intent carries the key and the value as the user typed it, not a
                // value read back from the server.
                lIntent.putExtra("key", iModel.getKey());
                lIntent.putExtra("text", value);
                pageControl.getActivity().setResult(Activity.RESULT_OK, lIntent);
                pageControl.getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.hideLoading();
                // A server message, when present, is shown as is; only a null or empty message
                // falls back to the generic save-failed text.
                pageControl.toast(TextUtils.isEmpty(errorMsg) ? pageControl.getContext().getString(com.quaralia.ui.R.string.toast_save_fail) : errorMsg);
            }
        });
    }
}
