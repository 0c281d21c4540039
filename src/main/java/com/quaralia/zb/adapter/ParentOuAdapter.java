/*
 * Each map's "ouname" becomes one crumb. A crumb's position alone sets its colour and whether the
 * arrow after it shows. A tap sends the crumb's current layout position to the listener, which can
 * get the map back through getItem. The list is kept by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.widget.listener.ItemListeners;

import java.util.List;
import java.util.Map;

/**
 * Horizontal breadcrumb of parent organisation units ("ouname" of each map). Earlier units are
 * blue and followed by an arrow; the last, current unit is black.
 */
public class ParentOuAdapter extends RecyclerView.Adapter<ParentOuAdapter.OuViewHolder> {

    private Context context;
    /**
     * Ordered from the outermost unit to the current one; the last entry is styled as current.
     */
    private List<Map<String, String>> dataList;
    private ItemListeners.OnItemClickListener clickListener;

    public ParentOuAdapter(Context context, List<Map<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public OuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_parentou_adapter, parent, false);
        final OuViewHolder holder = new OuViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing; the listener is read at tap time, so
                // it can be set after the adapter is created.
                if (clickListener != null) {
                    clickListener.onItemClick(ParentOuAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(OuViewHolder holder, int position) {
        holder.tvText.setText(dataList.get(position).get("ouname"));
        // With three units, positions 0 and 1 are blue with an arrow and 2 is black without one. A
        // single unit is both first and last, so it shows black with no arrow. Colour and arrow
        // are set on every bind, so recycled holders never keep an old style.
        boolean isLast = position == getItemCount() - 1;
        holder.tvText.setTextColor(context.getResources().getColor(isLast ? R.color.text_black : R.color.text_blue));
        holder.ivRight.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Gives the click listener the map for a reported position.
     */
    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    public void setItemclickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class OuViewHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        ImageView ivRight;

        OuViewHolder(View view) {
            super(view);
            tvText = view.findViewById(R.id.tv_text);
            ivRight = view.findViewById(R.id.iv_right);
        }
    }
}
