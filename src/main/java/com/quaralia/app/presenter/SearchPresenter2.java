/*
 * Runs a contact search with a model built from the launching Intent. start clears the result
 * title and lists searchable modules only when the model's tag is -1. startSearch sends the
 * keyword and then shows either the results or an empty state.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.SearchContract;
import com.quaralia.app.message.ContactSearchPresenter;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

/**
 * 功能描述：联系人搜索
 *
 */

public class SearchPresenter2 implements SearchContract.SearchPresenter {
    private SearchContract.SearchModel model;
    private PageControl control;
    private SearchContract.SearchCallback view;

    public SearchPresenter2(PageControl pageControl, SearchContract.SearchCallback callback) {
        control = pageControl;
        view = callback;
        model = new ContactSearchPresenter(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        view.setResultTitle((String) null);
        // With any other tag the module list is not shown.
        if (model.getTag() == -1) {
            view.showCanSearchModule(model.getModuleList());
        }
    }

    @Override
    public void startSearch(String keyword) {
        view.setPromptVisible(false);
        model.requestSearch(control.getContext(), keyword, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                // An empty result shows the no-result image and text; otherwise the empty view is
                // hidden before the list is shown.
                if (model.getUserList().isEmpty()) {
                    control.getEmptyView().showEmpty(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.search_no_result));
                } else {
                    control.getEmptyView().hide();
                    view.showSearchResult(model.getUserList());
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail) {
                control.showToast(message);
                // After a failure earlier results stay on screen; the empty state appears only
                // when the model holds no users.
                if (model.getUserList().isEmpty()) {
                    control.getEmptyView().showEmpty(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.search_no_result));
                }
            }
        });
    }
}
