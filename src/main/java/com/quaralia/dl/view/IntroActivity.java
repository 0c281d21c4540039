/*
 * Shows a paged set of intro images from urls in a ViewPager; tapping the last page closes the
 * screen for a logged-in user or opens the login screen with needCheckUpdate set to true.
 */
package com.quaralia.dl.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.dl.adapter.IntroAdapter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 新功能界面
 */
public class IntroActivity extends FrmBaseActivity implements IntroAdapter.PageClick {

    @BindView(R.id.vp)
    ViewPager vp;

    /**
     * Image sources for the pages; the adapter is set only when this holds at least one entry.
     */
    private String[] urls;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wpl_intro_activity);
        initView();
    }


    public void initView() {
        DeviceUtil.setLightStatusBar(this, false);
        pageControl.getNavBar().hide();
        showImages();
    }

    public void showImages() {
        if (urls != null && urls.length > 0) {
            IntroAdapter adapter = new IntroAdapter(pageControl.getContext(), urls);
            adapter.setPageClick(this);
            vp.setAdapter(adapter);
        }
    }

    @Override
    public void onPageClickListener(View view, int position) {
        // Only a tap on the last page acts; for example, with three urls that is position 2.
        if (position == urls.length - 1) {
            if (CommonInfo.getInstance().isLogin()) {
                finish();
            } else {
                // LoginActivity is started on top without finishing this screen.
                LoginActivity.go(getContext(), true);
            }
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected boolean enableSlidClose() {
        return false;
    }
}
