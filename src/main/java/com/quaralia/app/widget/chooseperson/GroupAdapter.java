/*
 * Shows a mixed list of department rows and person rows for choosing people, with a checkbox on
 * each kind. Each row is a string map: its keys pick the row type and fill its views, while
 * checked and disabled states are read from the SelectionManager singleton every time a row is
 * bound. The click handlers toggle the checkboxes themselves, keep a running selectedCount and
 * report each change to an OnItemCheckListener; they do not write to SelectionManager. Clicks on a
 * department row go to a separate item click listener instead. In single-select mode, the last
 * clicked person box is remembered so that checking another person clears it.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.graphics.Color;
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
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * 部门与人员列表 recycler adapter
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows as string maps. A row with a userguid or sequenceid key is a person and any other row
     * is a department; the same list drives the row type, the binding and the item count.
     */
    private List<Map<String, String>> dataList;
    private Context context;
    /**
     * Receives clicks on department rows only, and only while that row's checkbox is unchecked.
     */
    private ItemListeners.OnItemClickListener itemClickListener;
    // title 显示格式化
    private String titleFormat = "{title}";
    /**
     * When false, department rows hide their checkbox area at bind time; person rows are not
     * affected.
     */
    private boolean showCheckBox = true;
    /**
     * Running total of checks minus unchecks made through this adapter's click handlers. It starts
     * at zero and is not read from SelectionManager, so rows that are already checked when bound
     * are not counted.
     */
    private int selectedCount = 0;

    /**
     * Told of every checkbox change; department checkboxes do not respond to clicks at all while
     * this is null.
     */
    private OnItemCheckListener checkListener;
    /**
     * The last person checkbox clicked and its holder. Single-select mode uses them to uncheck the
     * previous choice, and the holder supplies that row's position for the callback.
     */
    private CheckBox lastCheckedBox;
    private RecyclerView.ViewHolder lastCheckedHolder;

    public GroupAdapter(Context context, List<Map<String, String>> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    /**
     * titleFormat may contain {baseouname}, {ouname} and {title}. Passing null hides the subtitle
     * on every person row.
     */
    public GroupAdapter(Context context, List<Map<String, String>> dataList, String titleFormat) {
        this.dataList = dataList;
        this.context = context;
        this.titleFormat = titleFormat;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a person row and type 0 a department row; onCreateViewHolder and
        // onBindViewHolder both rely on this split.
        Map<String, String> item = dataList.get(position);
        if (item.containsKey("userguid") || item.containsKey("sequenceid")) {
            return 1;
        } else {
            return 0;
        }
    }

    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_ou_adapter, parent, false);
            holder = new OuViewHolder(view);
            // A click on a department row goes to the item listener, but it is ignored while that
            // row's checkbox is checked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        if (!((OuViewHolder) holder).ouCheckBox.isChecked()) {
                            itemClickListener.onItemClick(GroupAdapter.this, v, holder.getLayoutPosition());
                        }
                    }
                }
            });

            ((OuViewHolder) holder).ouCheckLayout.setOnClickListener(new View.OnClickListener() {
                // Toggling is done by hand here. The count and the name colour follow the new
                // state (grey when checked, black when not), and the listener gets the position,
                // the new state and the running count.
                @Override public void onClick(View v) {
                    if (checkListener != null) {
                        boolean isChecked = ((OuViewHolder) holder).ouCheckBox.isChecked();
                        if (!isChecked) {
                            selectedCount++;
                            ((OuViewHolder) holder).ouNameText.setTextColor(Color.LTGRAY);
                        } else {
                            selectedCount--;
                            ((OuViewHolder) holder).ouNameText.setTextColor(Color.BLACK);
                        }
                        ((OuViewHolder) holder).ouCheckBox.setChecked(!isChecked);
                        checkListener.onCheckChanged(holder.getLayoutPosition(), !isChecked, selectedCount);
                    }
                }
            });

        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.wpl_choose_person_adapter, parent, false);
            holder = new PersonViewHolder(v);

            // The person row click is the one place where toggling happens; the checkbox's own
            // click is routed here too.
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CheckBox checkBox = ((PersonViewHolder) holder).checkBox;
                    // Rows disabled in onBindViewHolder ignore clicks entirely, so the count and
                    // the listener are left untouched.
                    if (!checkBox.isEnabled()) {
                        return;
                    }
                    boolean isChecked = checkBox.isChecked();
                    if (isChecked) {
                        checkBox.setChecked(false);
                        selectedCount--;
                    } else {
                        checkBox.setChecked(true);
                        selectedCount++;
                        // Checking a new person in single-select mode unchecks the previous one
                        // and lowers the count again. For example, checking B after A moves the
                        // count from 1 to 2 and back to 1, with a false callback for A's position
                        // before the true callback for B.
                        if (SelectionManager.getInstance().singleSelect) {
                            // 单选反选check box
                            if (lastCheckedBox != null && lastCheckedBox != checkBox && lastCheckedBox.isChecked()) {
                                lastCheckedBox.setChecked(false);
                                selectedCount--;
                                if (checkListener != null) {
                                    checkListener.onCheckChanged(lastCheckedHolder.getLayoutPosition(), false, selectedCount);
                                }
                            }
                        }
                    }
                    // Recorded on both check and uncheck, so the next single-select check of another
                    // box clears this one if it is still checked.
                    lastCheckedBox = checkBox;
                    lastCheckedHolder = holder;
                    if (checkListener != null) {
                        checkListener.onCheckChanged(holder.getLayoutPosition(), !isChecked, selectedCount);
                    }
                }
            });

            ((PersonViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                // A CheckBox flips its own state before its click listener runs. toggle() restores
                // the old state, and callOnClick() lets the row handler flip it once and do the
                // bookkeeping.
                @Override public void onClick(View v) {
                    // 点击checkbox
                    ((PersonViewHolder) holder).checkBox.toggle();
                    holder.itemView.callOnClick();
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> object = dataList.get(position);

        if (holder instanceof OuViewHolder) {
            OuViewHolder viewHolder = (OuViewHolder) holder;
            if (getItemViewType(position) == 0) {
                ((OuViewHolder) holder).ouNameText.setText(object.get("ouname"));
                ((OuViewHolder) holder).countText.setText(object.get("usercount"));
                ((OuViewHolder) holder).ouCheckBox.setChecked(SelectionManager.getInstance().isOuSelected(object.get("ouguid")));

                // Checked departments are drawn grey, the same colour the check handler uses.
                if (viewHolder.ouCheckBox.isChecked()) {
                    viewHolder.ouNameText.setTextColor(Color.LTGRAY);
                } else {
                    viewHolder.ouNameText.setTextColor(Color.BLACK);
                }

                // 单选或不显示复选框时，隐藏部门checkbox
                if (SelectionManager.getInstance().singleSelect || !showCheckBox) {
                    viewHolder.ouCheckLayout.setVisibility(View.GONE);
                }
            }
        } else {
            PersonViewHolder viewHolder = (PersonViewHolder) holder;
            viewHolder.nameText.setText(object.get("displayname"));
            // The checked state comes from SelectionManager on every bind, so a recycled row shows
            // the current selection rather than whatever it held before.
            viewHolder.checkBox.setChecked(SelectionManager.getInstance().isUserSelected(object.get("userguid")));

            // A person whose userguid or sequenceid is in the disabled list gets an unchecked,
            // disabled and invisible box. The row click handler tests the enabled flag.
            if (SelectionManager.getInstance().isDisabledAny(object.get("userguid"), object.get("sequenceid"))) {
                ((PersonViewHolder) holder).checkBox.setChecked(false);

                ((PersonViewHolder) holder).checkBox.setEnabled(false);
                ((PersonViewHolder) holder).checkBox.setVisibility(View.INVISIBLE);
            } else {
                ((PersonViewHolder) holder).checkBox.setEnabled(true);
                ((PersonViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            }

            // A null format hides the subtitle; otherwise the subtitle is built from the row's
            // fields.
            if (titleFormat == null) {
                viewHolder.titleText.setVisibility(View.GONE);
            } else {
                String format = titleFormat;
                // Missing keys become empty strings. For example, the format "{ouname}-{title}"
                // with no ouname and the title "Engineer" yields "-Engineer", which is trimmed
                // below to "Engineer".
                String content = format.replace("{baseouname}", object.get("baseouname") == null ? "" : object.get("baseouname")).replace("{ouname}", object.get("ouname") == null ? "" : object.get("ouname")).replace("{title}", object.get("title") == null ? "" : object.get("title"));
                // Only one leading dash and one trailing dash are removed, so the lone "-" left by
                // two empty fields becomes an empty string.
                if (content.startsWith("-")) {
                    content = content.substring(1);
                }
                if (content.endsWith("-")) {
                    content = content.substring(0, content.length() - 1);
                }
                // An empty result falls back to the raw title; if that is empty too, the subtitle
                // is hidden.
                if (TextUtils.isEmpty(content)) {
                    content = object.get("title") == null ? "" : object.get("title");
                }
                ((PersonViewHolder) holder).titleText.setText(content);
                if (TextUtils.isEmpty(content)) {
                    viewHolder.titleText.setVisibility(View.GONE);
                } else {
                    viewHolder.titleText.setVisibility(View.VISIBLE);
                }
            }
            // 分割线设置
            if (position == getItemCount() - 1) {
                // The last row swaps the normal divider for the end divider. Both branches set
                // both views because a recycled row may have been last before.
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.lastDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.lastDivider.setVisibility(View.GONE);
            }

            // 设置头像
            AvatarLoader.loadAvatar(viewHolder.avatar, viewHolder.tagText, object.get("displayname"), AppConfig.getInstance().getFullUrl(object.get("photourl")));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setItemClickListener(ItemListeners.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class PersonViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameText;
        public TextView tagText;
        public CheckBox checkBox;

        public ImageView divider;
        public ImageView lastDivider;
        public TextView titleText;

        private PersonViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.choose_iv);
            nameText = view.findViewById(R.id.choose_person_tv);
            tagText = view.findViewById(R.id.choose_tv);
            checkBox = view.findViewById(R.id.choose_person_cb);

            divider = view.findViewById(R.id.choose_person_line);
            lastDivider = view.findViewById(R.id.choose_person_lastline);
            titleText = view.findViewById(R.id.choose_person_title_tv);
        }
    }

    private class OuViewHolder extends RecyclerView.ViewHolder {
        public TextView ouNameText;
        public TextView countText;
        public CheckBox ouCheckBox;
        public LinearLayout ouCheckLayout;

        private OuViewHolder(View view) {
            super(view);
            ouNameText = view.findViewById(R.id.choose_person_ou_tv);
            countText = view.findViewById(R.id.choose_tv_count);
            ouCheckBox = view.findViewById(R.id.choose_person_ou_cb);
            ouCheckLayout = view.findViewById(R.id.ll_choose_person_ou_cb);
        }
    }

    /**
     * Called with the row position, the new checked state and the adapter's running selectedCount.
     */
    public interface OnItemCheckListener {
        void onCheckChanged(int position, boolean isChecked, int selectedCount);
    }
}
