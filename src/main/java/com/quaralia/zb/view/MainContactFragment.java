/*
 * Holds the contacts tab: a header row of up to five tab labels above a pager of sub-pages, with a
 * sliding indicator under the selected label. The three contact lists are always present; the
 * group-chat and device pages are added depending on plugin checks, which also set how many header
 * slots exist. Label clicks and page swipes both end in changeTabAnim, which moves the indicator
 * and recolors the labels. The fragment registers on EventBus in onActivityCreated and unregisters
 * in onDestroyView, and it refreshes when the home pager's 4097 event names this instance.
 */
package com.quaralia.zb.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.zb.adapter.MainContactPagerAdapter;
import com.quaralia.zb.impl.IMainContact;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录Fragment，通讯录子页面容器
 *
 */
public class MainContactFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,IMainContact.IView {

    /**
     * Indicator bar; changeTabAnim moves it sideways by whole slot widths.
     */
    @BindView(R.id.view_slide)
    View viewSlide;
    /**
     * Its weight sum equals the number of visible tabs, so each label gets an equal share of the
     * width.
     */
    @BindView(R.id.ll_slide)
    LinearLayout llSlide;
    @BindView(R.id.tv_org)
    TextView tvOrg;
    @BindView(R.id.tv_myou)
    TextView tvMyOU;
    @BindView(R.id.tv_recent)
    TextView tvRecent;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    /**
     * Shown only when the group page is added in initView.
     */
    @BindView(R.id.ll_group)
    LinearLayout llGroup;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    /**
     * Shown only when both the group and device pages are added.
     */
    @BindView(R.id.ll_device)
    LinearLayout llDevice;
    @BindView(R.id.contact_vp)
    ViewPager pagerContainer;


    private MainContactPagerAdapter pagerAdapter;

    /**
     * Width in pixels of one header slot: screen width divided by the tab count. For example, 1080
     * / 3 = 360, so tab 2's indicator sits at 720.
     */
    private int slideX;
    /**
     * Order must match the label tags 0 to 4, because a clicked tag is used directly as the pager
     * index.
     */
    private List<Fragment> subFragments = new ArrayList<>();

    public static MainContactFragment newInstance() {
        MainContactFragment mainContactFragment = new MainContactFragment();
        Bundle arguments = new Bundle();
        mainContactFragment.setArguments(arguments);
        return mainContactFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is set before initView touches the bound views; the register here pairs with
        // the unregister in onDestroyView.
        setLayout(R.layout.wpl_main_contact_fragment);
        EventBus.getDefault().register(this);
        initView();
    }

    public void initView() {
        getNbViewHolder().nbBack.setVisibility(View.GONE);
        // Right image slot 0 becomes the search button; onNbRight responds to index 0.
        getNbViewHolder().nbRightImages[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);
        setTitle(getString(R.string.tab_contact));

        int slideCount = 3;
        subFragments.clear();
        // Indexes 0, 1 and 2 match the tags given to tvOrg, tvMyOU and tvRecent below.
        subFragments.add(ContactFragment.newInstance(0));
        subFragments.add(ContactFragment.newInstance(1));
        subFragments.add(ContactFragment.newInstance(2));
        boolean showDeviceAndGroup = AppConfig.getInstance().isPluginEnabled(
                "");
        // First branch: both the group and device pages are added, giving five slots.
        if (showDeviceAndGroup) {
            slideCount = 5;
            llDevice.setVisibility(View.VISIBLE);
            llGroup.setVisibility(View.VISIBLE);
            //创建回话页面
            subFragments.add(ChatGroupFragment.newInstance());
            subFragments.add(ChatDeviceFragment.newInstance());
        } else if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            llDevice.setVisibility(View.GONE);
            llGroup.setVisibility(View.VISIBLE);
            //创建回话页面
            subFragments.add(ChatGroupFragment.newInstance());
            slideCount = 4;
        } else {
            llDevice.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
        }
        llSlide.setWeightSum(slideCount);
        // Integer division: with a 1080-pixel screen and 4 tabs, each slot is 270 pixels.
        slideX = DeviceUtil.getScreenWidth(getContext()) / slideCount;

        // Each tag equals its page index. Labels for pages that were not added sit inside hidden
        // containers, so they cannot be tapped.
        tvOrg.setTag(0);
        tvMyOU.setTag(1);
        tvRecent.setTag(2);
        tvGroup.setTag(3);
        tvDevice.setTag(4);
        tvOrg.setOnClickListener(this);
        tvMyOU.setOnClickListener(this);
        tvRecent.setOnClickListener(this);
        tvGroup.setOnClickListener(this);
        tvDevice.setOnClickListener(this);


        pagerContainer.addOnPageChangeListener(this);
        // Keeps every sub-page alive; with 5 pages the limit is 4.
        pagerContainer.setOffscreenPageLimit(subFragments.size() - 1);
        pagerAdapter = new MainContactPagerAdapter(getChildFragmentManager(),
                subFragments);
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.setCurrentItem(0, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 messageEvent) {
        // 首页切换到本页时
        if (4097 == messageEvent.type && null != messageEvent.data
                && messageEvent.data.get("fragment") == this) {
            pageControl.refresh(true);
        }
    }


    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        if (index == 0) {
            SearchActivity.go(getActivity(), false, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer tag are ignored, so only the five labels switch pages.
        if(view.getTag() instanceof Integer){
            int index = (int) view.getTag();
            pagerContainer.setCurrentItem(index, false);
        }
    }

    @Override
    public void changeTabAnim(int index) {
        // Slides the indicator to slideX * index over 200 ms, so index 3 with slideX 270 moves it
        // to 810. All labels are disabled while it moves so no new tab can be picked mid-slide.
        // Both end and cancel re-enable them, so a cancelled slide does not leave the labels dead.
        ViewPropertyAnimator.animate(viewSlide)
                .setDuration(200)
                .translationX(slideX * index)
                .setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                        tvOrg.setEnabled(false);
                        tvMyOU.setEnabled(false);
                        tvRecent.setEnabled(false);
                        tvGroup.setEnabled(false);
                        tvDevice.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        tvOrg.setEnabled(true);
                        tvMyOU.setEnabled(true);
                        tvRecent.setEnabled(true);
                        tvGroup.setEnabled(true);
                        tvDevice.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
                        tvOrg.setEnabled(true);
                        tvMyOU.setEnabled(true);
                        tvRecent.setEnabled(true);
                        tvGroup.setEnabled(true);
                        tvDevice.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                    }
                });

        // Every label is reset to grey, then only the selected one turns blue; an index outside 0
        // to 4 leaves all of them grey.
        int colorGrey = getResources().getColor(R.color.text_grey);
        int colorBlue = getResources().getColor(R.color.text_blue);
        tvOrg.setTextColor(colorGrey);
        tvMyOU.setTextColor(colorGrey);
        tvRecent.setTextColor(colorGrey);
        tvGroup.setTextColor(colorGrey);
        tvDevice.setTextColor(colorGrey);
        switch (index) {
            case 0:
                tvOrg.setTextColor(colorBlue);
                break;
            case 1:
                tvMyOU.setTextColor(colorBlue);
                break;
            case 2:
                tvRecent.setTextColor(colorBlue);
                break;
            case 3:
                tvGroup.setTextColor(colorBlue);
                break;
            case 4:
                tvDevice.setTextColor(colorBlue);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // Both label clicks, through setCurrentItem, and swipes arrive here, so the indicator and
        // colors follow either path.
        changeTabAnim(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
