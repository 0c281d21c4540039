package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback2;

import java.util.List;
import java.util.Map;

/**
 * 分页列表契约
 */
public interface PageContract {

    interface PageModel {
        void requestPage(ResponseCallback2 callback);

        /**
         * isLoadMore is a Boolean that may be null, passed with the page number.
         */
        void requestPageWithFlag(Boolean isLoadMore, int page, ResponseCallback2 callback);

        List<Map<String, Object>> getPageItems();
    }

    /**
     * Does not extend BasePresenter, unlike the other presenters.
     */
    interface PagePresenter {
        void onPageLoad();

        void onPageChanged(Boolean isLoadMore, int page);
    }

    interface PageCallback {
        void showPage(List<Map<String, Object>> items);
    }
}
