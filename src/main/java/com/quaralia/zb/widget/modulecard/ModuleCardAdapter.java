/*
 * RecyclerView adapter that renders one grid of modules. Each cell shows an icon loaded from the
 * module's logo URL, the module name and a tips badge. The given list is kept by reference. Taps,
 * and long presses when a long-press listener is set, are passed to listeners with the holder's
 * position in this adapter. That position is local to this adapter's list, and ModuleCard maps it
 * to a global index itself.
 */
package com.quaralia.zb.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.bean.ModuleBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 模块自适应填充重用的适配器
 */
public class ModuleCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference; getDataList returns this same list.
     */
    private List<ModuleBean> dataList;

    private ItemListeners.OnItemClickListener clickListener;
    private ItemListeners.OnItemLongClickListener longClickListener;
    private ImageLoader imageLoader;

    public ModuleCardAdapter(Context context, List<ModuleBean> dataList) {
        this.dataList = dataList;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ModuleViewHolder) {
            final ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;
            // The click listener is checked at tap time, so it can be set after binding. The
            // long-press listener is attached only if it is already set when the cell binds.
            moduleViewHolder.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the layout position at tap time rather than the position captured when
                    // the cell was bound.
                    if (clickListener != null)
                        clickListener.onItemClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                }
            });
            if (longClickListener != null) {
                moduleViewHolder.rlRoot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                        return true;
                    }
                });
            }
            ModuleBean item = dataList.get(position);

            String imgUrl = AppConfig.getInstance().getFullUrl(item.logo);
            // The view's tag records the URL it last showed. When a recycled cell is bound to a
            // different URL, the old icon is cleared first so it does not stay visible while the
            // new image loads. The same URL keeps its current image.
            if (moduleViewHolder.ivIcon.getTag() == null || !TextUtils.equals(moduleViewHolder.ivIcon.getTag().toString(), imgUrl)) {
                moduleViewHolder.ivIcon.setImageResource(0);
                moduleViewHolder.ivIcon.setTag(imgUrl);
            }
            // Shows img_apply_normal as the placeholder or fallback image through the app's shared
            // image options.
            imageLoader.displayImage(imgUrl, moduleViewHolder.ivIcon, FrmApplication.getImageOptions(0, R.mipmap.img_apply_normal, true, true));

            moduleViewHolder.tvTitle.setText(item.modulename);

            // A count below 1 hides the badge, 1 to 99 shows the number, and anything higher shows
            // "99+". For example, 150 becomes "99+".
            if (item.tips < 1) {
                moduleViewHolder.tvTips.setVisibility(View.GONE);
            } else {
                moduleViewHolder.tvTips.setVisibility(View.VISIBLE);
                if (item.tips > 99) {
                    moduleViewHolder.tvTips.setText("99+");
                } else {
                    moduleViewHolder.tvTips.setText(String.valueOf(item.tips));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public List<ModuleBean> getDataList() {
        return dataList;
    }

    public void setItemclickListener(ItemListeners.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemLongclickListener(ItemListeners.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    //每个模块的ViewHolder
    private class ModuleViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public BadgeView tvTips;
        public RelativeLayout rlRoot;

        private ModuleViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvTitle = view.findViewById(R.id.tv_title);
            tvTips = view.findViewById(R.id.tv_tips);
            rlRoot = view.findViewById(R.id.rl_root);
        }
    }
}
