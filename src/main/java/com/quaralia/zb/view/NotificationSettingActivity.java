/*
 * Lets the user choose whether notifications are received and whether they use sound and
 * vibration, and shows per-message-type switches loaded by NotificationSettingPresenter. The
 * chosen mode is saved as one string code in AppConfig under UserContext.getNotificationKey(): -1
 * off, 0 silent, 1 sound, 2 vibrate, 3 both. initView reads that code to set the switches. After
 * that, every switch change, including those in MessageTypeAdapter rows, comes back through
 * onCheckedChanged. The three main switches rewrite the code through setNotification, while row
 * switches go to presenter.setNoDisturb.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.config.UserContext;
import com.quaralia.core.config.AppConfig;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.zb.adapter.MessageTypeAdapter;
import com.quaralia.zb.impl.INotificationSetting;
import com.quaralia.zb.presenter.NotificationSettingPresenter;

import java.util.List;
import java.util.Map;

/**
 * 接收通知设置
 */

public class NotificationSettingActivity extends FrmBaseActivity implements SwitchButton.OnCheckedChangeListener,
        INotificationSetting.IView {
    /**
     * Stored codes: setNotification writes them and initView reads them back.
     */
    public static final String NOTIFICATION_COLOSE = "-1";
    public static final String NOTIFICATION_QUITE = "0";
    public static final String NOTIFICATION_SOUND = "1";
    public static final String NOTIFICATION_VIBRATE = "2";
    public static final String NOTIFICATION_VOICE_VIBRATEA = "3";
    @BindView(R.id.tb_notification)
    SwitchButton tbOpen;
    @BindView(R.id.ll_set)
    View llSet;
    @BindView(R.id.tb_voice)
    SwitchButton tbVoice;
    @BindView(R.id.tb_vibrate)
    SwitchButton tbVibrate;
    @BindView(R.id.ll_msg_type)
    LinearLayout llMsgType;
    @BindView(R.id.rv_msg_type)
    RecyclerView rvMsgType;

    /**
     * Fetches message types and stores per-type no-disturb flags; the fetched list comes back
     * through showAllMsgType.
     */
    private INotificationSetting.IPresenter presenter;
    private MessageTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_notificationset_activity);
        setTitle(getString(R.string.set_notification));
        presenter = new NotificationSettingPresenter(this, pageControl);
        initView();
    }

    public void initView() {
        String notification = AppConfig.getConfigValue(UserContext.getNotificationKey());

        // A missing or unknown stored value falls to the last branch, so with no stored value all
        // three switches start on.
        if (NOTIFICATION_COLOSE.equals(notification)) {
            llSet.setVisibility(View.GONE);
            tbOpen.setChecked(false);
        } else if (NOTIFICATION_QUITE.equals(notification)) {
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(false);
            tbVibrate.setChecked(false);
        } else if (NOTIFICATION_SOUND.equals(notification)) {
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(true);
            tbVibrate.setChecked(false);
        } else if (NOTIFICATION_VIBRATE.equals(notification)) {
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(false);
            tbVibrate.setChecked(true);
        } else {
            llSet.setVisibility(View.VISIBLE);
            tbOpen.setChecked(true);
            tbVoice.setChecked(true);
            tbVibrate.setChecked(true);
        }

        // Message types are fetched only while notifications are on; if the switch is turned on
        // later, setNotification fetches them.
        if (!NOTIFICATION_COLOSE.equals(notification)) {
            presenter.getAllMsgType();
        }

        // Listeners are attached after the initial setChecked calls, so restoring the saved state
        // does not write it back or trigger presenter calls.
        tbOpen.setOnCheckedChangeListener(this);
        tbVoice.setOnCheckedChangeListener(this);
        tbVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Rows from MessageTypeAdapter use the tb_msg_nodisturb id and must carry an Integer tag,
        // which is passed on with the new state.
        if (view.getId() == R.id.tb_msg_nodisturb) {
            presenter.setNoDisturb(view.isChecked(), (Integer) view.getTag());
        } else {
            // 接受通知按钮打开后，声音和震动的开关为默认打开
            if (tbOpen.isChecked() && view.getId() == R.id.tb_notification) {
                // These setChecked calls may fire this listener again for each switch that
                // changes, each ending in setNotification; the last write stores 3 either way.
                tbVoice.setChecked(true);
                tbVibrate.setChecked(true);
            }
            setNotification();
        }
    }

    @Override
    public void showAllMsgType(List<Map<String, Object>> listMap) {
        // The list panel is shown on the first result; setNotification hides it when notifications
        // are turned off.
        if (llMsgType.getVisibility() != View.VISIBLE) {
            llMsgType.setVisibility(View.VISIBLE);
        }
        // The adapter keeps the first listMap it receives; later calls only refresh it and do not
        // hand over the new list.
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            rvMsgType.setLayoutManager(linearLayoutManager);
            adapter = new MessageTypeAdapter(this, listMap);
            adapter.setOnCheckedChangeListener(this);
            rvMsgType.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void setNotification() {
        // Starts as 3, which is kept when sound and vibration are both on; for example, sound on
        // and vibration off gives 1.
        String set = NOTIFICATION_VOICE_VIBRATEA;
        if (tbOpen.isChecked()) {
            // Each change while notifications are on fetches the message types again, which
            // reopens the list panel through showAllMsgType.
            presenter.getAllMsgType();
            llSet.setVisibility(View.VISIBLE);
            if (tbVoice.isChecked() && !tbVibrate.isChecked()) {
                set = NOTIFICATION_SOUND;
            } else if (!tbVoice.isChecked() && tbVibrate.isChecked()) {
                set = NOTIFICATION_VIBRATE;
            } else if (!tbVoice.isChecked() && !tbVibrate.isChecked()) {
                set = NOTIFICATION_QUITE;
            }

        } else {
            // Turning notifications off hides both panels and stores -1 regardless of the sound
            // and vibration switches, which keep their state.
            set = NOTIFICATION_COLOSE;
            llSet.setVisibility(View.GONE);
            llMsgType.setVisibility(View.GONE);
        }

        AppConfig.setConfigValue(UserContext.getNotificationKey(), set);
    }

    public static void go(Context context) {
        // Starts the screen with no extras; everything it shows comes from AppConfig and the
        // presenter.
        Intent intent = new Intent(context, NotificationSettingActivity.class);
        context.startActivity(intent);
    }
}
