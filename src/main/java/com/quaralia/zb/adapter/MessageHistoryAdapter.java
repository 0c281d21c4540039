/*
 * Binds channel-history maps to a fixed row layout, reading every field as text through getString.
 * Binding writes the position onto the row view as a tag, and the click listeners, attached once
 * per created holder, read that tag back when the event fires.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.widget.listener.ItemListeners;

import java.util.List;
import java.util.Map;

/**
 * History of one message channel: each row shows "title", "sendtime" and "content". Clicks report
 * the position in the data list (the position given to onBindViewHolder), so the list can sit
 * inside a HeaderFooterAdapter.
 */
public class MessageHistoryAdapter extends RecyclerView.Adapter<MessageHistoryAdapter.HistoryViewHolder> {

    private Context context;
    private List<Map<String, Object>> dataList;
    private ItemListeners.OnItemClickListener clickListener;
    private ItemListeners.OnItemLongClickListener longClickListener;

    /**
     * The list is kept by reference; callers change it in place and notify the adapter themselves.
     */
    public MessageHistoryAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_messagehistory_adapter, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The tag holds the position from this row's last bind, so it can be stale if
                    // items move without the row being rebound.
                    clickListener.onItemClick(MessageHistoryAdapter.this, v, (Integer) v.getTag());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(MessageHistoryAdapter.this, v, (Integer) v.getTag());
                    // Returns true only when a listener handled the long click; otherwise false
                    // leaves it unhandled.
                    return true;
                }
                return false;
            }
        });
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Written on every bind, so a row is tagged before it is displayed and the listeners'
        // Integer cast finds a value.
        holder.itemView.setTag(position);
        Map<String, Object> data = dataList.get(position);
        holder.tvTitle.setText(getString(data, "title"));
        holder.tvDatetime.setText(getString(data, "sendtime"));
        holder.tvContent.setText(getString(data, "content"));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setItemclickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemLongclickListener(ItemListeners.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Missing keys and null values become ""; anything else uses toString.
     */
    private static String getString(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Looks up the three text views once per holder so binding does no view search.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDatetime, tvContent;

        HistoryViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvDatetime = view.findViewById(R.id.tv_datetime);
            tvContent = view.findViewById(R.id.tv_content);
        }
    }
}
