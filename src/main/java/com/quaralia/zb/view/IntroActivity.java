/*
 * Full-screen intro pager that hides the status bar and navigation bar, then fills a ViewPager
 * from urls through an IntroAdapter whose page clicks come back to onPageClickListener. A click on
 * the last page finishes the activity for a logged-in user and otherwise opens LoginActivity with
 * the update-check flag set.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.adapter.IntroAdapter;

public class IntroActivity extends FrmBaseActivity implements IntroAdapter.PageClick {
    @BindView(R.id.vp)
    ViewPager vp;
    private String[] urls;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wpl_intro_activity);
        initView();
    }

    public void initView() {
        DeviceUtil.setStatusBarVisible(this, false);
        pageControl.getNbBar().hide();
        showImages();
    }

    public void showImages() {
        // The pager gets no adapter while urls is null or empty, so it stays blank and no page
        // clicks can arrive.
        if (urls != null && urls.length > 0) {
            IntroAdapter introAdapter = new IntroAdapter(pageControl.getActivity(), urls);
            introAdapter.setPageClick(this);
            vp.setAdapter(introAdapter);
        }
    }

    @Override
    public void onPageClickListener(View view, int position) {
        // Only the last page reacts to a click; earlier pages ignore it.
        if (position == urls.length - 1) {
            if (AppConfig.getInstance().isLogin())
                finish();
            else {
                LoginActivity.go(getContext(), true);
            }
        }
    }

    public static void go(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }
}
