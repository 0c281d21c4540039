/*
 * Adapts a module list for the manage screen in one of two modes fixed at construction. Editable
 * mode shows remove buttons and adds one dotted placeholder cell after the last module; the other
 * mode shows add buttons and no placeholder. Button taps go to a single listener with the adapter
 * position, and each button carries the editable flag so the listener can tell which list the tap
 * came from.
 */
package com.quaralia.app.widget.modulecard;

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
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ModuleCardManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Shared with the owning activity, which changes it directly and then notifies this adapter.
     */
    public List<ModuleBean> modules;
    private ImageLoader imageLoader;
    private Context context;
    private boolean editable;

    private ItemListeners.OnItemClickListener itemListener;

    public ModuleCardManageAdapter(Context context, List<ModuleBean> modules, boolean editable) {
        this.modules = modules;
        this.context = context;
        this.editable = editable;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 创建一个视图获取组件，用以返回
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ManageViewHolder(view);
    }

    /**
     * 赋值
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ManageViewHolder viewHolder = (ManageViewHolder) holder;
        // The cell type comes from the current adapter position, and in editable mode the
        // placeholder is the last position.
        int viewType = getItemViewType(holder.getAdapterPosition());
        if (viewType == 0) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.title.setVisibility(View.VISIBLE);

            viewHolder.deleteButton.setTag(editable);
            if (editable) {
                viewHolder.deleteButton.setImageResource(R.mipmap.img_delect_apply_btn);
                // The count includes the placeholder, so remove buttons hide once one favourite is
                // left: one module gives a count of 2.
                if (getItemCount() <= 2) {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.deleteButton.setImageResource(R.mipmap.img_add_apply_btn);
            }
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(ModuleCardManageAdapter.this, v, holder.getAdapterPosition());
                    }
                }
            });
            ModuleBean bean = modules.get(holder.getAdapterPosition());
            viewHolder.title.setText(bean.modulename);
            viewHolder.root.setTag(bean.moduleguid);
            viewHolder.root.setBackgroundColor(Color.parseColor("#FAFAFA"));

            String uri = AppConfig.getInstance().getImageUrl(bean.logo);
            imageLoader.displayImage(uri, viewHolder.icon, AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
        } else {
            // The placeholder shows only the dotted background; button, icon and title are hidden.
            viewHolder.container.setBackgroundResource(R.mipmap.img_dotted_apply_bg);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (editable) {
            // One extra for the placeholder, so 4 favourites give 5 items, the last at position 4.
            return modules.size() + 1;
        }
        return modules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the placeholder; every module cell is type 0.
        if (editable && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public void setItemClickListener(ItemListeners.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    //自定义的RecyclerView的视图存储器
    private class ManageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView icon;
        public TextView title;
        public RelativeLayout root;
        public ImageView deleteButton;


        private ManageViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.rl_container);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            root = (RelativeLayout) view.findViewById(R.id.rl_root);
            (deleteButton = (ImageView) view.findViewById(R.id.iv_btn)).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
    }
}
