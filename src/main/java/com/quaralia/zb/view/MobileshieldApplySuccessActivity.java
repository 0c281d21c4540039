/*
 * Shows a success screen with a fixed nav-bar title and a button that starts MainActivity.
 */
package com.quaralia.zb.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class MobileshieldApplySuccessActivity extends FrmBaseActivity {
    @BindView(R.id.btn_backhome)
    Button btnBackhome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.mobileshieldappalysuccessactivity);

        getNbViewHolder().nbTitle.setText("证书申请");

    }


    @OnClick(R.id.btn_backhome)
    public void onViewClicked() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // No intent flags are set, and this activity is not finished here.
        startActivity(intent);
    }
}
