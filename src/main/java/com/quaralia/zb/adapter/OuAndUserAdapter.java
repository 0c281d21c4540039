/*
 * The adapter picks each row's kind from its map keys, builds a holder with a separate layout for
 * each kind, and fills the holder on bind. Click and long-click handlers are attached once per
 * holder and look up the holder's current layout position when the event happens, so they still
 * point at the right row after rows move. Listeners and the keyword are read only at tap or bind
 * time, so they can be set after construction; a new keyword shows only on rows bound after it is
 * set. The list is kept by reference.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Lists organisation units and users from plain string maps: a map with "userguid" or
 * "sequenceid" is a user row (view type 1), any other map an organisation row (view type 0).
 * A keyword, when set, is highlighted in the names.
 */
public class OuAndUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder;
     * onBindViewHolder tells the two kinds apart by holder class instead.
     */
    private static final int TYPE_OU = 0;
    private static final int TYPE_USER = 1;

    private Context context;
    /**
     * Shared with the caller; after the caller changes it, the adapter must be notified before the
     * list shows the change.
     */
    private List<Map<String, String>> dataList;
    private ItemListeners.OnItemClickListener clickListener;
    private ItemListeners.OnItemLongClickListener longClickListener;
    /**
     * Text that highlight marks in names; null or empty turns highlighting off.
     */
    private String keyword;

    public OuAndUserAdapter(Context context, List<Map<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        Map<String, String> map = dataList.get(position);
        // Either key alone makes a user row: a map holding only "ouname" and "usercount" is type
        // 0, while one holding "sequenceid" is type 1 even if it also has "ouname".
        return map.containsKey("userguid") || map.containsKey("sequenceid") ? TYPE_USER : TYPE_OU;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (viewType == TYPE_USER) {
            holder = new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, parent, false);
            // Only organisation rows get the clickable list-item background set here; user rows
            // keep whatever their layout gives them.
            view.setBackgroundResource(R.drawable.frm_click_listitem_bg);
            holder = new OuViewHolder(view);
        }
        // Attached once per holder and not on each bind, because a recycled holder shows different
        // rows over time; the position is resolved at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(OuAndUserAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener took the long press; returning false lets the
                // view fall back to its normal handling.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(OuAndUserAdapter.this, v, holder.getLayoutPosition());
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Map<String, String> data = dataList.get(position);
        // The holder's class was fixed by the view type when it was created, so it decides which
        // fields get filled.
        if (viewHolder instanceof OuViewHolder) {
            OuViewHolder holder = (OuViewHolder) viewHolder;
            holder.tvText.setText(highlight(data.get("ouname")));
            holder.tvTips.setText(data.get("usercount"));
            return;
        }
        UserViewHolder holder = (UserViewHolder) viewHolder;
        String name = data.get("displayname");
        holder.tvTitle.setText(highlight(name));
        // The job title is shown under the name, or the unit when there is no title.
        String content = TextUtils.isEmpty(data.get("title")) ? data.get("baseouname") : data.get("title");
        holder.tvContent.setText(content);
        // The line is GONE when both "title" and "baseouname" are missing or empty.
        holder.tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // The last row shows lastline in place of the indented line; both are reset on every bind.
        boolean isLast = position == getItemCount() - 1;
        // Both lines are set on every bind, so a recycled holder that was last never keeps
        // lastline showing.
        holder.line.setVisibility(isLast ? View.GONE : View.VISIBLE);
        holder.lastline.setVisibility(isLast ? View.VISIBLE : View.GONE);
        // The avatar loader gets the plain name, not the highlighted span. The photo path is first
        // made into a full address by the app config.
        AvatarLoader.loadAvatar(holder.ivHead, holder.tvHead, name, AppConfig.getInstance().getFullUrl(data.get("photourl")));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the live map, so a click listener can turn a reported position back into its row.
     */
    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItemClickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemLongClickListener(ItemListeners.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Colours every occurrence of the keyword (ignoring case) blue; without a keyword the text is
     * returned unchanged.
     */
    private CharSequence highlight(String text) {
        // Returns the same string it was given, so a null name stays null.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Matching runs on lower-cased copies, so the keyword "li" finds "Li" and "LI". The spans
        // go on the original text, so the displayed case is kept.
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        int color = context.getResources().getColor(R.color.text_blue);
        int start = lower.indexOf(key);
        while (start >= 0) {
            // Each match needs a new span object, because setting the same span again would move
            // it rather than add a second range.
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search picks up after the end of the previous match, so matches never overlap:
            // "aa" colours 0–2 and 2–4 in "aaaa", but only 0–2 in "aaa".
            start = lower.indexOf(key, start + key.length());
        }
        return span;
    }

    private class OuViewHolder extends RecyclerView.ViewHolder {
        TextView tvText, tvTips;

        OuViewHolder(View view) {
            super(view);
            tvText = view.findViewById(R.id.tv_text);
            tvTips = view.findViewById(R.id.tv_tips);
            // Organisation rows never show the left icon of their layout.
            ImageView ivLeft = view.findViewById(R.id.iv_left);
            ivLeft.setVisibility(View.GONE);
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivHead;
        TextView tvTitle, tvContent, tvHead;
        LinearLayout line, lastline;

        UserViewHolder(View view) {
            super(view);
            ivHead = view.findViewById(R.id.iv_head);
            tvHead = view.findViewById(R.id.tv_head);
            tvTitle = view.findViewById(R.id.tv_title);
            tvContent = view.findViewById(R.id.tv_content);
            line = view.findViewById(R.id.ll_line);
            lastline = view.findViewById(R.id.ll_lastline);
            // User rows hide the layout's date and tips fields; only the name, content line and
            // avatar are used.
            view.findViewById(R.id.tv_datetime).setVisibility(View.GONE);
            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
    }
}
