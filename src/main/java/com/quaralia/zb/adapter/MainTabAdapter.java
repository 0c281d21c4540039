/*
 * Builds and drives a bottom tab bar by hand. addBottomTab inflates one equally weighted tab per
 * MainPageBean into ll_tab and stores a ViewHolder as each tab's tag. Later calls find tabs by
 * child index, so addBottomTab must run before getItem, getCount, setTips or setSelection. Badge
 * and selection updates are skipped while parentView is not visible. Each tab has a selected and
 * an unselected icon switched by setSelection, plus a dot and a number badge set through the
 * setTips overloads.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.zb.bean.MainPageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainTabAdapter {

	private Context context;
	private LinearLayout parentView;
	private LinearLayout llTab;
	/**
	 * Both colours stay 0 until initColor runs. setSelection skips the highlight colour while
	 * mSelectedColor is 0, but always applies mGrayColor.
	 */
	private int mGrayColor;
	private int mSelectedColor;

	public MainTabAdapter(Context context) {
		this.context = context;
	}

	public void addBottomTab(LinearLayout parentView, List<MainPageBean> list,
			final OnClickTabListener clickListener) {
		this.parentView = parentView;
		llTab = parentView.findViewById(R.id.ll_tab);
		// Removes the old tabs, so a second call rebuilds the bar instead of adding to it.
		llTab.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			MainPageBean masterSwitcherEntity = list.get(i);

			View view = View.inflate(context, R.layout.wpl_maintab_adapter, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivSelected = view.findViewById(R.id.iv_selected);
			viewHolder.ivUnselected = view.findViewById(R.id.iv_unselected);
			viewHolder.tvTitle = view.findViewById(R.id.tv_tab);
			// The tab index is kept on the title view and read back in the click handler.
			viewHolder.tvTitle.setTag(i);
			viewHolder.tips = view.findViewById(R.id.tips);
			viewHolder.tvTips = view.findViewById(R.id.tv_tips);
			// Badges start hidden; INVISIBLE keeps their space in the layout.
			viewHolder.tvTips.setVisibility(View.INVISIBLE);
			viewHolder.tips.setVisibility(View.INVISIBLE);

			viewHolder.tvTitle.setText(masterSwitcherEntity.title);
			// An empty url falls back to the local resource id; otherwise the icon is loaded from
			// the url, with the same options used for both icons.
			if (TextUtils.isEmpty(masterSwitcherEntity.selectedImageUrl)) {
				viewHolder.ivSelected.setImageResource(masterSwitcherEntity.selectedImageId);
			} else {
				ImageLoader.getInstance().displayImage(masterSwitcherEntity.selectedImageUrl, viewHolder.ivSelected,
						FrmApplication.getImageOptions(0, R.mipmap.img_wdxm_selected_btn, true, true));
			}
			if (TextUtils.isEmpty(masterSwitcherEntity.unselectedImageUrl)) {
				viewHolder.ivUnselected.setImageResource(masterSwitcherEntity.unselectedImageId);
			} else {
				ImageLoader.getInstance().displayImage(masterSwitcherEntity.unselectedImageUrl, viewHolder.ivUnselected,
						FrmApplication.getImageOptions(0, R.mipmap.img_wdxm_selected_btn, true, true));
			}
			// Weight 1 on every tab makes them share the bar's space evenly.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(layoutParams);
			view.setTag(viewHolder);
			llTab.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (int) view.findViewById(R.id.tv_tab).getTag();
					if (clickListener != null) {
						clickListener.OnClickTab(position);
					}
				}
			});
		}
	}

	public interface OnClickTabListener {
		void OnClickTab(int position);
	}

	public ViewHolder getItem(int position) {
		// Expects a valid index, because getChildAt returns null when the index is out of range.
		// The public setTips methods check the range first, and setSelection stays within
		// getCount.
		Object obj = llTab.getChildAt(position).getTag();
		if (obj != null) {
			return (ViewHolder) obj;
		} else {
			return null;
		}
	}

	/**
	 * Chooses by runtime type: a Boolean toggles the dot and an Integer sets the number. Any other
	 * type, or null, is ignored.
	 */
	public void setTips(int position, Object tipCount) {
		if (tipCount instanceof Boolean) {
			setTips(position, ((Boolean) tipCount).booleanValue());
		} else if (tipCount instanceof Integer) {
			setTips(position, ((Integer) tipCount).intValue());
		}
	}

	public void setTips(int position, int num) {
		// Does nothing while the bar is hidden or the index is outside 0 to getCount()-1; for
		// example, 5 is rejected when there are 5 tabs.
		if (isVisible() == false || position >= getCount() || position <= -1) {
			return;
		}
		ViewHolder tabAdapter = getItem(position);
		if (tabAdapter != null) {
			setTips(tabAdapter.tvTips, num);
		}
	}

	public void setTips(int position, boolean visible) {
		if (isVisible() == false || position >= getCount() || position <= -1) {
			return;
		}
		ViewHolder tabAdapter = getItem(position);
		if (tabAdapter != null) {
			setTips(tabAdapter.tips, visible);
		}
	}

	public boolean isVisible() {
		return parentView.getVisibility() == View.VISIBLE;
	}

	private void setTips(View tvDot, boolean visible) {
		tvDot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Counts below 1 hide the badge, and 1 to 99 are shown as they are; for example, 150 is shown
	 * as "99+".
	 */
	private void setTips(TextView tvNum, int num) {
		if (num < 1) {
			tvNum.setVisibility(View.INVISIBLE);
		} else {
			tvNum.setVisibility(View.VISIBLE);
			if (num > 99) {
				tvNum.setText("99+");
			} else {
				tvNum.setText(String.valueOf(num));
			}
		}
	}

	public int getCount() {
		return llTab.getChildCount();
	}

	/**
	 * Highlights only the given index; a position outside the range leaves every tab unselected.
	 */
	public void setSelection(int position) {
		if (isVisible() == false) {
			return;
		}
		for (int i = 0; i < getCount(); i++) {
			ViewHolder item = getItem(i);
			if (i == position) {
				item.ivUnselected.setVisibility(View.GONE);
				item.ivSelected.setVisibility(View.VISIBLE);
				if (mSelectedColor != 0) {
					item.tvTitle.setTextColor(mSelectedColor);
				}
			} else {
				item.ivUnselected.setVisibility(View.VISIBLE);
				item.ivSelected.setVisibility(View.GONE);
				item.tvTitle.setTextColor(mGrayColor);
			}
		}
	}

	/**
	 * Sets the highlight colour and fixes the colour of the other tab titles to gray.
	 */
	public void initColor(int color) {
		mSelectedColor = color;
		mGrayColor = Color.GRAY;
	}

	public class ViewHolder {
		ImageView ivSelected;
		ImageView ivUnselected;
		TextView tvTitle;
		View tips;
		BadgeView tvTips;
	}
}
