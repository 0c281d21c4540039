/*
 * Card with its title and action bars hidden that shows up to five shortcut buttons in one
 * horizontal row. Construction triggers the first load; updateData reloads at any time. Each load
 * reads the menu list from the database through an AsyncTaskRunner into menuList. The callback
 * then rebuilds the row: one DrawableText per entry, with an icon either loaded from a URL by
 * ImageLoader or taken from a resource id. A click reads the MenuBean from the view's tag and
 * opens its loadBean through OpenModuleUtil.
 */
package com.quaralia.dl.widget.modulecard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.app.AppConfig;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.TaskCallback;
import com.quaralia.core.util.task.TaskHandler;
import com.quaralia.dl.bean.MenuBean;
import com.quaralia.dl.db.ModuleDbUtil;
import com.quaralia.dl.util.OpenModuleUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.cardview.CardView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷操作界面
 */
public class ShortcutCard extends CardView {

    // 快捷按钮的长宽
    private int menuHeight;
    /**
     * Filled by the task handler and read by the callback and setMenuIcons; the handler's return
     * value is not used.
     */
    private List<MenuBean> menuList = new ArrayList<>();
    private AsyncTaskRunner task;
    public OpenModuleUtil openModuleUtil;

    public ShortcutCard(PageControl pageControl) {
        super(pageControl.getContext());
        hideTitleBar();
        hideActionBar();
        openModuleUtil = new OpenModuleUtil(pageControl);
        // Used as both the width and the height of each icon.
        menuHeight = getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_iconsize);
        // -1 is MATCH_PARENT, so the content spans the width at a fixed height.
        flContent.setLayoutParams(new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_height)));
        updateData();
    }

    public void updateData() {
        if (task == null) {
            task = new AsyncTaskRunner();
        }
        // The same runner is reused, with its handler and callback replaced on every call before
        // start.
        task.handler = new TaskHandler() {
            @Override
            public Object handle() {
                // Cleared and refilled in place, so the list object stays the same for
                // setMenuIcons.
                menuList.clear();
                menuList.addAll(ModuleDbUtil.getMenuList());
                return null;
            }
        };
        task.callback = new TaskCallback() {
            @Override
            public void refresh(Object data) {
                if (menuList != null) {
                    setMenuIcons();
                }
            }
        };
        task.start();
    }

    private void setMenuIcons() {
        // The content container is emptied first, so repeated updates replace the row instead of
        // adding another.
        getContentContainer().removeAllViews();
        LinearLayout llShortTutContainer = new LinearLayout(getContext());
        llShortTutContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        llShortTutContainer.setOrientation(LinearLayout.HORIZONTAL);
        llShortTutContainer.setGravity(Gravity.CENTER);
        for (int i = 0; i < menuList.size(); i++) {
            // Index 5 and above stops the loop, so at most five buttons are shown; with 7 entries,
            // 5 appear and the rest are logged and dropped.
            if (i > 4) {
                Log.e("MainModulePresenter", "最多设置5个快捷操作按钮，超出部分忽略");
                break;
            }
            MenuBean bean = menuList.get(i);
            DrawableText textView = new DrawableText(getContext(), bean.menuname);
            textView.setTextColor(getContext().getResources().getColor(R.color.text_black));
            // -2 is WRAP_CONTENT.
            textView.getMyLayoutParams().height = -2;
            textView.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_textsize));
            textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_actionbar_iconpading));
            textView.setClickAnimation(true);
            // The bean is kept in the tag so the shared click logic reads it back from the clicked
            // view.
            textView.setTag(bean);

            // A String logo is turned into a full URL and loaded by ImageLoader; an Integer logo
            // is a drawable resource; any other type leaves the button without an icon.
            if (bean.menulogo instanceof String) {
                String icon = (String) bean.menulogo;
                icon = AppConfig.getInstance().getFullUrl(icon);
                ImageLoader.getInstance().displayImage(icon, getImageAware(textView), AppContext.getImageOptions(0));
            } else if (bean.menulogo instanceof Integer) {
                textView.setDrawableResource((Integer) bean.menulogo, 1, menuHeight, menuHeight);
            }

            textView.setSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuBean bean = (MenuBean) v.getTag();
                    openModuleUtil.open(bean.loadBean);
                }
            });
            llShortTutContainer.addView(textView);
        }
        flContent.addView(llShortTutContainer);
    }

    /**
     * Reports menuHeight as both dimensions, so ImageLoader sizes the image to the icon. The
     * result is set as the DrawableText's drawable rather than into an ImageView.
     */
    private ViewAware getImageAware(final DrawableText textView) {
        return new ViewAware(textView) {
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
                DrawableText dt = (DrawableText) view;
                dt.setDrawable(drawable, 1, getWidth(), getHeight());
            }

            @Override
            protected void setImageBitmapInto(Bitmap bitmap, View view) {
                //要用resource的bitmap
                Drawable drawable = new BitmapDrawable(ShortcutCard.this.getContext().getResources(), bitmap);
                DrawableText dt = (DrawableText) view;
                dt.setDrawable(drawable, 1, getWidth(), getHeight());
            }
        };
    }
}
