/*
 * Runs a contact search and shows either the result list or an empty-status page. The model is
 * built from the launching Intent. start clears the result title and, when the model's tag is -1,
 * offers the list of searchable modules. startSearch hides the prompt and asks the model to
 * search. Its callback then reads the model's user list to choose between showing results and the
 * status page.
 */
package com.quaralia.dl.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.ISearch;
import com.quaralia.dl.model.SearchModel;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

/**
 * 检索
 */
public class SearchPresenter implements ISearch.IPresenter {
    private ISearch.IView iView;
    private PageControl pageControl;
    private ISearch.IModel iModel;

    public SearchPresenter(PageControl pageControl, ISearch.IView iView) {
        this.pageControl = pageControl;
        this.iView = iView;
        iModel = new SearchModel(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        iView.setResultTitle(null);
        // Module choices appear only when the tag is -1; any other tag shows nothing here.
        if (iModel.getTag() == -1) {
            iView.showCanSearchModule(iModel.getModuleList());
        }
    }

    @Override
    public void startSearch(String searchTxt) {
        iView.setPromptVisible(false);
        iModel.searchContactList(pageControl.getContext(), searchTxt, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                // The callback ignores its argument and reads the list the model keeps.
                if (iModel.getUserList().isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(com.quaralia.ui.R.string
                            .search_no_result));
                } else {
                    pageControl.getStatusPage().hideStatus();
                    iView.showSearchReult(iModel.getUserList());
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.toast(errorMsg);
                // On failure, results already in the model stay on screen; the no-result page
                // appears only when that list is empty.
                if (iModel.getUserList().isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(com.quaralia.ui.R.string
                            .search_no_result));
                }
            }
        });
    }

}
