/*
 * Declares a search page's model, presenter and callback. The model searches contacts by keyword
 * through a ResponseCallback2 and exposes the found users as String maps, searchable ModuleBean
 * modules and an int tag; the presenter starts a search from a keyword; the callback shows
 * modules, results, a result title and the prompt.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface SearchContract {

    interface SearchModel {
        /**
         * keyword is what the contacts are searched for.
         */
        void searchContactList(Context context, String keyword, ResponseCallback2 callback);
        int getTag();
        List<ModuleBean> getModuleList();
        /**
         * The contacts found, as string maps.
         */
        List<Map<String, String>> getUserList();
    }

    interface SearchPresenter extends BasePresenter {
        void startSearch(String keyword);
    }

    interface SearchCallback {
        void showCanSearchModule(List<ModuleBean> moduleList);
        void showSearchResult(List<Map<String, String>> userList);
        void setResultTitle(String keyword);
        /**
         * Shows or hides the search prompt.
         */
        void setPromptVisible(boolean isShow);
    }

}
