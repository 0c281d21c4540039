/*
 * Fills a caller-supplied array of ImageViews with shortcut icons read from the database.
 * updateData runs the load on a single AsyncTaskRunner, replacing its handler and callback on
 * every call. setIcons then shows one view per menu entry and hides the rest. Each shown view
 * carries its MenuBean as a tag and has this object as its click listener, and onClick opens that
 * bean's loadBean through OpenModuleUtil.
 */
package com.quaralia.dl.widget.modulecard;

import android.view.View;
import android.widget.ImageView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.app.AppConfig;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.TaskCallback;
import com.quaralia.core.util.task.TaskHandler;
import com.quaralia.dl.bean.MenuBean;
import com.quaralia.dl.db.ModuleDbUtil;
import com.quaralia.dl.util.OpenModuleUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.NbImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @Description: 快捷操作按钮
 */
public class ShortcutView implements View.OnClickListener {

    /**
     * The caller owns this array, and its length caps how many shortcuts can be shown.
     */
    private ImageView[] icons;

    private AsyncTaskRunner task;

    private OpenModuleUtil openModuleUtil;

    public ShortcutView(PageControl pageControl, ImageView[] icons) {
        openModuleUtil = new OpenModuleUtil(pageControl);
        this.icons = icons;
        task = new AsyncTaskRunner();
    }

    public void updateData() {
        task.handler = new TaskHandler() {
            @Override
            public List<MenuBean> handle() {
                return ModuleDbUtil.getMenuList();
            }
        };
        task.callback = new TaskCallback<List<MenuBean>>() {
            @Override
            public void refresh(List<MenuBean> data) {
                // A null result leaves the icons as they were.
                if (data != null) {
                    setIcons(data);
                }
            }
        };
        task.start();
    }

    private void setIcons(List<MenuBean> list) {
        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                ImageView view = icons[i];
                // With 4 views and 2 beans, views 0 and 1 are shown and views 2 and 3 are set to
                // GONE.
                if (i < list.size()) {
                    view.setVisibility(View.VISIBLE);
                    MenuBean bean = list.get(i);
                    // menulogo may be a resource id (Integer) or an image path (String).
                    if (bean.menulogo instanceof Integer) {
                        view.setImageResource((Integer) bean.menulogo);
                    } else {
                        // Any logo that is not an Integer is cast to String and loaded from its
                        // full URL.
                        String icon = (String) bean.menulogo;
                        icon = AppConfig.getInstance().getFullUrl(icon);
                        ImageLoader.getInstance().displayImage(icon, view, AppContext.getImageOptions(0));
                    }
                    view.setTag(bean);
                    // An NbImageView gets its listener through setSaveClickListener; other views
                    // get a plain click listener.
                    if (view instanceof NbImageView) {
                        ((NbImageView) view).setSaveClickListener(this);
                    } else {
                        view.setOnClickListener(this);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a MenuBean open a module; any other tag is ignored.
        if (v.getTag() instanceof MenuBean) {
            MenuBean bean = (MenuBean) v.getTag();
            openModuleUtil.open(bean.loadBean);
        }
    }
}
