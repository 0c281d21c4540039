/*
 * Settings screen for the incoming-call feature and for organization sync. The switch state is
 * stored under the per-user coming-call key as "1" or "0", and isOpen mirrors it. On API 23 and
 * later, turning the switch on needs the draw-over-other-apps permission; it is requested through
 * the system settings screen and confirmed in onActivityResult. The switch row can be toggled only
 * once a sync time is shown. synOrg runs an organization sync after a confirmation dialog, then
 * reloads the stored sync time.
 */
package com.quaralia.zb.view;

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
import com.quaralia.core.config.UserContext;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ComingCallSettingActivity extends FrmBaseActivity {

    @BindView(R.id.tb)
    SwitchButton tbOpenFile;
    @BindView(R.id.tv_syn_time)
    TextView tvSynTime;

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
        // Any stored value other than "1", including no value, counts as off.
        isOpen = TextUtils.equals("1", AppConfig.getConfigValue(UserContext.getComingCallKey()));
        tbOpenFile.setChecked(isOpen);
        tbOpenFile.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean checked) {
                // Ignores changes that already match the stored state, such as the
                // setChecked(false) call in onActivityResult after a denied permission.
                if (checked == isOpen) {
                    return;
                }
                if (checked) {
                    // Without the permission, isOpen stays false and nothing is saved. The switch
                    // stays on until onActivityResult either saves the state or unchecks it.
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
        String lastSynIso = AppConfig.getConfigValue("key_lastSynTime");
        // The stored time is parsed and reformatted with the same pattern. With no stored value
        // the label stays empty, which clickSwtich treats as never synced.
        if (!TextUtils.isEmpty(lastSynIso)) {
            lastSynTime = TimeUtil.format(TimeUtil.parse(lastSynIso, TimeUtil.DATE_TIME_FORMAT), TimeUtil.DATE_TIME_FORMAT);
            tvSynTime.setText(lastSynTime);
        }
    }

    @OnClick
    public void clickSwtich() {
        // Only the label decides whether toggling is allowed. The toggle goes through setChecked,
        // so the change listener and its permission check still apply.
        if (TextUtils.isEmpty(tvSynTime.getText().toString())) {
            toast(getString(R.string.coming_call_no_syn));
        } else {
            tbOpenFile.setChecked(!tbOpenFile.isChecked());
        }
    }

    @OnClick
    public void synOrg() {
        DialogUtil.showConfirmDialog(pageControl.getActivity(), pageControl.getActivity()
                .getString(R.string.prompt), pageControl.getActivity()
                .getString(R.string.org_syn_now), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                showLoading(getString(R.string.org_issyning));

                Map<String, String> par = new HashMap<>();
                par.put("method", "synOrganization");
                par.put("issynall", "1");
                PluginManager.getInstance().invoke(pageControl.getActivity(), "contact.provider.serverOperation", par, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        hideLoading();
                        toast(getString(R.string.org_syn_success));
                        // The label is refreshed from the stored key_lastSynTime, not from the
                        // response.
                        String lastSynIso = AppConfig.getConfigValue("key_lastSynTime");
                        lastSynTime = TimeUtil.format(TimeUtil.parse(lastSynIso, TimeUtil.DATE_TIME_FORMAT), TimeUtil.DATE_TIME_FORMAT);
                        tvSynTime.setText(lastSynTime);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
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
        // Request code 0 is the code hasPermission uses for the overlay settings screen. Earlier
        // API levels have nothing to check.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                tbOpenFile.setChecked(false);
            } else {
                // Permission granted: saves the on state that onCheckedChanged skipped while it
                // waited for the permission.
                isOpen = true;
                AppConfig.setConfigValue(UserContext.getComingCallKey(), "1");
            }
        }
    }

    public boolean hasPermission() {
        // Before API 23 the overlay permission is granted at install, so true is returned
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(ComingCallSettingActivity.this)) {
                return true;
            } else {
                toast(getString(R.string.coming_call_permission));
                // Returns false at once; the outcome arrives later in onActivityResult with
                // request code 0.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 0);
                return false;
            }
        }
        return true;
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, ComingCallSettingActivity.class);
        context.startActivity(intent);
    }

}
