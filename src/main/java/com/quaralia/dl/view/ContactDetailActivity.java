/*
 * Shows one contact's details and hands the filling of views to a presenter. onCreate sets the
 * layout and title and adjusts the header for immersive mode. It then creates the presenter with
 * this activity as its view and starts it. showUserInfo and showShortcutMenu, the IView methods,
 * pass the bound views back to the presenter, which fills them.
 */
package com.quaralia.dl.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.dl.impl.IContactDetail;
import com.quaralia.dl.presenter.ContactDetailPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.BorderBackgroundDrawable;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;

public class ContactDetailActivity extends FrmBaseActivity implements IContactDetail.IView {
    @BindView(R.id.ll_infocontainer)
    LinearLayout llInfocontainer;
    @BindView(R.id.ll_menucontainer)
    LinearLayout llMenucontainer;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    DrawableText tvName;
    @BindView(R.id.infoWater)
    FrmFrameLayout infoWater;
    @BindView(R.id.contact_nbRoot)
    RelativeLayout nbRoot;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    private IContactDetail.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_detail_activity);
        setTitle(getString(R.string.contact_title));
        initView();
        presenter = new ContactDetailPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        BorderBackgroundDrawable borderDrawable = new BorderBackgroundDrawable(getContext(), "");
        infoWater.setBackgroundDrawable(borderDrawable);
        changeImmerHeight();
    }

    @OnClick
    public void clickBack() {
        pageControl.getNbControl().onNbBack();
    }

    @Override
    public void showUserInfo() {
        presenter.addUserInfo(tvName, ivHead, tvHead, llInfocontainer);
    }

    @Override
    public void showShortcutMenu() {
        presenter.addShortcutMenu(llMenucontainer);
    }

    @Override
    public void onNbBack() {
        presenter.finishPage();
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through onNbBack, so it ends in the presenter's finishPage just
        // like the navigation back.
        onNbBack();
    }

    private void changeImmerHeight() {
        if (pageControl.isImmersive()) {//处理沉浸式，布局修改之处，也要改此处。否则沉浸式失效。
            // In immersive mode, the bar's top padding and the header's height both grow by the
            // status bar height. Automatic immersive padding is then switched off, leaving this
            // manual offset as the only one.
            nbRoot.setPadding(nbRoot.getPaddingLeft(), nbRoot.getPaddingTop() + pageControl.getStatusBarHeight(), nbRoot.getPaddingRight(), nbRoot.getPaddingBottom());
            pageControl.setAutoImmersivePadding(false);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) llHead.getLayoutParams();
            param.height += pageControl.getStatusBarHeight();
            llHead.setLayoutParams(param);
        }
    }

    /**
     * Opens the page without a sequence id, so that extra is stored as null.
     */
    public static void go(Context ctx, String userGuid) {
        go(ctx, userGuid, null);
    }

    public static void go(Context ctx, String userGuid, String sequenceid) {
        Intent intent = new Intent(ctx, ContactDetailActivity.class);
        intent.putExtra("userguid", userGuid);
        intent.putExtra("sequenceid", sequenceid);
        // pageStyle is set to -1, the same value ContactFragment puts in its arguments.
        intent.putExtra("pageStyle", -1);
        ctx.startActivity(intent);
    }
}
