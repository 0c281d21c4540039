/*
 * Lists the chosen people for review, each row showing an avatar, a name, an optional org unit
 * name and a delete button. The delete button removes the row from dataList and redraws. It then
 * checks ChooseUtil's selectedUserList, not dataList, for emptiness and calls resetView on the
 * hosting ChooseOrderActivity. That reset follows this removal only when the adapter was built
 * with that same list. A row whose userguid is marked unselectable shows no delete button.
 */
package com.quaralia.zb.widget.chooseperson;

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

public class ChooserPersonOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //数据列表
    private List<Map<String, String>> dataList;
    /**
     * Used for inflating and cast to ChooseOrderActivity on deletion, so it must be that activity.
     */
    private Context context;

    public ChooserPersonOrderAdapter(Context context, List<Map<String, String>> dataList) {
        this.dataList = dataList;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_order_adapter, parent, false);
        final OrderHolder holder = new OrderHolder(view);
        // The listener is attached once per holder and reads getLayoutPosition at click time, so
        // it removes the row currently shown in that holder.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataList.remove(holder.getLayoutPosition());
                // A full refresh also rebinds the new last row, so its divider switches to
                // lastline.
                ChooserPersonOrderAdapter.this.notifyDataSetChanged();
                if (ChooseUtil.getInstance().selectedUserList.size() <= 0)
                    ((ChooseOrderActivity) context).resetView();
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> map = dataList.get(position);
        OrderHolder orderHolder = (OrderHolder) holder;
        // The row shows displayname, not the username field that ChooseUtil fills in.
        orderHolder.nameTv.setText(map.get("displayname"));

        if (map.containsKey("ouname")) {
            orderHolder.titleTv.setText(map.get("ouname"));
            orderHolder.titleTv.setVisibility(View.VISIBLE);
        } else {
            // Set in both branches, as a recycled view may come from a row without an ouname.
            orderHolder.titleTv.setVisibility(View.GONE);
        }

        // Users who cannot be selected keep their entry with no delete button.
        if (ChooseUtil.getInstance().userIsUnableSelect(map.get("userguid")))
            orderHolder.deleteBtn.setVisibility(View.GONE);
        else
            orderHolder.deleteBtn.setVisibility(View.VISIBLE);
        // Only the last row shows lastline in place of line; both are set on every bind because
        // holders are reused across positions.
        if (position == getItemCount() - 1) {
            orderHolder.line.setVisibility(View.GONE);
            orderHolder.lastline.setVisibility(View.VISIBLE);
        } else {
            orderHolder.line.setVisibility(View.VISIBLE);
            orderHolder.lastline.setVisibility(View.GONE);
        }

        // photourl is turned into a full URL through AppConfig before it reaches the avatar
        // loader.
        AvatarLoader.loadAvatar(orderHolder.headIv, orderHolder.headTv, map.get("displayname"), AppConfig.getInstance().getFullUrl(map.get("photourl")));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Looks up each row's child views once, when the holder is created.
     */
    private class OrderHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView titleTv;
        public RoundedImageView headIv;
        public TextView headTv;
        public Button deleteBtn;
        public View line;
        public View lastline;

        private OrderHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.choose_person_name_tv);
            titleTv = itemView.findViewById(R.id.choose_person_title_tv);
            headTv = itemView.findViewById(R.id.choose_head_tv);
            headIv = itemView.findViewById(R.id.choose_head_iv);
            deleteBtn = itemView.findViewById(R.id.choose_person_delete_btn);
            line = itemView.findViewById(R.id.choose_person_line);
            lastline = itemView.findViewById(R.id.choose_person_lastline);
        }
    }
}
