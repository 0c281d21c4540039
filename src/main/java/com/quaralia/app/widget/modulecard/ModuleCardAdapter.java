/*
 * Binds each module to a grid cell with its icon, name and a count badge, and forwards taps on the
 * cell to one click listener. The module list is held as given, so changes to it show only after
 * the owner notifies the adapter. The listener receives the holder's position at the moment of the
 * tap.
 */
package com.quaralia.app.widget.modulecard;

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
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态的RecyclerView适配器
 */

public class ModuleCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //数据源和图片加载对象
    private List<ModuleBean> modules;
    private ImageLoader imageLoader;
    private Context context;

    private ItemListeners.OnItemClickListener clickListener;
    private ItemListeners.OnItemLongClickListener longClickListener;

    //构造函数对其初始化
    public ModuleCardAdapter(Context context, List<ModuleBean> modules) {
        // The list is kept by reference, not copied.
        this.modules = modules;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 创建一个视图获取组件，用以返回
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ModuleCardViewHolder(view);
    }

    /**
     * 赋text，icon，tips值
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ModuleCardViewHolder) {
            ModuleCardViewHolder viewHolder = (ModuleCardViewHolder) holder;

            // The listener field is read when the tap happens, and getLayoutPosition gives the
            // holder's current position rather than the one it was bound at.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });
            if (longClickListener != null) {
                viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longClickListener.onItemLongClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                        return true;
                    }
                });
            }

            ModuleBean bean = modules.get(position);
            String uri = AppConfig.getInstance().getImageUrl(bean.logo);
            // The tag holds the URI last bound to this icon; the image is blanked only when a
            // recycled holder gets a different URI, so rebinding the same item keeps its picture
            // while the loader runs.
            if (viewHolder.icon.getTag() == null || !TextUtils.equals(viewHolder.icon.getTag().toString(), uri)) {
                viewHolder.icon.setImageResource(0);
                viewHolder.icon.setTag(uri);
            }
            imageLoader.displayImage(uri, viewHolder.icon, AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
            viewHolder.title.setText(bean.modulename);

            // A count of 0 hides the badge, 5 shows 5 and 150 shows 99+.
            if (bean.tips < 1) {
                viewHolder.badge.setVisibility(View.GONE);
            } else {
                viewHolder.badge.setVisibility(View.VISIBLE);
                if (bean.tips > 99) {
                    viewHolder.badge.setText("99+");
                } else {
                    viewHolder.badge.setText(String.valueOf(bean.tips));
                }
            }
        }
    }

    /**
     * @return 条目的数目
     */
    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Only one click listener is kept; setting another replaces it, and null stops forwarding
     * taps.
     */
    public void setClickListener(ItemListeners.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    //自定义的RecyclerView的视图存储器
    private class ModuleCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public RelativeLayout root;
        public BadgeView badge;

        private ModuleCardViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            badge = (BadgeView) view.findViewById(R.id.tv_tips);
            root = (RelativeLayout) view.findViewById(R.id.rl_root);
        }
    }

}
