/*
 * Builds and drives a row of bottom tabs, one per page bean, inside the ll_tab layout of a given
 * parent. addBottomTab must run first, because the other methods read tab views back from ll_tab's
 * children by index and throw before it runs. setSelection switches each tab between its selected
 * and unselected icon and colour, and setTips shows either a dot or a numeric badge. Both do
 * nothing while the parent is not visible. initColor should run before setSelection, or unselected
 * titles are given the unset colour value 0.
 */
package com.quaralia.dl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.dl.bean.MainPageBean;
import com.quaralia.ui.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页tab adapter
 */

public class MainTabAdapter {
    private Context context;
    /**
     * A value of 0 means no selected colour was set; setSelection then leaves the selected title's
     * colour unchanged.
     */
    private int mSelectedColor;
    private int mGrayColor;

    private LinearLayout llTab;

    private LinearLayout parentView;

    public MainTabAdapter(Context context) {
        this.context = context;
    }

    public void addBottomTab(LinearLayout parent, List<MainPageBean> data,
                             final OnClickTabListener clickListener) {
        this.parentView = parent;
        llTab = (LinearLayout) parent.findViewById(R.id.ll_tab);
        // Clearing old tabs first lets addBottomTab run again with new data without duplicating
        // tabs.
        llTab.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            MainPageBean entity = data.get(i);
            View view = View.inflate(context, R.layout.wpl_maintab_adapter, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
            viewHolder.ivUnselected = (ImageView) view.findViewById(R.id.iv_unselected);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_tab);
            // The tab index is stored on the title view, and the click handler reads it back from
            // there.
            viewHolder.tvTitle.setTag(i);
            viewHolder.tips = view.findViewById(R.id.tips);
            viewHolder.tvTips = (BadgeView) view.findViewById(R.id.tv_tips);
            // The badge and the dot both start hidden; only setTips reveals them.
            viewHolder.tvTips.setVisibility(View.INVISIBLE);
            viewHolder.tips.setVisibility(View.INVISIBLE);
            viewHolder.tvTitle.setText(entity.title);

            // A tab without an image URL uses its local resource id; with a URL, the image is
            // loaded through the image loader using display options built around a fixed drawable.
            // The unselected icon below follows the same rule.
            if (TextUtils.isEmpty(entity.selectedImageUrl)) {
                viewHolder.ivSelected.setImageResource(entity.selectedImageId);
            } else {
                ImageLoader.getInstance().displayImage(entity.selectedImageUrl, viewHolder.ivSelected,
                        AppContext.getDisplayOptions(0, R.mipmap.img_wdxm_selected_btn, true, true));
            }
            if (TextUtils.isEmpty(entity.unselectedImageUrl)) {
                viewHolder.ivUnselected.setImageResource(entity.unselectedImageId);
            } else {
                ImageLoader.getInstance().displayImage(entity.unselectedImageUrl, viewHolder.ivUnselected,
                        AppContext.getDisplayOptions(0, R.mipmap.img_wdxm_selected_btn, true, true));
            }

            // Weight 1 on every tab makes the tabs share the row's space equally.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            view.setTag(viewHolder);
            llTab.addView(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.findViewById(R.id.tv_tab).getTag();
                    if (clickListener != null) {
                        clickListener.OnClickTab(position);
                    }
                }
            });
        }
    }

    /**
     * Relies on each child's tag being the ViewHolder set in addBottomTab. The position must be in
     * range, because getChildAt returns null otherwise and this line throws.
     */
    public ViewHolder getItem(int position) {
        Object obj = llTab.getChildAt(position).getTag();
        return obj != null ? (ViewHolder) obj : null;
    }

    /**
     * Dispatches on the runtime type: a Boolean toggles the dot and an Integer sets the badge
     * count; any other type, including null, is ignored.
     */
    public void setTips(int position, Object val) {
        if (val instanceof Boolean) {
            setTips(position, (boolean) val);
        } else if (val instanceof Integer) {
            setTips(position, (int) val);
        }
    }

    public void setTips(int position, int val) {
        // A hidden parent or an out-of-range position is ignored silently instead of throwing.
        if (!isVisible() || position >= getCount() || position <= -1) {
            return;
        }
        ViewHolder holder = getItem(position);
        if (holder == null) {
            return;
        }
        setTips(holder.tvTips, val);
    }

    public void setTips(int position, boolean val) {
        if (!isVisible() || position >= getCount() || position <= -1) {
            return;
        }
        ViewHolder holder = getItem(position);
        if (holder == null) {
            return;
        }
        setTips(holder.tips, val);
    }

    public boolean isVisible() {
        return parentView.getVisibility() == View.VISIBLE;
    }

    private void setTips(View tips, boolean show) {
        tips.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * For example, 0 or any negative value hides the badge, 5 shows "5", and 150 shows "99+".
     */
    private void setTips(TextView tvTips, int val) {
        if (val < 1) {
            tvTips.setVisibility(View.INVISIBLE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            if (val > 99) {
                tvTips.setText("99+");
            } else {
                tvTips.setText(String.valueOf(val));
            }
        }
    }

    public int getCount() {
        return llTab.getChildCount();
    }

    /**
     * An out-of-range position, such as -1, leaves every tab in the unselected look.
     */
    public void setSelection(int position) {
        if (!isVisible()) {
            return;
        }
        for (int i = 0; i < getCount(); i++) {
            ViewHolder holder = getItem(i);
            if (i == position) {
                holder.ivUnselected.setVisibility(View.GONE);
                holder.ivSelected.setVisibility(View.VISIBLE);
                if (mSelectedColor != 0) {
                    holder.tvTitle.setTextColor(mSelectedColor);
                }
            } else {
                holder.ivUnselected.setVisibility(View.VISIBLE);
                holder.ivSelected.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(mGrayColor);
            }
        }
    }

    public void initColor(int color) {
        mSelectedColor = color;
        // Unselected titles always use gray; only the selected colour can be configured.
        mGrayColor = Color.GRAY;
    }

    public interface OnClickTabListener {
        void OnClickTab(int position);
    }

    public class ViewHolder {
        ImageView ivSelected;
        ImageView ivUnselected;
        TextView tvTitle;
        View tips;
        BadgeView tvTips;
    }

}
