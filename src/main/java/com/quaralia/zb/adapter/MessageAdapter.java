/*
 * Binds a list of loosely typed maps into one row layout shared by both kinds of entry, reading
 * every field as text through getString. Click and long-click listeners are attached once per
 * created holder and look up the row position when the event fires, so they stay correct after
 * recycling. Binding picks name, content and avatar URL by whether the map has a chatid key, then
 * sets the unread badge and chooses between the two divider views by whether the row is last.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * Message list of the message tab, used both for message channels (maps with "typeid": name
 * "typename", last message "title") and for chats (maps with "chatid": name "title", last message
 * "content", avatar from the head URL cache). Each row shows "sendtime" and a red "tips" count.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MsgViewHolder> {

    private Context context;
    private List<Map<String, Object>> dataList;
    private ItemListeners.OnItemClickListener clickListener;
    private ItemListeners.OnItemLongClickListener longClickListener;

    /**
     * The list is kept by reference; callers change it in place and notify the adapter themselves.
     */
    public MessageAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false);
        final MsgViewHolder holder = new MsgViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getLayoutPosition is read at click time rather than captured at creation, so
                    // a recycled holder reports the row it currently shows.
                    clickListener.onItemClick(MessageAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // Returns true only when a listener handled the event; with none, false lets
                    // the framework treat the long click as unhandled.
                    longClickListener.onItemLongClick(MessageAdapter.this, v, holder.getLayoutPosition());
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        Map<String, Object> data = dataList.get(position);
        String name;
        String content;
        String photoUrl = null;
        // Only the key's presence decides the kind: a chatid mapped to null still takes the chat
        // branch and looks up the cache with an empty id.
        if (data.containsKey("chatid")) {
            name = getString(data, "title");
            content = getString(data, "content");
            // Channels keep photoUrl null, so the loader is given only the name for them.
            photoUrl = AppConfig.getInstance().getHeadUrlCache().get(getString(data, "chatid"));
        } else {
            name = getString(data, "typename");
            content = getString(data, "title");
        }
        holder.tvTitle.setText(name);
        holder.tvContent.setText(content);
        holder.tvDatetime.setText(getString(data, "sendtime"));
        AvatarLoader.loadAvatar(holder.ivHead, holder.tvHead, name, photoUrl);

        int tips = NumberUtil.parseInt(data.get("tips"), 0);
        // Counts below 1 hide the badge; e.g. 5 shows "5" and 150 shows "99+", keeping the badge
        // text at most three characters.
        if (tips < 1) {
            holder.tvTips.setVisibility(View.GONE);
        } else {
            holder.tvTips.setVisibility(View.VISIBLE);
            holder.tvTips.setText(tips > 99 ? "99+" : String.valueOf(tips));
        }

        // The divider choice depends on getItemCount at bind time; e.g. with 3 items rows 0 and 1
        // show line and row 2 shows lastline, and after an append the former last row keeps
        // lastline until it is rebound.
        boolean isLast = position == getItemCount() - 1;
        holder.line.setVisibility(isLast ? View.GONE : View.VISIBLE);
        holder.lastline.setVisibility(isLast ? View.VISIBLE : View.GONE);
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
     * Missing keys and null values both become ""; other values use toString, e.g. an Integer 3
     * becomes "3".
     */
    private static String getString(Map<String, Object> data, String key) {
        Object value = data.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Non-static inner class so its constructor can use the adapter's context for the badge colour
     * and screen density.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivHead;
        TextView tvTitle, tvContent, tvDatetime, tvHead, tvTips;
        LinearLayout line, lastline;

        MsgViewHolder(View view) {
            super(view);
            ivHead = view.findViewById(R.id.iv_head);
            tvHead = view.findViewById(R.id.tv_head);
            tvTitle = view.findViewById(R.id.tv_title);
            tvContent = view.findViewById(R.id.tv_content);
            tvDatetime = view.findViewById(R.id.tv_datetime);
            tvTips = view.findViewById(R.id.tv_tips);
            line = view.findViewById(R.id.ll_line);
            lastline = view.findViewById(R.id.ll_lastline);
            // The tips text is drawn as a red badge.
            tvTips.setBackgroundResource(R.drawable.wpl_point_red);
            tvTips.setTextColor(context.getResources().getColor(R.color.white));
            // 4dp converted to pixels and truncated; e.g. density 1.5 gives 6px and 2.75 gives
            // 11px.
            int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
            tvTips.setPadding(padding, 0, padding, 0);
        }
    }
}
