/*
 * Lists the chosen people, each with a name, a department line, an avatar and a delete button.
 * Deleting removes the row from the adapter's list and redraws every row; if SelectionManager's
 * selected-users list is empty afterwards, the hosting ChooseOrderActivity is asked to update its
 * visibility. People in SelectionManager's disabled list get no delete button.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * 已选择联系人的orderlist
 */
public class SelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The delete handler removes entries from this same list instance, so the caller's list
     * changes as well.
     */
    private List<Map<String, String>> dataList;
    private Context context;

    public SelectedAdapter(Context context, List<Map<String, String>> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_order_adapter, parent, false);
        final RecyclerView.ViewHolder holder = new OrderViewHolder(view);
        ((OrderViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The position is read when the click happens, so the correct row is removed even
                // after earlier deletions have shifted positions. notifyDataSetChanged rebinds
                // every row, which also moves the end divider to the new last row.
                dataList.remove(holder.getLayoutPosition());
                notifyDataSetChanged();
                // The context must be a ChooseOrderActivity for the cast below to work.
                if (SelectionManager.getInstance().selectedUsers.size() <= 0) {
                    ((ChooseOrderActivity) context).updateVisibility();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> object = dataList.get(position);
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        viewHolder.nameText.setText(object.get("displayname"));
        // The department line is hidden when the map has no ouname key.
        if (object.containsKey("ouname")) {
            viewHolder.ouText.setText(object.get("ouname"));
        } else {
            viewHolder.ouText.setVisibility(View.GONE);
        }

        // Disabled users have no delete button, so they cannot be removed from this list.
        if (SelectionManager.getInstance().isDisabled(object.get("userguid"))) {
            ((OrderViewHolder) holder).deleteButton.setVisibility(View.GONE);
        } else {
            ((OrderViewHolder) holder).deleteButton.setVisibility(View.VISIBLE);
        }

        // The last row shows the end divider instead of the normal one.
        if (position == getItemCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.lastDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.lastDivider.setVisibility(View.GONE);
        }

        AvatarLoader.loadAvatar(viewHolder.headImage, viewHolder.headText, object.get("displayname"), AppConfig.getInstance().getFullUrl(object.get("photourl")));

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView ouText;
        public TextView headText;
        public RoundedImageView headImage;
        public Button deleteButton;
        public View divider;
        public View lastDivider;

        private OrderViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.choose_person_name_tv);
            ouText = view.findViewById(R.id.choose_person_title_tv);
            headText = view.findViewById(R.id.choose_head_tv);
            headImage = view.findViewById(R.id.choose_head_iv);
            deleteButton = view.findViewById(R.id.choose_person_delete_btn);
            divider = view.findViewById(R.id.choose_person_line);
            lastDivider = view.findViewById(R.id.choose_person_lastline);
        }
    }
}
