/*
 * Connects a search page to its model, which is built from the launching activity's intent. start
 * clears the result title and, when no module is fixed, offers the searchable modules. startSearch
 * runs a contact search and shows either the results or a no-result status page.
 */
package com.quaralia.zb.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.ISearch;
import com.quaralia.zb.model.SearchModel;
import com.google.gson.JsonObject;

public class SearchPresenter implements ISearch.IPresenter {
    private PageControl pageControl;
    private ISearch.IView iView;
    private ISearch.IModel iModel;

    public SearchPresenter(PageControl pageControl, ISearch.IView iView) {
        this.pageControl = pageControl;
        this.iView = iView;
        iModel = new SearchModel(pageControl.getActivity().getIntent());
    }

    @Override
    public void start() {
        // Clears the result title each time the page starts.
        iView.setResultTitle(null);
        // The default tag means no module is fixed, so the list of searchable modules is offered
        // instead.
        if(iModel.getTag()==SearchModel.TAG_SEARCH_DEFAULT){
            iView.showCanSearchModule(iModel.getModuleList());
        }
    }

    @Override
    public void startSearch(String keyValue) {
        // The prompt is hidden as soon as a search begins, before any result arrives.
        iView.setPromptVisible(false);
        iModel.searchContactList(pageControl.getContext(), keyValue, new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {
                // An empty user list shows the no-result status page; otherwise the status page is
                // hidden and the list is shown.
                if (iModel.getUserList().isEmpty()) {
                    pageControl.getStatusPage()
                            .showStatus(R.mipmap.img_person_none_bg,
                                    pageControl.getContext()
                                            .getString(com.quaralia.ui.R.string.search_no_result));
                }
                else {
                    pageControl.getStatusPage().hideStatus();
                    iView.showSearchReult(iModel.getUserList());
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                pageControl.toast(s);
                // On failure the status page appears only if the model holds no users. If users
                // from an earlier search remain, the toast is the only change on screen.
                if (iModel.getUserList().isEmpty()) {
                    pageControl.getStatusPage()
                            .showStatus(R.mipmap.img_person_none_bg,
                                    pageControl.getContext()
                                            .getString(com.quaralia.ui.R.string.search_no_result));
                }
            }
        });
    }
}
