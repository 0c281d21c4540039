/*
 * Each ModuleBean gives a name and a logo path. The path is made into a full address by AppConfig
 * and then loaded by the shared Universal Image Loader instance. A tap sends the holder's current
 * layout position to the click listener. The adapter offers no lookup by position, so a listener
 * maps the position back to a bean through the list it passed in.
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
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.bean.ModuleBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of searchable modules on the search page: icon ("logo") and name of each module.
 */
public class SearchModuleAdapter extends RecyclerView.Adapter<SearchModuleAdapter.ModuleViewHolder> {

    private Context context;
    /**
     * Kept by reference; the caller notifies the adapter after changing it.
     */
    private List<ModuleBean> dataList;
    private ItemListeners.OnItemClickListener clickListener;

    public SearchModuleAdapter(Context context, List<ModuleBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        final ModuleViewHolder holder = new ModuleViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // A tap with no listener set is ignored; the listener is read at tap time.
                    clickListener.onItemClick(SearchModuleAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        ModuleBean item = dataList.get(position);
        holder.tvTitle.setText(item.modulename);
        // Universal Image Loader ties each request to its ImageView, so binding a recycled holder
        // again replaces the earlier request. The options come from FrmApplication for the given
        // mipmap resource.
        ImageLoader.getInstance().displayImage(AppConfig.getInstance().getFullUrl(item.logo), holder.ivIcon,
                FrmApplication.getImageOptions(R.mipmap.img_apply_normal));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setItemclickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        ModuleViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }
}
