package com.quaralia.app.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.app.message.ContactSearchPresenter;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

/**
 * 功能描述：联系人搜索
 *
 */

public class SearchPresenter2 implements ModuleContract.ModulePresenter {
    private ModuleContract.ModuleModel model;
    private PageControl control;
    private ModuleContract.ModuleCallback view;

    public SearchPresenter2(PageControl pageControl, ModuleContract.ModuleCallback callback) {
        control = pageControl;
        view = callback;
        model = new ContactSearchPresenter(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        view.showMessage((String) null);
        if (model.getModuleCount() == -1) {
            view.showModules(model.getModules());
        }
    }

    @Override
    public void onModuleSelected(String name) {
        view.setVisible(false);
        model.requestSearch(control.getContext(), name, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                if (model.getModuleMaps().isEmpty()) {
                    control.getEmptyView().showEmpty(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.search_no_result));
                } else {
                    control.getEmptyView().hide();
                    view.showModuleMaps(model.getModuleMaps());
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail) {
                control.showToast(message);
                if (model.getModuleMaps().isEmpty()) {
                    control.getEmptyView().showEmpty(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.search_no_result));
                }
            }
        });
    }
}
