package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.widget.SwitchButton;

import java.util.List;
import java.util.Map;

/**
 * Per-message-type do-not-disturb switches: "typename" with a switch (id tb_msg_nodisturb, tag =
 * position) that is on unless "isenable" is 1. Switch changes go to the listener, which reads the
 * position from the tag.
 */
public class MessageTypeAdapter extends RecyclerView.Adapter<MessageTypeAdapter.TypeViewHolder> {

    private Context context;
    private List<Map<String, Object>> dataList;
    private SwitchButton.OnCheckedChangeListener checkedChangeListener;

    public MessageTypeAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_msgtype_adapter, parent, false);
        TypeViewHolder holder = new TypeViewHolder(view);
        // The listener is attached only here, so it must be set before holders are created; a
        // later call reaches only new holders.
        if (checkedChangeListener != null) {
            holder.tbNoDisturb.setOnCheckedChangeListener(checkedChangeListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        Map<String, Object> data = dataList.get(position);
        // A null typename shows as empty text.
        holder.tvTitle.setText(data.get("typename") == null ? "" : data.get("typename").toString());
        // The tag is set before the state, because setChecked reports to the listener; the
        // listener's presenter ignores a state that matches "isenable" already.
        holder.tbNoDisturb.setTag(position);
        // isenable 1 shows the switch off; 0 and every other number show it on.
        holder.tbNoDisturb.setChecked(NumberUtil.parseInt(data.get("isenable"), 0) != 1);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        SwitchButton tbNoDisturb;

        TypeViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tbNoDisturb = view.findViewById(R.id.tb_msg_nodisturb);
        }
    }
}
