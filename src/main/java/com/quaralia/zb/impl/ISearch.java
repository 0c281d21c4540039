/*
 * Declares the contracts for search. The model searches contacts by keyword through
 * ResponseCallback2 and keeps the result list. It also offers a maximum user count, a list of
 * ModuleBean modules and an int tag. The view toggles the prompt area and shows results, a result
 * title and searchable modules. The presenter only adds startSearch.
 */
package com.quaralia.zb.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.zb.bean.ModuleBean;

import java.util.List;
import java.util.Map;

/**
 * 搜索接口
 */
public interface ISearch {
    interface IModel {
        List<Map<String, String>> getUserList();

        void searchContactList(Context context, String keyword, ResponseCallback2 callback);

        /**
         * Returns an int cap, so callers compare list sizes against it themselves.
         */
        int getMaxUser();

        /**
         * Uses the fully qualified ModuleBean type, the same class imported for
         * showCanSearchModule.
         */
        List<com.quaralia.zb.bean.ModuleBean> getModuleList();

        int getTag();
    }

    interface IView {

        /**
         * 输入框为空时搜索框子中的搜索记录和热搜可见
         *
         * @param isShow
         */
        void setPromptVisible(boolean isShow);

        void showSearchReult(List<Map<String, String>> list);

        void setResultTitle(String keyword);

        void showCanSearchModule(List<ModuleBean> moduleList);
    }

    interface IPresenter extends BasePresenter {
        void startSearch(String keyword);
    }
}
