/*
 * Change-password screen: the navigation bar's left button cancels and its first right button
 * submits. Submitting trims the three fields and validates them in order, stopping at the first
 * problem. Only when every check passes is the request sent through PluginManager to the contact
 * provider. On success a dialog that cannot be cancelled appears, and its single button logs the
 * user out. On failure the screen shows the server's message, or a default text if there is none.
 */
package com.quaralia.zb.view;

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
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.IconDialog;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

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

    public void initView() {
        // Replaces the back arrow with a text Cancel button and shows Save as the first right
        // button. onNbLeft and onNbRight handle clicks on them.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.save));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        finish();
    }

    @Override
    public void onNbRight(View view, int finalPosition) {
        super.onNbRight(view, finalPosition);
        // Values are trimmed, so input made only of spaces counts as empty, and leading or
        // trailing spaces are never part of the password sent.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String newPwd2 = etConfirmNewPwd.getText().toString().trim();
        // Checks run in this order: old empty, new empty, confirmation empty, new differs from
        // confirmation, new equals old. For example, old "a", new "b" and confirmation "c" stop at
        // the mismatch toast. The three empty cases also focus the field and put the cursor at its
        // end.
        if (TextUtils.isEmpty(oldPwd)) {
            toast(getString(R.string.pwd_input_old));
            etOldPwd.requestFocus();
            etOldPwd.setSelection(etOldPwd.getText().length());
        } else if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.pwd_input_new));
            etNewPwd.requestFocus();
            etNewPwd.setSelection(etNewPwd.getText().length());
        } else if (TextUtils.isEmpty(newPwd2)) {
            toast(getString(R.string.pwd_confirm_new));
            etConfirmNewPwd.requestFocus();
            etConfirmNewPwd.setSelection(etConfirmNewPwd.getText().length());
        } else if (!TextUtils.equals(newPwd, newPwd2)) {
            toast(getString(R.string.pwd_notsame_error));
        } else if (TextUtils.equals(newPwd, oldPwd)) {
            toast(getString(R.string.pwd_same_error));
        } else {
            showLoading();
            // The method key names the server operation, and the trimmed old and new values are
            // passed as they are.
            Map<String, String> par = new HashMap<>();
            par.put("method", "editPersonalPwd");
            par.put("oldpwd", oldPwd);
            par.put("newpwd", newPwd);
            PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", par, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    hideLoading();
                    IconDialog.Builder builder = new IconDialog.Builder(getContext());
                    // Back presses and outside taps cannot dismiss the dialog, so the user can
                    // leave it only through the button, which logs out.
                    builder.setCancelable(false);
                    builder.setIcon(com.quaralia.ui.R.mipmap.img_modify_success_pic);
                    builder.setTitle(getString(R.string.pwd_change_success));
                    builder.setMessage(getString(R.string.pwd_relogin));
                    builder.setPositiveButton(getString(R.string.pwd_change_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FrmApplication.getInstance().logout(ChangePwdActivity.this.getContext());
                        }
                    });
                    builder.create().show();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                    hideLoading();
                    // Falls back to the local failure text when the server message is null or
                    // empty.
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
