/*
 * ModuleCard variant that shows favourite modules in one fixed grid with no paging. The title bar
 * has a manage button that opens ModuleCardManageActivity for a result, passing the model's span
 * count. The content is a single ModuleCardPagerView bound to the model's list, with this card as
 * the item click listener.
 */
package com.quaralia.dl.widget.modulecard;

import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;

public class ModuleCardNoSilde extends ModuleCard {

    public ModuleCardNoSilde(PageControl pageControl, ModuleCard.RefreshTip refreshTip) {
        super(pageControl, refreshTip);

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
        // The column count comes from getRealSpanCount, given the current number of modules.
        ModuleCardPagerView v = new ModuleCardPagerView(getContext(), getRealSpanCount(model.getDataList().size()));
        v.getRootView().setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.wpl_module_min_height));
        v.initAdapter(model.getDataList(), this);
        addContent(v.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
