/*
 * Shows the user's settings page, with the name, department, avatar and a container of menu rows.
 * Once the activity exists, the fragment installs its layout, registers with EventBus and adjusts
 * its views. It then creates and starts a MainSettingPresenter, which calls back through
 * showMyInfo and addItemView. tvHead's tag holds the value last given by showMyInfo, and
 * avatar-change events compare it with the configured head URL. EventBus registration lasts from
 * onActivityCreated until onDestroyView.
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
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.zb.impl.IMainSetting;
import com.quaralia.zb.presenter.MainSettingPresenter;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainSettingFragment extends BaseFragment implements IMainSetting.IView {
    //列表容器
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    //头像
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    //用户名
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    //用户信息栏
    @BindView(R.id.rl_user)
    RelativeLayout rlUser;

    /**
     * Created in onActivityCreated after initView, so presenter callbacks such as addItemView
     * reach views that are already configured.
     */
    private IMainSetting.IPresenter presenter;

    /**
     * The only argument stored is pageStyle, set to -1.
     */
    public static MainSettingFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        MainSettingFragment fragment = new MainSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_personal_fragment);
        // Registration here is paired with the unregister in onDestroyView, so onReceiveMsg is
        // delivered only while the view exists.
        EventBus.getDefault().register(this);

        initView();

        // The presenter starts last, because its callbacks write into views that initView has just
        // set up.
        presenter = new MainSettingPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        setTitle(getString(R.string.set_title));
        // An empty tag gives onReceiveMsg a non-null value to compare against if an avatar event
        // arrives before showMyInfo has stored the uguid.
        tvHead.setTag("");
        //透明状态栏Padding
        if (pageControl.isTransparentStatusBar()) {
            // Moves the user row below a transparent status bar by adding the bar height to the
            // top padding. For example, 16 px of padding plus a 24 px bar gives 40 px.
            rlUser.setPadding(rlUser.getPaddingLeft(), rlUser.getPaddingTop() + pageControl.getStatusBarHeight(), rlUser.getPaddingRight(), rlUser.getPaddingBottom());
        }

        // When the nav bar's own background is visible, the page's background image is hidden.
        if (pageControl.getNbBar() != null && pageControl.getNbBar().getViewHolder().nbBackground.getVisibility() == View.VISIBLE) {
            findViewById(R.id.iv_bg).setVisibility(View.GONE);
        }
    }

    @Override
    public void showMyInfo(String name, String depName, String uguid) {
        tvName.setText(name);
        tvTitle.setText(depName);
        //文本赋值UGUID
        tvHead.setTag(uguid);
        // The tag is set before the avatar loads, so later avatar events compare against this
        // uguid.
        AvatarLoader.loadAvatar(ivHead, tvHead, name, uguid, -1, 0);
    }

    @OnClick(R.id.ll_edit_info)
    public void editPersonalInfo() {
        PersonalInfoActivity.go(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void addItemView(List<List<Map<String, String>>> menulists) {
        // The presenter builds the row views itself; the fragment only hands over its container.
        presenter.addItemView(llContainer, menulists);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 event) {
        // Event type 4097 triggers a refresh only when the event's "fragment" entry is this exact
        // instance. Events aimed at other fragments are ignored.
        if (4097 == event.type) {
            if (event.data != null && event.data.get("fragment") == this) {
                pageControl.refresh(false);
            }
        } else if (4098 == event.type) {
            // 头像变更时重新加载
            String oldUrl = tvHead.getTag().toString();
            String newUrl = AppConfig.getInstance().getHeadUrl();
            // TextUtils.equals treats two nulls as equal, so the avatar reloads only when the
            // configured URL differs from the tag.
            if (!TextUtils.equals(oldUrl, newUrl)) {
                AvatarLoader.loadAvatar(ivHead, tvHead, tvName.getText().toString(), newUrl, -1, 0);
            }
        }
    }

}
