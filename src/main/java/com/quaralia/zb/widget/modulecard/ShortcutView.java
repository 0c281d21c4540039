/*
 * Binds shortcut menus from the database to a caller-supplied fixed set of ImageViews. updateData
 * loads the menu list on the runner created in the constructor. setIcons fills one view per menu
 * in order, hides the rest and makes this object the click handler. onClick opens the tagged
 * menu's loadBean, and menus beyond the number of views are not shown.
 */
package com.quaralia.zb.widget.modulecard;

import android.view.View;
import android.widget.ImageView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.RefreshCallback;
import com.quaralia.core.util.task.TaskHandler;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.zb.bean.MenuBean;
import com.quaralia.zb.db.ModuleDbUtil;
import com.quaralia.zb.util.OpenModuleUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShortcutView implements View.OnClickListener {

    private OpenModuleUtil openModuleUtil;
    private ImageView[] icons;
    private AsyncTaskRunner task;

    public ShortcutView(PageControl pageControl, ImageView[] menuImages) {
        openModuleUtil = new OpenModuleUtil(pageControl);
        icons = menuImages;
        task = new AsyncTaskRunner();
    }

    //设置菜单内容
    public void updateData() {
        // Handler and callback are replaced on each call; the same runner is reused.
        task.handler = new TaskHandler() {
            @Override
            public List<MenuBean> handle() {
                return ModuleDbUtil.getMenuList();
            }
        };
        task.callback = new RefreshCallback<List<MenuBean>>() {
            @Override
            public void refresh(List<MenuBean> menuList) {
                if (menuList != null) {
                    setIcons(menuList);
                }
            }
        };
        task.start();
    }

    private void setIcons(List<MenuBean> menuList) {
        if (icons == null) {
            return;
        }

        // For example, 4 views and 2 menus leave views 0 and 1 visible and views 2 and 3 GONE; 6
        // menus with 4 views show only the first 4.
        for (int i = 0; i < icons.length; i++) {
            ImageView img = icons[i];
            if (i < menuList.size()) {
                img.setVisibility(View.VISIBLE);
                MenuBean menu = menuList.get(i);
                // menulogo is a resource id (Integer), as ShortcutCard takes it, or an image path.
                if (menu.menulogo instanceof Integer) {
                    img.setImageResource((Integer) menu.menulogo);
                } else {
                    ImageLoader.getInstance().displayImage(AppConfig.getInstance().getFullUrl((String) menu.menulogo), img, FrmApplication.getImageOptions(0));
                }
                img.setTag(menu);
                // NbImageView gets its own click-listener setter; other image views use the plain
                // listener.
                if (img instanceof NbImageView) {
                    ((NbImageView) img).setSaveClickListener(this);
                } else {
                    img.setOnClickListener(this);
                }
            } else {
                img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a MenuBean tag are ignored.
        if (v.getTag() instanceof MenuBean) {
            MenuBean currentMenu = (MenuBean) v.getTag();
            openModuleUtil.open(currentMenu.loadBean);
        }
    }
}
