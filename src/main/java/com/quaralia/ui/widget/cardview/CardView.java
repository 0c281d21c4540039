/*
 * Builds a card from an inflated layout with a title bar, a scrollable content area and a bottom
 * bar of up to three action buttons. The constructor converts the dp sizes to pixels and calls
 * initView, which inflates through the overridable setLayout and then looks up each child view, so
 * the other methods rely on initView having run. Content goes in either as a View or as a Fragment
 * added to the content FrameLayout by its generated id, and requested heights are applied to the
 * surrounding scroll view. Showing or hiding the title or action bar also changes the content
 * area's top or bottom padding.
 */
package com.quaralia.ui.widget.cardview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.widget.ObservableScrollView;
import com.quaralia.ui.widget.popmenu.PopMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 卡片控件
 */
public class CardView extends LinearLayout implements CardActions {
	
	/**
	 * Converted from dp to pixels in the constructor; used as the content area's top or bottom
	 * padding while the title or action bar is hidden, and with the default of 0 that padding
	 * stays 0.
	 */
	private int contentPadding = 0;		// 内容区域padding
    public ObservableScrollView svContent;
    /**
     * Starts as 50 dp and is replaced by its pixel value in the constructor, so after construction
     * it holds pixels; it is the smallest height addContent(View, int) allows and the multiplier
     * in getHeightByUnit.
     */
    public int contentHeightUnit = 50;         // 单位内容高度，默认为50dp
    /**
     * Static and shared by every card: each initView increments it and gives the result to the
     * content FrameLayout as its id, so fragment transactions can target each card's container
     * separately; the first card gets id 1.
     */
    public static int CONTAINER_ID;   // 内容容器id计数
    /**
     * Collapsed and expanded content heights in pixels with the radius supplement included; only
     * the five-argument addContent sets them, and its toggle button reads them.
     */
    public int maxHeight ;
    public int minHeight;
    public RelativeLayout rlNavigator;
    public ImageView nvIcon, ivBtn, ivOverturnBtn;
    public TextView nvTitle, nvBtn, nvTip;
    public FrameLayout flContent; // 内容区域
    public LinearLayout nvTipBg, llAction;
    public LinearLayout[] llBtns = new LinearLayout[3];
    public TextView[] tvBtns = new TextView[3];

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The dp-to-pixel conversions must run before initView, and initView must run here because
     * every other method uses the views it looks up.
     */
    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentHeightUnit = DensityUtil.dp2px(getContext(), contentHeightUnit);
        contentPadding = DensityUtil.dp2px(getContext(), contentPadding);
        initView();
    }

    public void initView() {
    	setLayout();
        rlNavigator = (RelativeLayout) findViewById(R.id.rl_nv);        // 顶部栏
        nvIcon = (ImageView) findViewById(R.id.iv_nv_icon);
        nvTitle = (TextView) findViewById(R.id.tv_nv_title);
        nvBtn = (TextView) findViewById(R.id.tv_nv_btn);
        ivBtn = (ImageView) findViewById(R.id.iv_nv_btn);
        nvTipBg = (LinearLayout) findViewById(R.id.ll_nv_tip);
        nvTip = (TextView) findViewById(R.id.tv_nv_tip);
        
        // Found by tag rather than resource id; the id assigned here is what the fragment
        // addContent passes to FragmentTransaction.add.
        flContent = (FrameLayout)findViewWithTag("fl_content");		// 内容区域
        flContent.setId(++CONTAINER_ID);
        llAction = (LinearLayout) findViewById(R.id.ll_action); // 底部栏
        llBtns[0] = (LinearLayout) findViewById(R.id.ll_btn1);
        llBtns[1] = (LinearLayout) findViewById(R.id.ll_btn2);
        llBtns[2] = (LinearLayout) findViewById(R.id.ll_btn3);
        tvBtns[0] = (TextView) findViewById(R.id.tv_btn1);
        // Each button text view carries its index as a tag, which the click listener in
        // addActionBtns reads back and passes to OnActionClickListener.
        tvBtns[0].setTag(0);
        tvBtns[1] = (TextView) findViewById(R.id.tv_btn2);
        tvBtns[1].setTag(1);
        tvBtns[2] = (TextView) findViewById(R.id.tv_btn3);
        tvBtns[2].setTag(2);
        ivOverturnBtn = (ImageView) findViewById(R.id.iv_overturn_btn);
        svContent = (ObservableScrollView) findViewById(R.id.sv_content);
    }

    /**
     * CardView_Float overrides this to inflate another layout into this view; initView expects
     * whichever layout is inflated to contain every id it looks up and the fl_content tag.
     */
    public void setLayout(){
    	LayoutInflater.from(getContext()).inflate(R.layout.frm_card_flat_view,
				this);
    }
    
    
    // ---------------------- <实现interface CardActions中的函数> ------------------- //
    /**
     * 显示卡片
     */
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏卡片
     */
    public void hihe() {
    	this.setVisibility(View.GONE);
    }
    
    /**
     * 显示标题栏
     */
    public void showTitleBar() {
        rlNavigator.setVisibility(View.VISIBLE);
        // Showing the title bar sets the content's top padding to 0 and keeps its bottom padding;
        // hideTitleBar puts contentPadding back on top.
        flContent.setPadding(0, 0, 0, flContent.getPaddingBottom());
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        rlNavigator.setVisibility(View.GONE);
        flContent.setPadding(0, contentPadding, 0, flContent.getPaddingBottom());
    }

    /**
     * 显示功能按钮栏
     */
    public void showActionBar() {
        llAction.setVisibility(View.VISIBLE);
        // Same rule for the bottom edge: bottom padding 0 while the action bar shows,
        // contentPadding once it is hidden.
        flContent.setPadding(0, flContent.getPaddingTop(), 0, 0);
    }

    /**
     * 隐藏功能按钮栏
     */
    public void hideActionBar() {
        llAction.setVisibility(View.GONE);
        flContent.setPadding(0, flContent.getPaddingTop(), 0, contentPadding);
    }

    /**
     * 设置标题
     *
     * @param title
     * @param iconResId
     */
    public void setTitle(String title, int iconResId) {
        showTitleBar();
        nvTitle.setText(title);
        // Only a positive resource id sets and shows the icon; with 0 or less the icon keeps
        // whatever image and visibility it had.
        if (iconResId > 0) {
            nvIcon.setImageResource(iconResId);
            nvIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title, String iconUrl) {
        showTitleBar();
        nvTitle.setText(title);
        // A null or empty URL leaves the icon unchanged; otherwise ImageLoader loads the image
        // into it and the icon is made visible.
        if (!TextUtils.isEmpty(iconUrl)) {
        	ImageLoader.getInstance().displayImage(iconUrl, nvIcon, FrmApplication.getImageOptions(0));
            nvIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addTitleBtn(String text, View.OnClickListener listener) {
        nvBtn.setVisibility(View.VISIBLE);
        nvBtn.setText(text);
        nvBtn.setOnClickListener(listener);
    }

    // 底部功能区点击监听接口
    public interface OnActionClickListener {
        void onClick2(View v, int index);
    }

    // 添加底部按钮，并设置监听
    public void addActionBtns(String[] btns, OnActionClickListener listener) {
        // A null array does nothing, not even showing the action bar.
        if (btns != null) {
            showActionBar();
            for (int i = 0; i < btns.length; i++) {
                // Only three button slots exist, so entries past index 2 are ignored, and slots
                // beyond the array's length keep their earlier visibility and text; two labels
                // fill slots 0 and 1 and leave slot 2 as it was.
                if (i < 3) {
                    llBtns[i].setVisibility(View.VISIBLE);
                    tvBtns[i].setText(btns[i]);
                    tvBtns[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index comes from the tag set in initView, so it equals the
                            // label's position in btns.
                            if (listener != null)
                                listener.onClick2(v, (Integer) v.getTag());
                        }
                    });
                }
            }
        }
    }

    /**
     * 显示消息
     *
     * @param str
     */
    public void showTip(String str) {
        nvTipBg.setVisibility(View.VISIBLE);
        nvTip.setText(str);
    }

    /**
     * 隐藏消息
     */
    public void hideTip() {
        nvTipBg.setVisibility(View.GONE);
    }
    
    /**
     * 获取内容区域容器
     */
    public FrameLayout getContentContainer() {
        return flContent;
    }

    /**
     * 添加内容
     * @param contentView
     * @param contentHeight
     */
    public void addContent(View contentView, int contentHeight) {
        // The container is emptied even when contentView is null, so passing null just clears the
        // card's content.
        if (flContent != null) flContent.removeAllViews();
        // Heights from 0 up to one unit, and anything below -2, become one unit, while -1 and -2
        // pass through as MATCH_PARENT and WRAP_CONTENT; with a 100 px unit, 60 becomes 100, -5
        // becomes 100 and 300 stays 300.
        if ((contentHeight >= 0 && contentHeight < contentHeightUnit) || contentHeight < -2) {
            contentHeight = contentHeightUnit;
        }
        if (contentView != null) {
            // The height goes on the scroll view around the content, not on the container.
            svContent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
            flContent.addView(contentView);
        }
    }

    /**
     * 添加内容(不绑定展开/收起点击事件)
     *
     * @param fragment      静态帧
     * @param contentHeight 内容高度（弧度不计算在内）
     */
    public void addContent(AppCompatActivity activity, Fragment fragment, int contentHeight,String tag) {
        if (flContent != null)
            flContent.removeAllViews();
        // A zero or negative height, or a null activity or fragment, leaves the card empty after
        // the views are cleared.
        if (contentHeight > 0 && activity != null && fragment != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // For CardView_Float the card radius dimension is added, so a 200 px request with a 10
            // px radius gives a 210 px scroll view; other cards add 0.
            contentHeight += getRadiusSupplement(activity);     // 加上阴影的范围
            svContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
            // commitAllowingStateLoss lets this run even after the activity has saved its state,
            // with the transaction possibly not kept if that state is later restored.
            transaction.add(flContent.getId(),fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * 添加内容(最小、最大高度都大于0时绑定展开/收起点击事件)
     *
     * @param fragment     静态帧
     * @param minHeight 最小内容高度（弧度不计算在内）
     */
    public void addContent(final AppCompatActivity activity, final Fragment fragment, int minHeight, int maxHeight, String tag) {
        // With no minimum the maximum becomes a fixed height, with no maximum the minimum does;
        // only when both are positive is the expand and collapse button wired, and if both are 0
        // or less nothing is added.
        if (minHeight <= 0) {
            addContent(activity, fragment, maxHeight, tag);
        } else if (maxHeight <= 0) {
            addContent(activity, fragment, minHeight,tag);
        } else {
            // The card starts collapsed; the stored heights get the same radius supplement the
            // four-argument call added, so collapsing returns to the initial height, and for min
            // 200, max 500 and a 10 px radius the toggle switches between 210 and 510.
            addContent(activity, fragment, minHeight, tag);     // 初始值
            int radiusSupplement = getRadiusSupplement(activity);       // 加上阴影的范围
            this.minHeight = minHeight + radiusSupplement;
            this.maxHeight = maxHeight + radiusSupplement;
            ivBtn.setVisibility(View.VISIBLE);
            // The tag records the current state, min or max, and each click flips it together with
            // the icon.
            ivBtn.setTag("min");
            ivBtn.setImageResource(R.mipmap.img_unfold_home_btn);
            ivBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int flag;
                    if (v.getTag().toString().equals("min")) {
                        ivBtn.setImageResource(R.mipmap.img_packup_home_btn);
                        ivBtn.setTag("max");
                        ViewGroup.LayoutParams scrollParams = svContent.getLayoutParams();
                        scrollParams.height = CardView.this.maxHeight;
                        svContent.setLayoutParams(scrollParams);
                        // The scroll view and the content container both get the new height.
                        flContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                CardView.this.maxHeight));
                        // flag is 1 after expanding and 0 after collapsing and is handed to the
                        // fragment's callback below.
                        flag = 1;
                    } else {
                        ivBtn.setImageResource(R.mipmap.img_unfold_home_btn);
                        ivBtn.setTag("min");
                        ViewGroup.LayoutParams scrollParams = svContent.getLayoutParams();
                        scrollParams.height = CardView.this.minHeight;
                        svContent.setLayoutParams(scrollParams);
                        flContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                CardView.this.minHeight));
                        flag = 0;
                    }
                    // Only a BaseFragment hears about the toggle, through its pageControl callback
                    // with the clicked view and the flag.
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment)fragment).pageControl.getNbCallback().onNbRight(v, flag);
                    }
                }
            });
        }
    }

    /**
     * 对于card_float而言，获取其阴影所占用的尺寸
     *
     * @param context
     * @return
     */
    public int getRadiusSupplement(Activity context) {
        int supplement = 0;
        // Only CardView_Float and its subclasses add the radius dimension; every other card
        // returns 0.
        if (this instanceof CardView_Float) {
            supplement = context.getResources().getDimensionPixelSize(R.dimen.frm_card_radius);
        }
        return supplement;
    }

    public void setContentHeightByUnit(float num) {
        // Zero or negative unit counts leave the height unchanged.
        if (num <= 0) return;
        // The float overload truncates: with a 100 px unit, 1.5 gives 150 px and 0.333 gives 33
        // px.
        int contentHeight = getHeightByUnit(num);
        ViewGroup.LayoutParams scrollParams = svContent.getLayoutParams();
        scrollParams.height = contentHeight;
        svContent.setLayoutParams(scrollParams);
    }

    /**
     * Integer multiple of the pixel unit, so 3 units of 100 px give 300 px.
     */
    public int getHeightByUnit(int num) {
        return contentHeightUnit * num;
    }

    public int getHeightByUnit(float num) {
        return (int) (contentHeightUnit * num);
    }

    public void showPopMenu(PopMenu popMenu) {

    }
    // ---------------------- </实现interface CardActions> ------------------- //
    
}
