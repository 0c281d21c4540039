/*
 * Validates and saves one edited contact field. The model is built from the launching Intent and
 * supplies the field key and its current value. save checks the new text against a rule chosen by
 * that key and sends it through the model. On success it returns the key and text to the caller as
 * the activity result and finishes.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.PersonalInfoEditContract;
import com.quaralia.app.message.EditContactModel;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.FormatUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

public class EditContactPresenter implements PersonalInfoEditContract.PersonalInfoEditPresenter {
    private PageControl control;
    private PersonalInfoEditContract.PersonalInfoEditCallback view;
    private PersonalInfoEditContract.PersonalInfoEditModel model;

    public EditContactPresenter(PageControl pageControl, PersonalInfoEditContract.PersonalInfoEditCallback callback) {
        control = pageControl;
        view = callback;
        model = new EditContactModel(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        view.showTextValue(model.getKey(), model.getValue());
    }

    @Override
    public void save(final String newText) {
        // oldValue holds the model's key, not a value, and that key picks the validation rule
        // below.
        String oldValue = model.getKey();
        // An empty string skips every check and is sent as is, which lets a field be cleared.
        if (!"".equals(newText)) {
            if (TextUtils.equals(oldValue, "mobile")) {
                if (!FormatUtil.isMobile(newText)) {
                    control.showToast(control.getContext().getString(R.string.user_mobile_format_error));
                    return;
                }
            } else if (TextUtils.equals(oldValue, "telephoneoffice")) {
                // Office and home numbers accept either a landline or a mobile format.
                if (!FormatUtil.isTelephone(newText) && !FormatUtil.isMobile(newText)) {
                    control.showToast(control.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(oldValue, "telephonehome")) {
                if (!FormatUtil.isTelephone(newText) && !FormatUtil.isMobile(newText)) {
                    control.showToast(control.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(oldValue, "email")) {
                if (!FormatUtil.isEmail(newText)) {
                    control.showToast(control.getContext().getString(R.string.user_email_format_error));
                    return;
                }
            } else {
                // Any other key, for example shortmobile, must pass FormatUtil.isNumber.
                if (!FormatUtil.isNumber(newText)) {
                    control.showToast(control.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            }
        }
        // Loading is shown only after validation passes, so rejected input returns with just a
        // toast.
        control.showLoading();
        model.updateInfo(control.getContext(), newText, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                control.hideLoading();
                control.showToast(control.getContext().getString(R.string.toast_save_success));
                Intent data = new Intent();
                // The caller receives the edited key under "key" and the saved text under "text",
                // together with RESULT_OK.
                data.putExtra("key", model.getKey());
                data.putExtra("text", newText);
                control.getActivity().setResult(Activity.RESULT_OK, data);
                control.getActivity().finish();
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail) {
                control.hideLoading();
                // Uses the server message when present, otherwise the generic toast_save_fail
                // text.
                control.showToast(TextUtils.isEmpty(message) ? control.getContext().getString(R.string.toast_save_fail) : message);
            }
        });
    }
}
