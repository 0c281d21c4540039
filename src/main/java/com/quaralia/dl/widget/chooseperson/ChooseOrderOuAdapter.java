/*
 * Shows the selected organization units as rows with a name and a user count, and lets the user
 * delete any row. The adapter keeps no copy of the data: its item count and each bound row read
 * ChooseUtil.getInstance().selectedOuList directly, so any change made to that list elsewhere
 * needs a notify call here to be shown. Deleting a row removes it from the shared list, redraws
 * every row, and calls resetView on the host screen once the list is empty.
 */
package com.quaralia.dl.widget.chooseperson;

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
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.wpl_choose_selected_ou_adapter, parent, false);
        // The delete listener is attached once per holder, not on each bind, so it must read the
        // position at click time.
        final OrderHolder holder = new OrderHolder(itemLayout);
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time because a recycled holder can show a
                // different row than when it was created.
                ChooseUtil.getInstance().selectedOuList.remove(holder.getLayoutPosition());
                // Every row is redrawn because each row after the removed one moves up by one
                // position.
                notifyDataSetChanged();
                // The constructor's context must be a ChooseOrderActivity, or the cast below fails
                // when the last row is deleted.
                if (ChooseUtil.getInstance().selectedOuList.size() <= 0) {
                    ((ChooseOrderActivity) context).resetView();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> ou = ChooseUtil.getInstance().selectedOuList.get(position);
        OrderHolder orderHolder = (OrderHolder) holder;
        // Each row map holds the name under "ouname" and the count under "usercount", and both are
        // stored as strings.
        orderHolder.ouTv.setText(ou.get("ouname"));
        orderHolder.numberTv.setText(ou.get("usercount"));
    }

    @Override
    public int getItemCount() {
        return ChooseUtil.getInstance().selectedOuList.size();
    }

    private class OrderHolder extends RecyclerView.ViewHolder {
        public TextView ouTv, numberTv;
        public Button deleteBtn;

        private OrderHolder(View itemView) {
            super(itemView);
            ouTv = itemView.findViewById(R.id.choose_ou_name_tv);
            numberTv = itemView.findViewById(R.id.choose_tv_count);
            deleteBtn = itemView.findViewById(R.id.choose_ou_delete_btn);
        }
    }
}
