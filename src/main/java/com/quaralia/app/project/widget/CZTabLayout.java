/*
 * Tab bar showing a row of equal-width text tabs above a sliding indicator line, built from
 * TabBean entries. Only beans with hidden == 0 become tabs. setTabsBean builds the tabs, and 300
 * ms later the indicator is sized from the width recorded in onLayout and the tab for the saved
 * "usertype" is selected. Selecting a tab, by click or at setup, restyles the texts, slides the
 * line over 200 ms and then notifies the OnTabClickListener. The static context set during
 * construction supplies TabBean's default colours.
 */
package com.quaralia.app.project.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class CZTabLayout extends LinearLayout {
    LinearLayout tabContainer;
    LinearLayout slideContainer;
    ImageView slideLine;
    List<TabBean> tabBeans;
    private OnTabClickListener listener;
    int selectedIndex = 0;
    /**
     * width is refreshed on every layout, while tabWidth is computed from it only when the
     * indicator is built.
     */
    float tabWidth;
    int width;
    /**
     * Static so TabBean's field initializers can read it. At least one CZTabLayout must therefore
     * be constructed before any TabBean is created.
     */
    private static Context context;

    public CZTabLayout(Context context) {
        this(context, null);
    }

    public CZTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CZTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        setOrientation(LinearLayout.VERTICAL);

        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(HORIZONTAL);
        // Height 0 with weight 1 lets the tab row fill whatever height the indicator row leaves.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        tabContainer.setLayoutParams(layoutParams);

        slideContainer = new LinearLayout(getContext());
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        slideContainer.setLayoutParams(layoutParams2);

        this.addView(tabContainer);
        this.addView(slideContainer);
    }

    public void setTabsBean(List<TabBean> bean) {
        // A null or empty list builds nothing and hides the indicator. With one visible tab the
        // tab is still built, but the indicator row is hidden.
        if (bean != null && bean.size() > 0) {
            this.tabBeans = bean;
            if (getTabBeanVisibleCount() <= 1) {
                slideContainer.setVisibility(GONE);
            }
            buildTabs();
        } else {
            slideContainer.setVisibility(GONE);
        }
    }

    /**
     * Called by tab clicks and by the delayed setup in buildTabs; index is a visible position.
     */
    public void selectTab(final int index) {
        updateTabStyles(index);
        animateSlideTo(index);
    }

    private void animateSlideTo(final int index) {
        // Needs slideLine, which buildTabs' delayed runnable creates.
        ViewPropertyAnimator.animate(slideLine)
                .setDuration(200)
                .translationX(tabWidth * index)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The listener fires only here, so callers learn of the new position about
                        // 200 ms after the click.
                        if (listener != null) {
                            listener.onTabClick(index);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }

    private void updateTabStyles(final int index) {
        if (tabBeans == null || getTabBeanVisibleCount() <= 0) {
            return;
        }
        selectedIndex = index;
        TabBean tab;
        for (int i = 0; i < getTabBeanVisibleCount(); i++) {
            tab = getTabBean(i);
            // Child i of tabContainer is the TextView that buildTabs made for visible position i.
            TextView tv = (TextView) tabContainer.getChildAt(i);
            tv.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (i == index) {
                // A colour of -1 leaves the TextView's current text colour in place.
                if (tab.selectedColor != -1) {
                    tv.setTextColor(tab.selectedColor);
                }
                if (getFontSizeChange()) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getSelectedSize());
                }
                if (getFontBoldChange()) {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            } else {
                if (tab.normalColor != -1) {
                    tv.setTextColor(tab.normalColor);
                }
                if (getFontSizeChange()) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getUnselectedSize());
                }
                if (getFontBoldChange()) {
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }

            }
        }
    }

    /**
     * Maps a visible position to its bean by counting only unhidden beans. With hidden flags
     * [0,1,0] and index 1, k drops to 0 at the first bean, the hidden second bean is skipped, and
     * the third bean is returned.
     */
    private TabBean getTabBean(final int index) {
        TabBean bean = null;
        int k = index;
        for (int i = 0; i < tabBeans.size(); i++) {
            bean = tabBeans.get(i);
            if (k == 0 && bean.hidden == 0) {
                break;
            }
            if (bean.hidden == 0) {
                k--;
            }
        }
        // If index is not below the visible count, the loop runs out and the last bean in the list
        // is returned.
        return bean;
    }

    private int getTabBeanVisibleCount() {
        int count = 0;
        for (int i = 0; i < tabBeans.size(); i++) {
            TabBean bean = tabBeans.get(i);
            if (bean.hidden == 0) {
                count += 1;
            }
        }
        return count;
    }

    private void buildTabs() {
        tabContainer.removeAllViews();
        slideContainer.removeAllViews();

        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

        TabBean tab;
        for (int i = 0; i < getTabBeanVisibleCount(); i++) {
            tab = getTabBean(i);
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(tab.title);
            // The tag stores the visible position, which the click handler reads back.
            textView.setTag(i);
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    selectTab(position);
                }
            });
            tabContainer.addView(textView);
        }
        // 等待布局完成、宽度确定后再创建滑动指示线
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Integer division before the float assignment: width 1080 with 3 visible tabs
                // gives 360, while width 1000 gives 333.
                tabWidth = width / getTabBeanVisibleCount();
                // The line is one tab width minus the padding on each side and 3 px high. Its left
                // margin of one padding centres it under the first tab before any translation.
                LayoutParams layoutParams2 = new LayoutParams((int) tabWidth - getSlideLinePadding() * 2, 3);
                layoutParams2.setMargins(getSlideLinePadding(), 0, 0, 0);
                slideLine = new ImageView(getContext());
                slideLine.setBackgroundResource(getSlideColor());
                slideLine.setLayoutParams(layoutParams2);
                slideContainer.addView(slideLine);
                // This first selection also reaches the listener once its animation ends.
                selectTab(getInitTabPos());
            }
        }, 300);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the measured width for the delayed indicator setup in buildTabs.
        width = getMeasuredWidth();
    }

    public void setOnClickTabListener(OnTabClickListener l) {
        this.listener = l;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    protected int getSlideLinePadding() {
        return DensityUtil.dp2px(getContext(), 35);
    }

    protected int getDrawableSize() {
        return DeviceUtil.getDensity(getContext()) * 35;
    }

    protected boolean getFontSizeChange() {
        return true;
    }

    protected boolean getFontBoldChange() {
        return true;
    }

    protected int getSelectedSize() {
        return 17;
    }

    protected int getUnselectedSize() {
        return 17;
    }

    protected int getSlideColor() {
        return R.color.text_login_activity_color;
    }

    /**
     * Maps the saved usertype to a zero-based tab: empty or "0" gives 0 and "3" gives 2. A
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    protected int getInitTabPos() {
        String s = AppConfig.getConfigValue("usertype");
        if (TextUtils.isEmpty(s) || TextUtils.equals(s, "0")) {
            s = "1";
        }
        return Integer.parseInt(s) - 1;
    }

    public static class TabBean {
        public int iconId = -1;
        /**
         * Any value other than 0 keeps the bean out of the tab row and out of the visible
         * positions.
         */
        public int hidden;
        public int badgeId = -1;
        public String title = "";
        public int normalColor = ContextCompat.getColor(context, R.color.black);
        public int selectedColor = ContextCompat.getColor(context, R.color.black);

    }
}
