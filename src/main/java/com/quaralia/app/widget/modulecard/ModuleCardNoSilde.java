/*
 * Shows all favourite modules in one non-swiping grid under the same title and manage button as
 * ModuleCard. Its initModuleView inflates no pager, so pager and pointContainer stay null and the
 * inherited onItemClick indexes the full list directly.
 */
package com.quaralia.app.widget.modulecard;

import android.view.View;
import android.view.ViewGroup;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.PageControl;

public class ModuleCardNoSilde extends ModuleCard {

    public ModuleCardNoSilde(PageControl control, ResultCallback callback) {
        super(control, callback);
    }

    @Override
    public void initModuleView() {
        setTitle(getContext().getString(R.string.module_fav), R.mipmap.img_apply_common_tag);
        addTitleBtn(getContext().getString(R.string.manage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleCardManageActivity.launch(control.getFragment(), 0, controller.getSpanCount());
            }
        });
    }

    @Override
    public void buildPages() {
        // Fewer modules than the span give a narrower grid, for example 2 modules with span 4 give
        // 2 columns.
        int spanCount = clampPageSize(controller.getModules().size());
        ModuleGridView page = new ModuleGridView(getContext(), spanCount);
        // Keeps the grid at a minimum height even when it has few or no modules.
        page.getRootView().setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.wpl_module_min_height));
        page.setModules(controller.getModules(), this);
        addContent(page.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
