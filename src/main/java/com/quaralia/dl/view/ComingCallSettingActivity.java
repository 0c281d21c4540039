/*
 * Settings page for the incoming-call window. A switch stores "1" or "0" under the user's
 * coming-call config key, and a button resynchronizes the organization and shows the last sync
 * time. On Android M and later, turning the switch on needs the overlay permission. If that
 * permission is missing, the system settings screen opens and onActivityResult completes or
 * reverts the change. The row click toggles the switch only after a sync time is shown.
 */
package com.quaralia.dl.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.config.UserContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 来电小窗口
 */
public class ComingCallSettingActivity extends FrmBaseActivity {

    @BindView(R.id.tb)
    SwitchButton tbOpenFile;
    @BindView(R.id.tv_syn_time)
    TextView tvSynTime;
    /**
     * Mirrors the stored switch value; the change listener compares against it to skip redundant
     * writes.
     */
    private boolean isOpen;
    private String lastSynTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_comingcallset_activity);

        initView();
    }

    public void initView() {
        setTitle(getString(R.string.coming_call_title));
        // Only "1" counts as on; any other or missing value starts the switch off.
        isOpen = TextUtils.equals("1", AppConfig.getConfigValue(UserContext.getComingCallKey()));
        tbOpenFile.setChecked(isOpen);
        tbOpenFile.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Ignores changes that already match the saved state, such as the programmatic
                // uncheck after a denied permission.
                if (isChecked == isOpen) {
                    return;
                }
                if (isChecked) {
                    // When permission is missing, isOpen stays false and nothing is saved here.
                    // The switch stays checked until onActivityResult settles it.
                    if (hasPermission()) {
                        isOpen = true;
                        AppConfig.setConfigValue(UserContext.getComingCallKey(), "1");
                    }
                } else {
                    isOpen = false;
                    AppConfig.setConfigValue(UserContext.getComingCallKey(), "0");
                }
            }
        });

        String synTime = AppConfig.getConfigValue("key_lastSynTime");
        if (!TextUtils.isEmpty(synTime)) {
            // The stored string is parsed and reformatted with the same format before display.
            lastSynTime = TimeUtil.formatDate(TimeUtil.parseDate(synTime, TimeUtil.DATE_FORMAT), TimeUtil.DATE_FORMAT);
            tvSynTime.setText(lastSynTime);
        }

    }

    @OnClick
    public void clickSwtich(){
        // The sync time label doubles as a flag: before any sync, this click handler shows a hint
        // instead of toggling the switch.
        if (TextUtils.isEmpty(tvSynTime.getText().toString())){
            toast(getString(R.string.coming_call_no_syn));
        }else {
            // Toggling goes through the change listener, which does the saving and the permission
            // check.
            tbOpenFile.setChecked(!tbOpenFile.isChecked());
        }
    }

    @OnClick
    public void synOrg() {
        DialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.org_syn_now), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading(getString(R.string.org_issyning));
                Map<String, String> param = new HashMap<>();
                param.put("method", "synOrganization");
                param.put("issynall", "1");
                PluginManager.getInstance().invoke(pageControl.getContext(), "contact.provider.serverOperation", param, new ResponseCallback2<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        hideLoading();
                        toast(getString(R.string.org_syn_success));
                        // After a successful sync, the displayed time is re-read from the config
                        // rather than taken from the response.
                        String synTime = AppConfig.getConfigValue("key_lastSynTime");
                        lastSynTime = TimeUtil.formatDate(TimeUtil.parseDate(synTime, TimeUtil.DATE_FORMAT), TimeUtil.DATE_FORMAT);
                        tvSynTime.setText(lastSynTime);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        hideLoading();
                        toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.org_syn_fail) : errorMsg);
                    }
                });
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the settings screen started in hasPermission.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                isOpen = true;
                AppConfig.setConfigValue(UserContext.getComingCallKey(), "1");
            } else {
                // If the listener fires for this uncheck, isChecked false equals isOpen, so it
                // returns early without a write.
                tbOpenFile.setChecked(false);
            }
        }
    }

    /**
     * Before Android M it returns true at once, with no overlay check. From M on, without
     * permission it starts the settings screen and returns false, leaving the result to
     * onActivityResult.
     */
    public boolean hasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            } else {
                toast(getString(R.string.coming_call_permission));
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                startActivityForResult(intent, 0);
                return false;
            }
        } else {
            return true;
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, ComingCallSettingActivity.class);
        context.startActivity(intent);
    }
}
