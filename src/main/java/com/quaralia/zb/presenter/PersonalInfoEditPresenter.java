/*
 * Edits a single personal profile field. The model is built from the launching intent and supplies
 * the field's key and current value, which start() shows. save() checks non-empty text against a
 * rule chosen by the key, then sends it through the model under the loading indicator. On success
 * it returns the key and the new text to the caller with RESULT_OK and closes the screen.
 */
package com.quaralia.zb.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.Validator;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.IPersonalInfoEdit;
import com.quaralia.zb.model.PersonalInfoEditModel;
import com.google.gson.JsonObject;

public class PersonalInfoEditPresenter implements IPersonalInfoEdit.IPersenter {
    private PageControl pageControl;
    private IPersonalInfoEdit.IView iView;
    private IPersonalInfoEdit.IModel iModel;

    public PersonalInfoEditPresenter(PageControl pageControl, IPersonalInfoEdit.IView iView) {
        this.pageControl = pageControl;
        this.iView = iView;
        this.iModel = new PersonalInfoEditModel(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        iView.showTextValue(iModel.getKey(), iModel.getValue());
    }

    @Override
    public void save(final String text) {
        String key = iModel.getKey();
        // Empty text skips every check, so clearing a field is sent to the model as is.
        if (!"".equals(text)) {
            //检验文本内容是否有效
            if (TextUtils.equals(key, "mobile")) {
                if (!Validator.isMobile(text)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_mobile_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "telephoneoffice")) {
                if (!Validator.isPhone(text) && !Validator.isMobile(text)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "telephonehome")) {
                if (!Validator.isPhone(text) && !Validator.isMobile(text)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "email")) {
                // The email key is checked with isEmail; any failed check shows a toast and
                // returns before any request is sent.
                if (!Validator.isEmail(text)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_email_format_error));
                    return;
                }
            } else {
                // Any other key must pass isValidNumber; for example, text "abc" under such a key
                // is rejected.
                if (!Validator.isValidNumber(text)) {
                    pageControl.toast(pageControl.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            }
        }

        pageControl.showLoading();
        iModel.updateInfo(pageControl.getContext(), text, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                pageControl.hideLoading();
                pageControl.toast(pageControl.getContext().getString(com.quaralia.ui.R.string.toast_save_success));

                // The caller receives the field's key under "key" and the saved value under
                // "text".
                Intent data = new Intent();
                data.putExtra("key", iModel.getKey());
                data.putExtra("text", text);
                //把返回数据存入Intent
                pageControl.getActivity().setResult(Activity.RESULT_OK, data);
                pageControl.getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.hideLoading();
                // Uses the server's message when there is one and the generic save-failed text
                // when it is empty.
                pageControl.toast(TextUtils.isEmpty(errorMsg) ? pageControl.getContext().getString(com.quaralia.ui.R.string.toast_save_fail) : errorMsg);
            }
        });
    }
}
