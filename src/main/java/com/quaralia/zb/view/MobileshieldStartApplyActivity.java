/*
 * Entry screen of the application. The start button opens a confirmation dialog, and the screen's
 * cancel button closes it. Confirming in the dialog starts MobileshieldSMSCodeActivity and
 * finishes this activity, so pressing back does not return here.
 */
package com.quaralia.zb.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class MobileshieldStartApplyActivity extends FrmBaseActivity implements View.OnClickListener {

    @BindView(R.id.bt_startapply)
    Button bt_startapply;
    /**
     * The cancel button id comes from the ui module's R, not the app's.
     */
    @BindView(com.quaralia.ui.R.id.btn_cancel)
    Button btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.mobileshieldstartapplyactivity);
        getNbViewHolder().nbTitle.setText("");
        initView();
    }

    public void initView() {
        // Click listeners are set by hand here; the binding class only fills the fields.
        bt_startapply.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View zhuxiaoview = inflater.inflate(R.layout.mobileshielddialoglayout, null);
        // Both buttons are looked up in the inflated dialog view, not in the activity layout.
        Button button_cancel = (Button) zhuxiaoview.findViewById(com.quaralia.ui.R.id.btn_cancel);
        Button button_confirm = (Button) zhuxiaoview.findViewById(R.id.btn_confirm);

        // show() displays the dialog at once, so the listeners and options below are applied to a
        // dialog that is already visible.
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setView(zhuxiaoview).show();
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MobileshieldSMSCodeActivity.class);
                startActivity(intent);
                dlg.cancel();
                MobileshieldStartApplyActivity.this.finish();
            }
        });
        // Touches outside the dialog do not close it, which leaves its two buttons to do so.
        dlg.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the inflated layout's own background show.
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        // Compares by identity against the bound buttons; any other view is ignored.
        if (view == bt_startapply) {
            show();
        }
        if (view == btn_cancel) {
            finish();
        }
    }
}
