/*
 * Shows the user's modules as a paged grid: a ViewPager whose pages each hold rowCount × spanCount
 * modules, with a row of page dots below. The model loads data, locally through getSql or remotely
 * through requestBussinessInfo, and calls back onResponse. onResponse rebuilds every page in
 * initAdapter and passes the model's tips to the RefreshTip listener. Each page reports clicks
 * with a position inside that page, and onItemClick turns it into a global index before opening
 * the module. A module that has need-login=1 opens the login page instead when no user is logged
 * in. The title button opens the manage screen for a result through the hosting fragment.
 */
package com.quaralia.zb.widget.modulecard;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.cardview.CardView;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.bean.ParamBean;
import com.quaralia.zb.util.OpenModuleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块卡片
 */
public class ModuleCard extends CardView implements ResponseCallback, ItemListeners.OnItemClickListener {

    /**
     * Owns the module list, the row and column counts and the tips that every paging calculation
     * here reads.
     */
    public ModuleCardModel model;
    public PageControl pageControl;
    public View rootView;
    public RootViewPagerAdapter vpAdapter;
    public ViewPager vp;
    public LinearLayout llPoint;
    public OpenModuleUtil openModuleUtil;
    /**
     * May be null; onResponse checks for null before using it.
     */
    public RefreshTip refreshTip;

    /**
     * Receives model.getAllTips() after each model response.
     */
    public interface RefreshTip {
        void onRefreshTip(Object data);
    }

    /**
     * initModuleView runs before updateLocalData so that vp and llPoint exist when a response
     * triggers initAdapter. The response listener is also registered before that first request.
     */
    public ModuleCard(PageControl pageControl, RefreshTip refreshTip) {
        super(pageControl.getContext());
        this.pageControl = pageControl;
        this.refreshTip = refreshTip;

        model = new ModuleCardModel();
        model.setOnResponseListener(this);
        openModuleUtil = new OpenModuleUtil(pageControl);

        initModuleView();
        updateLocalData();
    }

