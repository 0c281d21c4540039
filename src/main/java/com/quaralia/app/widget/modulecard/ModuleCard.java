/*
 * Shows the favourite modules as a titled card holding a swipeable ViewPager of icon grids, with
 * indicator dots under it. The constructor wires a ModuleCardController with this card as its
 * ResponseCallback, builds the views and starts a load. onResponse rebuilds the pages from the
 * controller's module list and passes controller.getResult() to the caller's ResultCallback. Page
 * size is always row count times span count, and onItemClick uses the same number to map a grid
 * tap back to a module index.
 */
package com.quaralia.app.widget.modulecard;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.constant.ModuleLauncher;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.cardview.CardView;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModuleCard extends CardView implements ResponseCallback, ItemListeners.OnItemClickListener {
    public interface ResultCallback {
        void onResult(Object result);
    }

    public ModuleCard(PageControl control, ResultCallback callback) {
        super(control.getContext());
        this.control = control;
        this.callback = callback;
        // The controller must exist before initModuleView, whose manage button reads its span
        // count, and before reload starts loading.
        controller = new ModuleCardController();
        controller.setCallback(this);
        launcher = new ModuleLauncher(control);
        // initModuleView is overridable; a subclass that inflates nothing leaves pager and
        // pointContainer null, and both buildPages and onItemClick check for that.
        initModuleView();
        reload();
    }

    public ViewPager pager;
    public LinearLayout pointContainer;
    public View moduleView;
    public PageControl control;

    public RootViewPagerAdapter pagerAdapter;
    public ModuleLauncher launcher;

    public ResultCallback callback;

    public ModuleCardController controller;

    public void initModuleView() {
        moduleView = LayoutInflater.from(getContext()).inflate(R.layout.wpl_module_card, null);
        pointContainer = (LinearLayout) moduleView.findViewById(R.id.ll_point);
        pager = (ViewPager) moduleView.findViewById(R.id.vp_module);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot at the selected page index is highlighted; the dots are the
                // children that updateIndicators adds, one per page.
                for (int i = 0; i < pointContainer.getChildCount(); i++) {
                    if (i == position) {
                        pointContainer.getChildAt(i).setBackgroundResource(R.color.text_blue);
                    } else {
                        pointContainer.getChildAt(i).setBackgroundResource(R.color.line);
                    }
                }
            }
        });
        setTitle(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);
        addTitleBtn(getContext().getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleCardManageActivity.launch(control.getFragment(), 0, controller.getSpanCount());
            }
        });
        addContent(moduleView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResponse(Object result) {
        buildPages();
        if (callback != null) {
            callback.onResult(controller.getResult());
        }
    }

    public void setSpanCount(int spanCount) {
        controller.setSpanCount(spanCount);
    }

    public void reload() {
        controller.loadModules();
    }

    public void loadData() {
        controller.requestModules(control.getContext());
    }

    public void buildPages() {
        // Remembering the visible page lets a rebuild stay on it instead of jumping back to the
        // first page.
        int currentItem = pager != null ? pager.getCurrentItem() : 0;
        int pageCount = getPageCount();
        List<RootViewPagerAdapter.RootViewProvider> pages = new ArrayList<>();
        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                List<ModuleBean> currentBeans = getPageItems(i);
                int spanCount = controller.getSpanCount();
                // A lone page narrows its grid to the item count and centres it, so 3 modules with
                // span 4 get a 3-column grid; multi-page grids keep the full span and align to the
                // top.
                if (pageCount == 1) {
                    spanCount = clampPageSize(currentBeans.size());
                }
                ModuleGridView page = new ModuleGridView(getContext(), spanCount);
                page.setGridGravity(pageCount == 1 ? Gravity.CENTER : Gravity.TOP);
                page.setModules(currentBeans, this);
                pages.add(page);
            }
        }
        pagerAdapter = new RootViewPagerAdapter(pages);
        if (pager == null || pointContainer == null) {
            return;
        }
        pager.setAdapter(pagerAdapter);
        // Keeps the other pages attached, so 3 pages give a limit of 2 and swiping does not
        // recreate grids.
        pager.setOffscreenPageLimit(pageCount - 1);
        pager.setCurrentItem(currentItem);
        updateIndicators(pageCount, currentItem);
    }

    public void updateIndicators(int pageCount, int currentItem) {
        // With one page or none the container stays empty, so no indicator shows.
        pointContainer.removeAllViews();
        if (pageCount > 1) {
            for (int m = 0; m < pageCount; m++) {
                LinearLayout pointItem = new LinearLayout(getContext());
                // Sizes are raw pixels, 7 wide by 5 high, with a 7-pixel gap after every dot but
                // the last.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(7, 5);
                if (m == currentItem) {
                    pointItem.setBackgroundResource(R.color.text_blue);
                } else {
                    pointItem.setBackgroundResource(R.color.line);
                }
                if (m != pageCount - 1) {
                    p.setMargins(0, 0, 7, 0);
                }
                pointItem.setLayoutParams(p);
                pointContainer.addView(pointItem);
            }
        }
    }

    public List<ModuleBean> getPageItems(int position) {
        // With 2 rows of 4 columns, page 2 of 19 modules runs from index 16 to 24, clamped to 19,
        // giving 3 items; the slice is copied out of the controller's list.
        int pageSize = controller.getRowCount() * controller.getSpanCount();
        int start = position * pageSize;
        int end = start + pageSize;
        if (end > controller.getModules().size()) {
            end = controller.getModules().size();
        }
        return new ArrayList<>(controller.getModules().subList(start, end));
    }

    public int clampPageSize(int itemCount) {
        int spanCount = controller.getSpanCount();
        // With span 4, an itemCount of 3 returns 3, while 0 or 6 return 4.
        if (itemCount >= spanCount || itemCount <= 0) {
            return spanCount;
        }
        return itemCount;
    }

    public int getPageCount() {
        int pageSize = controller.getRowCount() * controller.getSpanCount();
        List<ModuleBean> moduleBeans = controller.getModules();
        // Rounds up: 19 modules at 8 per page give 2, and since 16 is short of 19 the count
        // becomes 3; 16 modules stay at 2, and an empty list gives 0.
        int pageCount = moduleBeans.size() / pageSize;
        if (pageCount * pageSize >= moduleBeans.size()) {
            return pageCount;
        }
        // 不足一页的剩余模块单独占一页
        pageCount++;
        return pageCount;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, final int position) {
        if (control.getActivity().isFinishing() || controller.getModules() == null) {
            return;
        }
        if (pager != null) {
            int pageSize = controller.getRowCount() * controller.getSpanCount();
            // The grid reports a position within its own page, so on page 1 with 8 items per page,
            // position 2 maps to module 10.
            int itemPosition = pager.getCurrentItem() * pageSize + position;
            // The first need-login entry set to 1 decides the outcome and returns; a module
            // without one falls through to a direct launch.
            for (ParamBean paramBean : controller.getModules().get(itemPosition).loadBean.params) {
                // 需要登录的模块，未登录时先打开登录页
                if (paramBean.name.equals("need-login") && paramBean.value.equals("1")) {
                    if (AppConfig.getInstance().isLogin()) {
                        launcher.launchModule(controller.getModules().get(itemPosition).loadBean);
                    } else {
                        // Without a login the configured login page opens in the web loader, and
                        // the module is not launched.
                        String url = ConfigStore.getValue("tb-login-url");
                        EJSWebLoader.go(getContext(), url);
                    }
                    return;
                }
            }
            launcher.launchModule(controller.getModules().get(itemPosition).loadBean);
        } else {
            // Without a pager the position already indexes the full module list, and the login
            // check is not applied.
            launcher.launchModule(controller.getModules().get(position).loadBean);
        }
    }

}
