/*
 * Card with hidden title and action bars that shows up to five shortcut buttons in one horizontal
 * row. The constructor fixes the content height and calls updateData, which loads menus from the
 * database on a runner and then rebuilds the row in setMenuIcons. Each button carries its MenuBean
 * as a tag and opens its loadBean through OpenModuleUtil. Icons come from resource ids, or from
 * image paths turned into full URLs and loaded into a ViewAware sized to menuHeight.
 */
package com.quaralia.zb.widget.modulecard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.RefreshCallback;
import com.quaralia.core.util.task.TaskHandler;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.cardview.CardView;
import com.quaralia.zb.bean.MenuBean;
import com.quaralia.zb.db.ModuleDbUtil;
import com.quaralia.zb.util.OpenModuleUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.util.ArrayList;
import java.util.List;

public class ShortcutCard extends CardView {

    public OpenModuleUtil openModuleUtil;
    /**
     * Filled inside the runner's handle and read in its refresh callback; the list object itself
     * is only cleared and refilled.
     */
    private List<MenuBean> menuList = new ArrayList<>();
    private AsyncTaskRunner task;
    private int menuHeight;

    public ShortcutCard(PageControl pageControl) {
        super(pageControl.getContext());
        hideTitleBar();
        hideActionBar();
        openModuleUtil = new OpenModuleUtil(pageControl);
        menuHeight = getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_iconsize);
        flContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_height)));
        updateData();
    }

    //设置菜单内容
    public void updateData() {
        if (task == null) {
            task = new AsyncTaskRunner();
        }
        // Handler and callback are replaced on each call while the runner is reused; handle
        // returns null because results are passed through menuList.
        task.handler = new TaskHandler() {
            @Override
            public Object handle() {
                menuList.clear();
                menuList.addAll(ModuleDbUtil.getMenuList());
                return null;
            }
        };
        task.callback = new RefreshCallback<Object>() {
            @Override
            public void refresh(Object result) {
                if (menuList != null) {
                    setMenuIcons();
                }
            }
        };
        task.start();
    }

    private void setMenuIcons() {
        // The container is emptied first, so each update shows only the freshly built row.
        getContentContainer().removeAllViews();
        LinearLayout ll = new LinearLayout(getContext());
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        for (int i = 0; i < menuList.size(); i++) {
            // Only indices 0 to 4 are shown; with seven menus the message is logged once and the
            // first five appear.
            if (i > 4) {
                Log.e("MainModulePresenter", "最多设置5个快捷操作按钮，超出部分忽略");
                break;
            }
            MenuBean menu = menuList.get(i);
            DrawableText drawableText = new DrawableText(getContext(), menu.menuname);
            drawableText.setTextColor(getContext().getResources().getColor(R.color.text_black));
            drawableText.getMyLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            drawableText.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_textsize));
            drawableText.setCompoundDrawablePadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_iconpading));
            drawableText.setClickAnimation(true);
            drawableText.setTag(menu);
            // A String logo is loaded asynchronously as a URL and an Integer is drawn at once as a
            // resource; any other type leaves the button without an icon.
            if (menu.menulogo instanceof String) {
                ImageLoader.getInstance().displayImage(AppConfig.getInstance().getFullUrl((String) menu.menulogo), getImageAware(drawableText), FrmApplication.getImageOptions(0));
            } else if (menu.menulogo instanceof Integer) {
                drawableText.setDrawable(((Integer) menu.menulogo).intValue(), 1, menuHeight, menuHeight);
            }
            drawableText.setSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuBean currentMenu = (MenuBean) v.getTag();
                    openModuleUtil.open(currentMenu.loadBean);
                }
            });
            ll.addView(drawableText);
        }
        flContent.addView(ll);
    }

    /**
     * Reports menuHeight as both width and height so the loader sizes the image to the icon. The
     * result goes into the DrawableText's drawable with the same argument 1 used for resource
     * icons, not into an ImageView.
     */
    private ViewAware getImageAware(final DrawableText drawableText) {
        return new ViewAware(drawableText) {
            @Override
            public int getWidth() {
                return menuHeight;
            }

            @Override
            public int getHeight() {
                return menuHeight;
            }

            @Override
            protected void setImageDrawableInto(Drawable drawable, View view) {
                ((DrawableText) view).setDrawable(drawable, 1, getWidth(), getHeight());
            }

            @Override
            protected void setImageBitmapInto(Bitmap bitmap, View view) {
                DrawableText textView = ((DrawableText) view);
                textView.setDrawable(new BitmapDrawable(ShortcutCard.this.getContext().getResources(), bitmap), 1, getWidth(), getHeight());
            }
        };
    }

}
