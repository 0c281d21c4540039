/*
 * Shows a RecyclerView list of string maps as department rows or person rows, choosing the row
 * kind per item by whether the map has a "userguid" or "sequenceid" key. Click handlers attached
 * once per holder in onCreateViewHolder toggle the row's CheckBox, keep a running checkedCount,
 * and report each change with its position and the count through CheckBoxChangeListener.
 * Department taps outside the checkbox area go to the item click listener instead.
 * onBindViewHolder reads each box's state back from the ChooseUtil singleton, so a rebound row
 * shows what that singleton holds rather than what the adapter last toggled.
 */
package com.quaralia.dl.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.config.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ChoosePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder: 0 for
     * department rows, 1 for person rows.
     */
    public static final int ITEM_TYPE_DEPT = 0;
    public static final int ITEM_TYPE_USER = 1;

    private Context context;
    private List<Map<String, String>> dataList;
    private ItemListeners.OnItemClickListener clickListener;
    private CheckBoxChangeListener changeListener;
    /**
     * Template for a person's second line; {baseouname}, {ouname} and {title} are filled from the
     * row map in onBindViewHolder, and null hides that line. The default shows the title alone.
     */
    private String contentModel = "{title}";
    private boolean canOuSelected = true;// 能否选部门

    /**
     * Holds a CheckBox view, not a position, so after recycling it refers to whichever row its
     * holder currently shows.
     */
    private CheckBox lastCheckedView;// 最后勾选单选模式的view

    /**
     * Starts at 0 and changes only on clicks handled here; binding never resets or recounts it,
     * and it is passed to the listener after each change.
     */
    private int checkedCount = 0;

    /**
     * The list is kept by reference, so callers change it in place and then call a notify method.
     */
    public ChoosePersonAdapter(Context context, List<Map<String, String>> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    public ChoosePersonAdapter(Context context, List<Map<String, String>> dataList, String contentModel) {
        this.dataList = dataList;
        this.context = context;
        this.contentModel = contentModel;
    }

    /**
     * Read in onBindViewHolder, so it takes effect on the next bind.
     */
    public void setCanOuSelected(boolean canOuSelected) {
        this.canOuSelected = canOuSelected;
    }

    /**
     * 状态改变的回调
     *
     * @param changeListener
     */
    public void setChangeListener(CheckBoxChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Example: a map with "userguid" or "sequenceid" gives 1 (person); a map with only "ouguid"
     * and "ouname" gives 0 (department).
     */
    @Override
    public int getItemViewType(int position) {
        Map<String, String> item = dataList.get(position);
        if (item.containsKey("userguid") || item.containsKey("sequenceid")) {
            return ITEM_TYPE_USER;
        } else {
            return ITEM_TYPE_DEPT;
        }
    }

    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_DEPT) {
            View v = LayoutInflater.from(context).inflate(R.layout.wpl_choose_ou_adapter, parent, false);
            holder = new OuViewHolder(v);
            // The holder is copied to a final local so the anonymous listeners can use it;
            // getLayoutPosition is read at click time, so the reported position follows the
            // current layout rather than the one at creation.
            final RecyclerView.ViewHolder finalHolder = holder;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 已选中的部门不进入下级
                    if (clickListener != null && !((OuViewHolder) finalHolder).ouCheckBox.isChecked()) {
                        // Passes this adapter and the position, so the listener can fetch the row
                        // map through getItem.
                        clickListener.onItemClick(ChoosePersonAdapter.this, v, finalHolder.getLayoutPosition());
                    }
                }
            });

            ((OuViewHolder) holder).ouCheckBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no change listener set, tapping the department checkbox area does
                    // nothing at all.
                    if (changeListener != null) {
                        boolean oldChecked = ((OuViewHolder) finalHolder).ouCheckBox.isChecked();
                        // Checked departments get grey text and unchecked ones black, the same
                        // colours onBindViewHolder applies from ChooseUtil.
                        if (!oldChecked) {
                            checkedCount++;
                            ((OuViewHolder) finalHolder).ouNameTv.setTextColor(0xFFCCCCCC);
                        } else {
                            checkedCount--;
                            ((OuViewHolder) finalHolder).ouNameTv.setTextColor(0xFF000000);
                        }
                        ((OuViewHolder) finalHolder).ouCheckBox.setChecked(!oldChecked);
                        // Reports the new state, the inverse of the state read before the toggle,
                        // along with the updated count.
                        changeListener.onCheckedChanged(finalHolder.getLayoutPosition(), !oldChecked, checkedCount);
                    }
                }
            });
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.wpl_choose_person_adapter, parent, false);
            holder = new UserViewHolder(v);
            final RecyclerView.ViewHolder finalHolder = holder;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = ((UserViewHolder) finalHolder).userCheckBox;
                    // Boxes disabled in onBindViewHolder for users who cannot be selected make the
                    // whole row ignore taps.
                    if (!check.isEnabled()) return;
                    boolean isChecked = check.isChecked();
                    if (isChecked) {
                        check.setChecked(false);
                        checkedCount--;
                    } else {
                        check.setChecked(true);
                        checkedCount++;
                        //单选模式,取消上一个勾选
                        if (ChooseUtil.getInstance().singleSelect && lastCheckedView != null && lastCheckedView != check) {
                            // Only the previous view is unchecked here; checkedCount is not
                            // lowered for it and the listener hears only about the new row.
                            lastCheckedView.setChecked(false);
                        }
                    }
                    // Updated on uncheck as well, so after unchecking a row, the next check
                    // elsewhere finds this box already unchecked.
                    lastCheckedView = check;

                    if (changeListener != null) {
                        changeListener.onCheckedChanged(finalHolder.getLayoutPosition(), !isChecked, checkedCount);
                    }
                }
            });

            ((UserViewHolder) holder).userCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a direct tap on the checkbox; the CheckBox has already toggled
                    // itself, so the toggle is undone and the tap handled as one on the row, which
                    // counts it and clears the previous box in single-select mode.
                    ((UserViewHolder) finalHolder).userCheckBox.toggle();
                    finalHolder.itemView.callOnClick();
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Map<String, String> data = dataList.get(position);
        // The branch is chosen by holder class; the view type check below repeats the same split.
        if (viewHolder instanceof OuViewHolder) {
            OuViewHolder holder = (OuViewHolder) viewHolder;
            if (getItemViewType(position) == ITEM_TYPE_DEPT) {
                holder.ouNameTv.setText(data.get("ouname"));
                holder.ouCountTv.setText(data.get("usercount"));
                // Selection state comes from ChooseUtil, keyed by the row's "ouguid".
                holder.ouCheckBox.setChecked(ChooseUtil.getInstance().ouIsSelected(data.get("ouguid")));
                if(holder.ouCheckBox.isChecked()){
                    holder.ouNameTv.setTextColor(0xFFCCCCCC);
                }else{
                    holder.ouNameTv.setTextColor(0xFF000000);
                }
                if (ChooseUtil.getInstance().singleSelect || !canOuSelected) {//单选模式无需选中
                    holder.ouCheckBtn.setVisibility(View.GONE);
                }
            }
        } else {
            UserViewHolder holder = (UserViewHolder) viewHolder;
            holder.userNameTv.setText(data.get("displayname"));
            // A user that ChooseUtil marks as unable to be selected is forced unchecked and
            // disabled; INVISIBLE keeps the box's space so rows stay aligned.
            holder.userCheckBox.setChecked(ChooseUtil.getInstance().userIsSelected(data.get("userguid")));
            if (ChooseUtil.getInstance().userIsUnableSelect(data.get("userguid"), data.get("sequenceid"))) {
                holder.userCheckBox.setChecked(false);
                holder.userCheckBox.setEnabled(false);
                holder.userCheckBox.setVisibility(View.INVISIBLE);
            } else {
                holder.userCheckBox.setEnabled(true);
                holder.userCheckBox.setVisibility(View.VISIBLE);
            }

            if (contentModel == null) {
                holder.titleTv.setVisibility(View.GONE);
            } else {
                // Example: with template "{ouname}-{title}", ouname "Sales" and no title, the text
                // becomes "Sales-" and the trailing dash is then stripped, giving "Sales". A
                // missing placeholder value becomes an empty string.
                String content = contentModel.replace("{baseouname}", data.get("baseouname") == null ? "" : data.get("baseouname"))
                        .replace("{ouname}", data.get("ouname") == null ? "" : data.get("ouname"))
                        .replace("{title}", data.get("title") == null ? "" : data.get("title"));
                if (content.startsWith("-")) {
                    content = content.substring(1);
                }
                if (content.endsWith("-")) {
                    content = content.substring(0, content.length() - 1);
                }

                // If both sides were empty, as in "-" reduced to "", it falls back to the raw
                // title; when that is also missing, the line is hidden below.
                if (TextUtils.isEmpty(content)) {
                    content = data.get("title") == null ? "" : data.get("title");
                }

                holder.titleTv.setText(content);
                if (TextUtils.isEmpty(content)) {
                    holder.titleTv.setVisibility(View.GONE);
                } else {
                    holder.titleTv.setVisibility(View.VISIBLE);

                }
            }

            // The last row shows the lastline divider instead of the normal one.
            if (position == getItemCount() - 1) {
                holder.line.setVisibility(View.GONE);
                holder.lastline.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.lastline.setVisibility(View.GONE);
            }
            // The avatar is loaded from the full URL built from "photourl", with the display name
            // and the text view also passed to the loader.
            AvatarLoader.loadAvatar(holder.headIconIv, holder.headIconTv, data.get("displayname"), AppConfig.getInstance().getFullUrl(data.get("photourl")));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Used only by department rows, for taps outside the checkbox area.
     */
    public void setItemclickListener(ItemListeners.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView headIconIv;
        public TextView headIconTv;
        public TextView userNameTv;
        public TextView titleTv;
        public CheckBox userCheckBox;
        public ImageView line;
        public ImageView lastline;

        private UserViewHolder(View itemView) {
            super(itemView);
            headIconIv = (RoundedImageView) itemView.findViewById(R.id.choose_iv);
            userNameTv = (TextView) itemView.findViewById(R.id.choose_person_tv);
            headIconTv = (TextView) itemView.findViewById(R.id.choose_tv);
            userCheckBox = (CheckBox) itemView.findViewById(R.id.choose_person_cb);
            line = (ImageView) itemView.findViewById(R.id.choose_person_line);
            lastline = (ImageView) itemView.findViewById(R.id.choose_person_lastline);
            titleTv = (TextView) itemView.findViewById(R.id.choose_person_title_tv);
        }
    }

    /**
     * ouCheckBtn is the tappable wrapper; ouCheckBox is only set by code, from clicks and from
     * binding.
     */
    private class OuViewHolder extends RecyclerView.ViewHolder {

        public TextView ouNameTv;
        public TextView ouCountTv;
        public CheckBox ouCheckBox;
        public LinearLayout ouCheckBtn;

        private OuViewHolder(View itemView) {
            super(itemView);
            ouNameTv = (TextView) itemView.findViewById(R.id.choose_person_ou_tv);
            ouCountTv = (TextView) itemView.findViewById(R.id.choose_tv_count);
            ouCheckBox = (CheckBox) itemView.findViewById(R.id.choose_person_ou_cb);
            ouCheckBtn = (LinearLayout) itemView.findViewById(R.id.ll_choose_person_ou_cb);
        }
    }

    /**
     * isChecked is the row's new state and checkedCount is the adapter's running count after the
     * change.
     */
    public static interface CheckBoxChangeListener {
        void onCheckedChanged(int position, boolean isChecked, int checkedCount);
    }
}
