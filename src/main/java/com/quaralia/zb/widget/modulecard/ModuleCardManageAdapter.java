/*
 * Adapter for the two grids on the manage screen. For the favourites grid (isFav true), one dotted
 * placeholder cell is added after the real modules, so the count is list size + 1 and the last
 * position has view type 1. Each real cell shows the module's icon and name plus an action button.
 * The button shows a delete icon for favourites and an add icon for the others. Its tag carries
 * isFav, so the one shared click listener knows which list the position refers to. The list field
 * is public and held by reference.
 */
package com.quaralia.zb.widget.modulecard;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.bean.ModuleBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 模块管理适配器
 */
public class ModuleCardManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, not a copy; the Activity changes it directly and then calls notify.
     */
    public List<ModuleBean> list;
    private Context context;
    private ItemListeners.OnItemClickListener clickListener;
    private boolean isFav;
    private ImageLoader imageLoader;

    public ModuleCardManageAdapter(Context context, List<ModuleBean> list, boolean isFav) {
        this.list = list;
        this.context = context;
        this.isFav = isFav;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;

        // Chooses real cell or placeholder from the holder's adapter position.
        if (getItemViewType(holder.getAdapterPosition()) == 0) {
            //正常模块
            moduleViewHolder.ivIcon.setVisibility(View.VISIBLE);
            moduleViewHolder.tvTitle.setVisibility(View.VISIBLE);
            //通过tag属性判断是哪个recyclerView中的点击
            moduleViewHolder.ivBtn.setTag(isFav);
            // In the favourites grid, an item count of 2 or less means one real module plus the
            // placeholder. The delete button is then hidden, so the last favourite cannot be
            // removed from here.
            if (isFav) {
                moduleViewHolder.ivBtn.setImageResource(R.mipmap.img_delect_apply_btn);
                if (getItemCount() <= 2) {//因为虚线模块占一个 所以实际模块数量大于1个才能删除
                    moduleViewHolder.ivBtn.setVisibility(View.GONE);
                } else {
                    moduleViewHolder.ivBtn.setVisibility(View.VISIBLE);
                }
            } else {
                moduleViewHolder.ivBtn.setImageResource(R.mipmap.img_add_apply_btn);
            }

            moduleViewHolder.ivBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For real cells, the adapter position equals the index into list, since the
                    // placeholder is always last.
                    if (clickListener != null)
                        clickListener.onItemClick(ModuleCardManageAdapter.this, v, holder.getAdapterPosition());
                }
            });

            ModuleBean module = list.get(holder.getAdapterPosition());
            moduleViewHolder.tvTitle.setText(module.modulename);
            // Tags the cell with the module's moduleguid.
            moduleViewHolder.rlRoot.setTag(module.moduleguid);
            moduleViewHolder.rlRoot.setBackgroundColor(Color.parseColor("#FAFAFA"));

            String imgUrl = AppConfig.getInstance().getFullUrl(module.logo);
            imageLoader.displayImage(imgUrl, moduleViewHolder.ivIcon, FrmApplication.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
        } else {
            //虚线模块
            moduleViewHolder.rlContainer.setBackgroundResource(R.mipmap.img_dotted_apply_bg);
            // The placeholder gets no button listener, so it cannot send clicks.
            moduleViewHolder.ivBtn.setVisibility(View.GONE);
            moduleViewHolder.ivIcon.setVisibility(View.GONE);
            moduleViewHolder.tvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the dotted placeholder cell.
        if (isFav)
            return list.size() + 1;
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position of the favourites grid has type 1, and the other grid has none.
        if (isFav && position == getItemCount() - 1)//常用模块列表的最后一个为虚线框
            return 1;
        return 0;
    }


    public void setItemclickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    //每个模块的ViewHolder
    private class ModuleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlContainer;
        public ImageView ivIcon;
        public TextView tvTitle;
        public RelativeLayout rlRoot;
        public ImageView ivBtn;

        private ModuleViewHolder(View view) {
            super(view);
            rlContainer = view.findViewById(R.id.rl_container);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvTitle = view.findViewById(R.id.tv_title);
            rlRoot = view.findViewById(R.id.rl_root);
            ivBtn = view.findViewById(R.id.iv_btn);
            // The button starts visible, and the tips badge is always hidden on this screen.
            ivBtn.setVisibility(View.VISIBLE);
            //不显示tips
            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
    }
}
