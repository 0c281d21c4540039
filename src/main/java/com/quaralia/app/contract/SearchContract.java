package com.quaralia.app.contract;

import android.content.Intent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface SearchContract {

    /**
     * Results are maps of strings to Objects.
     */
    interface SearchModel2 {
        void setKeyword(String kw);
        List<Map<String, Object>> getResults();
        String getKeyword();
        /**
         * hasMore and getTotalCount tell whether more pages can be loaded.
         */
        boolean hasMore();
        int getTotalCount();
        void requestAll(ResponseCallback2 callback);
        void requestPage(int page, ResponseCallback2 callback);
        void setPage(int page);
        void reset();
    }

    interface SearchCallback {
        /**
         * append picks between adding to and replacing the shown results.
         */
        void showResults(boolean hasMore, boolean append, List<Map<String, Object>> results);
    }

    interface SearchPresenter2 extends BasePresenter {
        void onBackPressed();

        /**
         * Reads search input from an Intent.
         */
        void onIntentReceived(Intent intent);

        void onTabChanged(int tab);
        void onClear();
        void onSearch();
        boolean isSearching();
        void onPageSelected(int page);

    }
}