    //主页ViewPager的布局
    public void initModuleView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wpl_module_card, null);
        llPoint = rootView.findViewById(R.id.ll_point);
        vp = rootView.findViewById(R.id.vp_module);
        // onPageSelected recolours the dots and relies on llPoint holding exactly one child per
        // page, as addPageFooter builds them.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //选中哪个高亮显示
                for (int i = 0; i < llPoint.getChildCount(); i++) {
                    if (i == position)
                        llPoint.getChildAt(i).setBackgroundResource(R.color.text_blue);
                    else
                        llPoint.getChildAt(i).setBackgroundResource(R.color.line);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTitle(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);
        addTitleBtn(getContext().getString(com.quaralia.ui.R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 0 and passes the current column count so the manage grids
                // match this card.
                ModuleCardManageActivity.goForResult(pageControl.getFragment(), 0, model.getSpanCount());
            }
        });
        addContent(rootView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onResponse(Object data) {
        // The data argument is ignored, and everything is read back from the model.
        initAdapter();
        if (refreshTip != null)
            refreshTip.onRefreshTip(model.getAllTips());
    }

    public void setSpanCount(int spanCount) {
        model.setSpanCount(spanCount);
    }

    public void updateLocalData() {
        model.getSql();
    }

    public void updateServerData() {
        model.requestBussinessInfo(pageControl.getContext());
    }

    /**
     * Keeps the page the user was on across the rebuild, falling back to 0 when there is no pager.
     */
    public void initAdapter() {
        //选中第几页
        int nowPoint = vp != null ? vp.getCurrentItem() : 0;
        //页数
        int pageCount = getPageCount();

        List<RootViewPagerAdapter.RootViewProvider> viewList = new ArrayList<RootViewPagerAdapter.RootViewProvider>();
        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                List<ModuleBean> datas = getDataByIndex(i);
                // With a single page, the column count shrinks to the number of items. For
                // example, 2 modules with spanCount 4 give 2 columns, which are then centred.
                int columnNum = model.getSpanCount();
                //如果只有一页 则根据实际数据确定列数
                if (pageCount == 1)
                    columnNum = getRealSpanCount(datas.size());
                ModuleCardPagerView pagerView = new ModuleCardPagerView(getContext(), columnNum);
                //如果是一页 居中显示 否则顶部显示
                pagerView.setRootViewGravity(pageCount == 1 ? Gravity.CENTER : Gravity.TOP);
                pagerView.initAdapter(datas, this);
                viewList.add(pagerView);
            }
        }
        // A new adapter replaces the old one on each response. The offscreen limit of pageCount −
        // 1 keeps every page alive (3 pages gives a limit of 2), and the saved page index is then
        // restored.
        vpAdapter = new RootViewPagerAdapter(viewList);
        vp.setAdapter(vpAdapter);
        //缓存全部页面
        vp.setOffscreenPageLimit(pageCount - 1);
        //设置默认显示当前位置
        vp.setCurrentItem(nowPoint);
        //设置是否显示radio
        addPageFooter(pageCount, nowPoint);
    }

    /**
     * Rebuilds the dots from scratch. Each dot is 3dp wide and 2dp tall, with a 3dp gap to its
     * right. With 0 or 1 pages, no dots are added.
     */
    public void addPageFooter(int pageCount, int currentIndex) {
        llPoint.removeAllViews();
        int intervalWidth = DensityUtil.dp2px(pageControl.getContext(), 3.0F);
        int height = DensityUtil.dp2px(pageControl.getContext(), 2.0F);
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                LinearLayout pointView = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(intervalWidth, height);
                //选中哪个高亮显示
                if (i == currentIndex)
                    pointView.setBackgroundResource(R.color.text_blue);
                else
                    pointView.setBackgroundResource(R.color.line);
                //最后一个点不设置margin_right
                if (i != pageCount - 1)
                    params.setMargins(0, 0, intervalWidth, 0);
                // The margin is skipped on the last dot so the row does not end with trailing
                // space.
                pointView.setLayoutParams(params);
                llPoint.addView(pointView);
            }
        }
    }

    //获取第几页的数据
    public List<ModuleBean> getDataByIndex(int index) {
        // With rowCount 2 and spanCount 4, pageSize is 8, so index 1 covers items 8 to 15, clipped
        // to the list size. The sublist is copied, so each page holds its own list.
        int pageSize = model.getRowCount() * model.getSpanCount();
        int start = index * pageSize;
        int end = start + pageSize;
        if (end > model.getDataList().size())
            end = model.getDataList().size();
        return new ArrayList<ModuleBean>(model.getDataList().subList(start, end));
    }

    //根据实际显示的数据来确定GridView的列数
    public int getRealSpanCount(int dataSize) {
        int spanCount = model.getSpanCount();
        if (dataSize >= spanCount || dataSize <= 0)
            return spanCount;
        return dataSize;
    }

    //获取ViewPager页数
    public int getPageCount() {
        // Ceiling division of the list size by pageSize. For example, 17 items at pageSize 8 gives
        // 2, and since 16 < 17 it becomes 3. An empty list gives 0.
        int pageSize = model.getRowCount() * model.getSpanCount();
        List<ModuleBean> datas = model.getDataList();
        int pageCount = datas.size() / pageSize;
        if (pageSize * pageCount < datas.size())
            pageCount++;
        return pageCount;
    }

    //具体模块点击事件统一处理
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int postion) {
        // Clicks are ignored while the host Activity is finishing.
        if (pageControl.getActivity().isFinishing())
            return;
        if (model.getDataList() == null) {
            return;
        }
        if (vp != null) {
            int pageSize = model.getRowCount() * model.getSpanCount();
            // Maps a page-local position to the global index. Page 1, position 2 with pageSize 8
            // gives 10.
            int p = vp.getCurrentItem() * pageSize + postion;
            // The first need-login=1 parameter decides the outcome and returns. Modules without
            // one fall through and open directly.
            for (ParamBean paramBean : model.getDataList().get(p).loadBean.params) {
                // 需要登录的模块，未登录时先打开登录页
                if (paramBean.name.equals("need-login") && paramBean.value.equals("1")) {
                    if (AppConfig.getInstance().isLogin()) {
                        openModuleUtil.open(model.getDataList().get(p).loadBean);
                    } else {
                        // The login page URL is read from the core config and opened in the web
                        // loader.
                        String url = com.quaralia.core.config.AppConfig.getConfigValue("tb-login-url");
                        EJSWebLoader.go(getContext(), url);
                    }
                    return;
                }
            }
            openModuleUtil.open(model.getDataList().get(p).loadBean);
        } else {
            // Without a pager, the position is already a global index.
            openModuleUtil.open(model.getDataList().get(postion).loadBean);
        }
    }
}
