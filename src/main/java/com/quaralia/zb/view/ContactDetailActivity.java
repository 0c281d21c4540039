/*
 * Shows a contact's detail page. onCreate sets the layout, enlarges the header when the status bar
 * is transparent, and starts a ContactDetailPresenter. The presenter calls back showUserInfo and
 * showShortcutMenu, and each of these hands bound views to the presenter to fill. The system back
 * key is routed to onNbBack, which lets the presenter finish the page. The page is opened through
 * go, which passes the user guid, an optional sequence id and a pageStyle of -1 as extras.
 */
package com.quaralia.zb.view;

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
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.BorderBackgroundDrawable;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.zb.impl.IContactDetail;
import com.quaralia.zb.presenter.ContactDetailPresenter;

public class ContactDetailActivity extends FrmBaseActivity implements IContactDetail.IView {

    @BindView(R.id.ll_infocontainer)
    LinearLayout llInfocontainer;
    @BindView(R.id.ll_menucontainer)
    LinearLayout llMenucontainer;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.contact_nbRoot)
    RelativeLayout nbRoot;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    DrawableText tvName;
    @BindView(R.id.infoWater)
    FrmFrameLayout infoWater;

    private IContactDetail.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_detail_activity);
        setTitle(getString(R.string.contact_title));
        initView();
        // The presenter is created after initView, so the views it will fill already exist when
        // start runs.
        presenter = new ContactDetailPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        BorderBackgroundDrawable borderDrawable = new BorderBackgroundDrawable(getContext(), "");
        infoWater.setBackgroundDrawable(borderDrawable);
        changeImmerHeight();
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        pageControl.getNbCallback().onNbBack();
    }

    public static void go(Context context, String userguid) {
        // Without a sequence id, the "sequenceid" extra is put as null.
        go(context, userguid, null);
    }

    public static void go(Context context, String userguid, String sequenceid) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        //用户的guid
        intent.putExtra("userguid", userguid);
        intent.putExtra("sequenceid", sequenceid);
        //界面风格
        intent.putExtra("pageStyle", -1);
        context.startActivity(intent);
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
        onNbBack();
    }

    /**
     * 沉侵式状态栏
     */
    private void changeImmerHeight() {
        // This runs only with a transparent status bar. The status-bar height is added to the
        // navigation root's top padding and to llHead's height; for example, a status bar 60 px
        // high adds 60 px to both. The page's own status-bar padding is then switched off.
        if (pageControl.isTransparentStatusBar()) {
            nbRoot.setPadding(nbRoot.getPaddingLeft(),
                    nbRoot.getPaddingTop() + pageControl.getStatusBarHeight(),
                    nbRoot.getPaddingRight(),
                    nbRoot.getPaddingBottom());
            pageControl.setStatusBarPadding(false);

            // The cast requires llHead's layout params to be LinearLayout params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llHead.getLayoutParams();
            lp.height += pageControl.getStatusBarHeight();
            llHead.setLayoutParams(lp);
        }
    }
}
