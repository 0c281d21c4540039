/*
 * Shows the settings for one message type: switches for pinning and for do-not-disturb, and a row
 * that clears history. Switch changes are sent to the MessageSetPresenter, which reports the
 * stored state back through setStatus. Clearing history first asks for confirmation, and only the
 * positive button calls the presenter's delete. The screen is opened with startActivityForResult,
 * using the caller's request code.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IMessageSet;
import com.quaralia.zb.presenter.MessageSetPresenter;

/**
 * 消息设置
 *
 */
public class MessageSetActivity extends FrmBaseActivity implements SwitchButton.OnCheckedChangeListener, IMessageSet.IView {

    //消息置顶开关
    @BindView(R.id.tb_message_top)
    SwitchButton tbTop;
    //免打扰开关
    @BindView(R.id.tb_message_nodisturb)
    SwitchButton tbNoDisturb;

    /**
     * Created after initView, so switch listeners are already attached when the presenter pushes
     * the first status.
     */
    private IMessageSet.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messageset_activity);

        initView();

        presenter = new MessageSetPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        setTitle(getContext().getString(R.string.msg_set));

        tbTop.setOnCheckedChangeListener(this);
        tbNoDisturb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // Both switches share this listener, and comparing the button by identity decides which
        // setting changes.
        if (button == tbTop) {
            presenter.setTopOrNot(isChecked);
        } else if (button == tbNoDisturb) {
            presenter.setNoDisturb(isChecked);
        }
    }

    @OnClick(R.id.rl_message_clear)
    public void clearMsg() {
        // The positive button calls presenter.delete, while the negative one only dismisses the
        // dialog.
        DialogUtil.showConfirmDialog(getContext(), getContext().getString(R.string.prompt),
                getContext().getString(R.string.msg_clear_history_remind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.delete();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void setStatus(boolean isMessageTop, boolean isMessageNoDisturb) {
        // Each switch is changed only when its current state differs from the stored value, so
        // matching switches are left untouched.
        if (tbTop.isChecked() != isMessageTop) {
            tbTop.setChecked(isMessageTop);
        }
        if (tbNoDisturb.isChecked() != isMessageNoDisturb) {
            tbNoDisturb.setChecked(isMessageNoDisturb);
        }
    }

    /**
     * The caller's onActivityResult receives requestCode, and typeid travels as an extra.
     */
    public static void go(Activity activity, String typeid, int requestCode) {
        Intent intent = new Intent(activity, MessageSetActivity.class);
        intent.putExtra("typeid", typeid);
        activity.startActivityForResult(intent, requestCode);
    }
}
