/*
 * Lists the organisations selected in the ChooseUtil singleton and lets each row delete its entry.
 * It reads selectedOuList directly for both the item count and the row content. The context must
 * be a ChooseOrderActivity, because deleting the last entry casts the context to call resetView.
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

import java.util.Map;

public class ChooseOrderOuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    public ChooseOrderOuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_selected_ou_adapter, parent, false);
        final OrderHolder holder = new OrderHolder(view);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is used as the index into selectedOuList, so rows must
                // follow list order; the whole list is then rebound.
                ChooseUtil.getInstance().selectedOuList.remove(holder.getLayoutPosition());
                notifyDataSetChanged();
                // Only the change to an empty list needs the activity to update its sections.
                if (ChooseUtil.getInstance().selectedOuList.size() <= 0) {
                    ((ChooseOrderActivity) context).resetView();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each entry is a map: ouname fills the name and usercount fills the number, and a missing
        // key passes null to setText.
        Map<String, String> ou = ChooseUtil.getInstance().selectedOuList.get(position);
        OrderHolder orderHolder = (OrderHolder) holder;
        orderHolder.ouTv.setText(ou.get("ouname"));
        orderHolder.numberTv.setText(ou.get("usercount"));
    }

    @Override
    public int getItemCount() {
        return ChooseUtil.getInstance().selectedOuList.size();
    }

    private class OrderHolder extends RecyclerView.ViewHolder {

        public TextView ouTv;
        public TextView numberTv;
        public Button deleteBtn;

        private OrderHolder(View itemView) {
            super(itemView);
            ouTv = (TextView) itemView.findViewById(R.id.choose_ou_name_tv);
            numberTv = (TextView) itemView.findViewById(R.id.choose_tv_count);
            deleteBtn = (Button) itemView.findViewById(R.id.choose_ou_delete_btn);
        }
    }
}
