/*
 * Settings screen that leaves building its item list to a presenter. onCreate sets the layout and
 * title, then creates a SettingPresenter with the page control and this view, and starts it. The
 * presenter later calls addItemView, which passes the item groups and the llContainer layout
 * straight back to the presenter to fill.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.impl.ISetting;
import com.quaralia.zb.presenter.SettingPresenter;

import java.util.List;
import java.util.Map;

/**
 * 设置界面
 */
public class SettingActivity extends FrmBaseActivity implements ISetting.IView {

    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    private ISetting.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_setting_activity);
        initView();
        presenter = new SettingPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void addItemView(List<List<Map<String, String>>> pluInterfaces) {
        presenter.addItemView(llContainer, pluInterfaces);
    }

    public void initView() {
        setTitle(getString(R.string.set_title));
    }

    /**
     * Opens the screen from any Context and passes no extras, so nothing has to be prepared before
     * calling it.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

}
