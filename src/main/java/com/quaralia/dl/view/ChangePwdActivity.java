/*
 * Lets the user change their password. The left nav button cancels. The right button validates
 * three fields and sends the change through the plugin manager. On success, a dialog that cannot
 * be dismissed reports the change, and its button calls relogin. On failure, the server message,
 * or a default one, is shown as a toast.
 */
package com.quaralia.dl.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.CustomDialog;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ChangePwdActivity extends FrmBaseActivity {

    @BindView(R.id.et_oldpwd)
    EditText etOldPwd;
    @BindView(R.id.et_newpwd)
    EditText etNewPwd;
    @BindView(R.id.et_confirmnewpwd)
    EditText etConfirmNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_changedpwd_activity);
        setTitle(getString(R.string.pwd_change_title));

        initView();
    }

    /**
     * Replaces the back arrow with a text Cancel button and shows a Save button in the first right
     * slot; onNbRight handles that slot.
     */
    public void initView() {
        pageControl.getNavBar().hideBackButton();
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.save));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        // Cancel discards any typed input by closing the screen without a request.
        finish();
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        // Inputs are trimmed, so a field of only spaces counts as empty, and "abc " matches "abc".
        String oldpwd = etOldPwd.getText().toString().trim();
        String newpwd = etNewPwd.getText().toString().trim();
        String confirmnewpwd = etConfirmNewPwd.getText().toString().trim();
        // Checks run in order and stop at the first failure. The empty-field cases also focus the
        // offending field and put the cursor at its end.
        if (TextUtils.isEmpty(oldpwd)) {
            toast(getString(R.string.pwd_input_old));
            etOldPwd.requestFocus();
            etOldPwd.setSelection(etOldPwd.getText().length());
        } else if (TextUtils.isEmpty(newpwd)) {
            toast(getString(R.string.pwd_input_new));
            etNewPwd.requestFocus();
            etNewPwd.setSelection(etNewPwd.getText().length());
        } else if (TextUtils.isEmpty(confirmnewpwd)) {
            toast(getString(R.string.pwd_confirm_new));
            etConfirmNewPwd.requestFocus();
            etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length());
        } else if (!TextUtils.equals(newpwd, confirmnewpwd)) {
            toast(getString(R.string.pwd_notsame_error));
        } else if (TextUtils.equals(newpwd, oldpwd)) {
            toast(getString(R.string.pwd_same_error));
        } else {
            showLoading();
            Map<String, String> param = new HashMap<>();
            // The request carries a method name plus both trimmed passwords and goes to the
            // contact provider's server operation.
            param.put("method", "editPersonalPwd");
            param.put("oldpwd", oldpwd);
            param.put("newpwd", newpwd);
            PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", param, new ResponseCallback2<JsonObject>() {

                @Override
                public void onResponse(JsonObject response) {
                    hideLoading();
                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                    // The dialog cannot be cancelled, so the confirm button, which calls relogin,
                    // is the only way out.
                    builder.setCancelable(false);
                    builder.setImage(com.quaralia.ui.R.mipmap.img_modify_success_pic);
                    builder.setTitle(getString(R.string.pwd_change_success));
                    builder.setMessage(getString(R.string.pwd_relogin));
                    builder.setPositiveButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppContext.getInstance().relogin(getContext());
                        }
                    });
                    builder.create().show();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    hideLoading();
                    // Falls back to the local failure text when the server gives no message.
                    pageControl.toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.pwd_change_fail) : errorMsg);
                }
            });
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }
}
