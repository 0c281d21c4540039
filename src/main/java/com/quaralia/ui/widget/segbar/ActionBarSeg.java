/*
 * Draws a horizontal segmented tab bar with a filled indicator that slides behind the selected
 * tab. Only the items-and-listener constructor sets the context, titles and listener, and build
 * must then be called to create the views; setTabWidth only takes effect before build, because
 * applySize reads it there. build stacks two centered rows of equal-sized cells: a back row whose
 * first cell is the colored indicator, and a front row of transparent Buttons. A click recolors
 * the button texts and calls selectItem, which slides the indicator and reports the index.
 */
package com.quaralia.ui.widget.segbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeControl;

public class ActionBarSeg extends RelativeLayout implements View.OnClickListener {

	public interface OnSegSelectListener {
		public void onItemSelected(int index);
	}

	private int itemWidth;
	private int itemHeight;
	private int indicatorWidth;

	private LinearLayout buttonLayout;
	private View indicator;

	private Context context;

	private OnSegSelectListener listener;
	private String[] titles;

	private int selectedIndex;

	private float indicatorX;
	private int tabWidth = 90; // 显示宽度，单位dp
	private int tabHeight = 28; // 显示高度，单位dp
	private float textSize = 17;
	private int borderMode = -1; // 有边框的模式，-1 根据tab大小自动选择，0 无边框，1 有边框

	private ThemeBean theme;

	public ActionBarSeg(Context context) {
		super(context);
	}

	public ActionBarSeg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionBarSeg(Context context, String[] items, OnSegSelectListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.titles = items;
		this.selectedIndex = 0;
		theme = ThemeControl.getInstance().getTheme();
		// This replaces the dp defaults with the dimension values, kept in dp because applySize
		// converts them to pixels.
		float density = context.getResources().getDisplayMetrics().density;
		// Example: a dimension of 135 pixels at density 1.5 becomes 90 dp here, and applySize
		// turns it back into 135 pixels.
		tabWidth = Math.round(context.getResources().getDimension(R.dimen.frm_nb_tab_width) / density);
		tabHeight = Math.round(context.getResources().getDimension(R.dimen.frm_nb_tab_height) / density);
	}

	public ActionBarSeg build() {
		int tabCount = titles.length;
		// An empty title array yields null instead of a bar.
		if (tabCount < 1) {
			return null;
		} else {
			applySize();
		}

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);

		// 选中按钮
		GradientDrawable btnBg = (GradientDrawable) getResources().getDrawable(R.drawable.frm_nav_tab_btn_bg);
		btnBg.setColor(resolveColor(theme.topbarButtonTextColor));

		// 指示器层
		LinearLayout indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setGravity(Gravity.CENTER);

		for (int i = 0; i < tabCount; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			View segTextView = new View(context);
			segTextView.setPadding(0, 0, 0, 0);
			// Only the first cell carries the fill and becomes the indicator that animations move;
			// the other cells keep the back row as wide as the button row so the two line up.
			if (i == 0) { // 设置选中的背景色
				segTextView.setBackgroundDrawable(btnBg);
				indicator = segTextView;
			} else {
				segTextView.setBackgroundColor(Color.TRANSPARENT);
			}
			segTextView.setLayoutParams(lp);
			indicatorLayout.addView(segTextView);
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(indicatorLayout, rlp);

		for (int i = 0; i < tabCount; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			Button segTextView = new Button(context);
			segTextView.setPadding(0, 0, 0, 0);
			segTextView.setBackgroundColor(Color.TRANSPARENT);
			segTextView.setOnClickListener(this);
			segTextView.setLayoutParams(lp);
			segTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			segTextView.setGravity(Gravity.CENTER);
			segTextView.setText(titles[i]);
			// Selected text uses the top bar background color so it contrasts with the indicator
			// fill, which uses the button text color.
			if (i == 0) {
				segTextView.setTextColor(resolveColor(theme.topbarBackground));
			} else {
				segTextView.setTextColor(resolveColor(theme.topbarButtonTextColor));
			}
			buttonLayout.addView(segTextView);
		}
		addView(buttonLayout, rlp);
		return this;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttonLayout.getChildCount(); i++) {
			View btn = buttonLayout.getChildAt(i);
			if (v == btn) {
				selectItem(i);
				((Button) btn).setTextColor(resolveColor(theme.topbarBackground));
			} else {
				((Button) btn).setTextColor(resolveColor(theme.topbarButtonTextColor));
			}
		}
	}

	public void selectItem(int index) {
		// The indicator stays laid out in cell 0 and is only drawn shifted, so indicatorX is its
		// offset from there; going from index 0 to index 2 with 270-pixel cells moves it from 0 to
		// 540. Selecting the current index animates over zero distance and still notifies the
		// listener, which must be non-null.
		float toX = indicatorX + indicatorWidth * (index - selectedIndex);
		animateIndicator(200, indicatorX, toX);
		indicatorX = toX;
		selectedIndex = index;
		listener.onItemSelected(index);
	}

	public ActionBarSeg setTabWidth(int w) {
		tabWidth = w;
		return this;
	}

	private void applySize() {
		itemWidth = DensityUtil.dp2px(context, tabWidth);
		itemHeight = DensityUtil.dp2px(context, tabHeight);
		indicatorWidth = itemWidth;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
		// With the default mode -1, the bordered background is drawn only for fewer than three
		// tabs, so two tabs get a 1 dp outline and three tabs get none.
		if (borderMode == 1 || (borderMode == -1 && titles.length < 3)) {
			GradientDrawable bgDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.frm_nav_tab_bg);
			bgDrawable.setStroke(DensityUtil.dp2px(context, 1.0F), resolveColor(theme.topbarButtonTextColor));
			setBackgroundDrawable(bgDrawable);
		}
	}

	private void animateIndicator(long duration, float from, float to) {
		TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(duration);
		// fillAfter keeps the indicator drawn at the end position once the animation ends, which
		// is where the next animation starts from.
		anim.setFillAfter(true);
		indicator.startAnimation(anim);
	}

	/**
	 * Positive integers are read as color resource ids, while zero and negative integers are used
	 * as literal ARGB values, so opaque colors such as -1 for white pass through unchanged.
	 * Strings starting with "#" are parsed as hex colors, other strings are looked up by name
	 * through ResManager, and null or any other type gives black.
	 */
	public int resolveColor(Object o) {
		int defaultColor = Color.BLACK;
		if (o != null) {
			if (o instanceof Integer) {
				int id = (Integer) o;
				defaultColor = id > 0 ? context.getResources().getColor(id) : id;
			} else if (o instanceof String) {
				String color = (String) o;
				defaultColor = color.startsWith("#") ? Color.parseColor(color)
						: context.getResources().getColor(ResManager.getColorInt(color));
			}
		}
		return defaultColor;
	}
}
