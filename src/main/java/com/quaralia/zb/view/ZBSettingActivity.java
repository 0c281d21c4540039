/*
 * Personal settings screen that shows the user's name, duty and avatar above a list of setting
 * items. onCreate sets the layout and registers with the default EventBus, which onDestroy undoes.
 * It then prepares the header and starts a MainSettingPresenter, which supplies user info through
 * showMyInfo and item groups through addItemView. The avatar URL last loaded is kept as the tag of
 * tvHead, so onReceiveMsg can compare it with the URL in AppConfig and reload only when it
 * changed.
 */
package com.quaralia.zb.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.impl.IMainSetting;
import com.quaralia.zb.presenter.MainSettingPresenter;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置界面
 */
public class ZBSettingActivity extends FrmBaseActivity implements IMainSetting.IView {

    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_user)
    RelativeLayout rlUser;
    @BindView(R.id.ll_edit_info)
    LinearLayout llEditInfo;
    private IMainSetting.IPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_personal_fragment);
        EventBus.getDefault().register(this);
        initView();
        presenter = new MainSettingPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        setTitle(getString(R.string.set_title));
        // An empty tag lets onReceiveMsg call toString on the tag even before showMyInfo has
        // stored a URL.
        tvHead.setTag("");
        // The status bar height is added to the header's top padding. For example, 16px of padding
        // and a 24px bar give 40px.
        if (pageControl.isTransparentStatusBar()) {
            rlUser.setPadding(rlUser.getPaddingLeft(), rlUser.getPaddingTop() + pageControl.getStatusBarHeight(), rlUser.getPaddingRight(),
                    rlUser.getPaddingBottom());
        }
        // The edit-info row is shown only when AppConfig allows editing. Otherwise GONE removes it
        // from the layout entirely.
        if (AppConfig.getInstance().canEditInfo()) {
            llEditInfo.setVisibility(View.VISIBLE);
        } else {
            llEditInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMyInfo(String userName, String duty, String avatarUrl) {
        tvName.setText(userName);
        tvTitle.setText(duty);
        // The URL is stored on the view so that a later head-URL event can tell whether the
        // picture really changed.
        tvHead.setTag(avatarUrl);
        AvatarLoader.loadAvatar(ivHead, tvHead, userName, avatarUrl, -1, 0);
    }

    @OnClick(R.id.ll_edit_info)
    public void editPersonalInfo() {
        PersonalInfoActivity.go(getContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void addItemView(List<List<Map<String, String>>> pluInterfaces) {
        presenter.addItemView(llContainer, pluInterfaces);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 msgEvent) {
        // For type 4097, the status bar font is set to light only when the event's "fragment"
        // entry is this very instance, compared by reference.
        if (4097 == msgEvent.type) {
            if (msgEvent.data != null && msgEvent.data.get("fragment") == this) {
                pageControl.setStatusBarFontDark(false);
            }
        } else if (4098 == msgEvent.type) {
            String oid = tvHead.getTag().toString();
            String newOid = AppConfig.getInstance().getHeadUrl();
            if (!TextUtils.equals(oid, newOid)) {
                AvatarLoader.loadAvatar(ivHead, tvHead, tvName.getText().toString(), newOid, -1, 0);
            }
        }
    }
}
