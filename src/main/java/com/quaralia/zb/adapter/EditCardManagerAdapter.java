/*
 * Binds a list of cards to rows showing an icon, a title and a side button, in one of two modes
 * fixed at construction. With isFav set, rows show a delete button and a drag handle; otherwise
 * they show an add button and no handle. Button clicks go to the listener given through
 * setItemclickListener, and each bind writes the row's one-based position into the card's order
 * field.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.bean.CardBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EditCardManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    private boolean isFav;
    private ItemListeners.OnItemClickListener clickListener;
    /**
     * Public and read directly by getItemCount and by each bind, so changes to it show once the
     * adapter is notified.
     */
    public List<CardBean> list;

    public EditCardManagerAdapter(Context context, List<CardBean> list, boolean isFav) {
        this.list = list;
        this.context = context;
        this.isFav = isFav;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.wpl_edit_card_adapter, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        position = holder.getAdapterPosition();
        final CardViewHolder h = (CardViewHolder) holder;
        h.ivIcon.setVisibility(View.VISIBLE);
        h.tvTitle.setVisibility(View.VISIBLE);

        // The mode flag rides on the button as its tag, and the card id rides on the drag area
        // below, for any code that reads those tags.
        h.llBtn.setTag(isFav);
        if (isFav) {
            h.ivBtn.setImageResource(R.mipmap.img_delect_btn);
            h.ivDrag.setVisibility(View.VISIBLE);
        } else {
            h.ivBtn.setImageResource(R.mipmap.img_add_btn);
            h.ivDrag.setVisibility(View.GONE);
        }
        final int realPosition = position;
        h.llBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickPosition = h.getAdapterPosition();
                // Clicks with no listener set, or while the row has no adapter position such as
                // during removal, are dropped.
                if (clickListener != null && clickPosition != RecyclerView.NO_POSITION) {
                    // The position is read when the row is clicked, so a row that moves without
                    // being rebound reports its current index.
                    clickListener.onItemClick(EditCardManagerAdapter.this, v, clickPosition);
                }
            }
        });

        CardBean bean = list.get(realPosition);
        h.tvTitle.setText(bean.title);
        h.llDrag.setTag(bean.id);
        // Only the final row shows the end divider; every other row shows the inner line.
        if (realPosition == getItemCount() - 1) {
            h.line.setVisibility(View.GONE);
            h.lastline.setVisibility(View.VISIBLE);
        } else {
            h.line.setVisibility(View.VISIBLE);
            h.lastline.setVisibility(View.GONE);
        }
        // Example: the card bound at index 0 gets order 1. The value tracks the position at the
        // row's latest bind, so after rows move a card's order changes only when its row is bound
        // again.
        bean.order = realPosition + 1;
        imageLoader.displayImage(bean.iconurl, h.ivIcon, FrmApplication.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setItemclickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        ImageView ivBtn;
        View llBtn;
        ImageView ivDrag;
        LinearLayout llDrag;
        TextView tvTitle;
        View line;
        View lastline;

        public CardViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            ivBtn = (ImageView) itemView.findViewById(R.id.iv_btn);
            ivDrag = (ImageView) itemView.findViewById(R.id.iv_drag);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            llDrag = (LinearLayout) itemView.findViewById(R.id.ll_drag);
            line = itemView.findViewById(R.id.ll_line);
            lastline = itemView.findViewById(R.id.ll_lastline);
            llBtn = itemView.findViewById(R.id.ll_btn);
        }
    }

}
