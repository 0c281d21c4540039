/*
 * Module card variant that shows all favourite modules in one non-paged grid, with a title and a
 * manage button. The button opens the manage activity for a result and passes it the model's span
 * count. The content is a single ModuleCardPagerView bound to the model's shared data list, so
 * list changes appear once its adapter is notified.
 */
package com.quaralia.zb.widget.modulecard;

import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;

public class ModuleCardNoSilde extends ModuleCard {
    public ModuleCardNoSilde(PageControl pageControl, RefreshTip listener) {
        super(pageControl, listener);
    }

    @Override
    public void initModuleView() {
        setTitle(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);
        addTitleBtn(getContext().getString(com.quaralia.ui.R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleCardManageActivity.goForResult(pageControl.getFragment(), 0, model.getSpanCount());
            }
        });
    }

    @Override
    public void initAdapter() {
        //创建带初始值的RootView
        ModuleCardPagerView pagerView = new ModuleCardPagerView(getContext(), getRealSpanCount(model.getDataList().size()));
        // A minimum height keeps the card from collapsing when the list is empty.
        pagerView.getRootView().setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.wpl_module_min_height));
        pagerView.initAdapter(model.getDataList(), this);
        addContent(pagerView.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
