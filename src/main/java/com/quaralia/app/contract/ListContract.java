/*
 * Declares a list page's model, callback and presenter. The model requests the list with a refresh
 * flag and exposes cached, selected, favorite and grouped items plus a title; the callback clears
 * or shows a flat list beside its groups; the presenter handles load, refresh, clicks, selections
 * and page changes.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * 列表页契约
 */
public interface ListContract {

    interface ListModel {
        void requestList(Context context, boolean refresh, ResponseCallback2 callback);
        List<Map<String, String>> getCachedItems();
        List<Map<String, String>> getSelectedItems();
        List<Map<String, String>> getFavoriteItems();
        String getTitle();
        List<List<Map<String, String>>> getGroupedItems();
    }

    interface ListCallback {
        void clearList();
        void showGroupedList(@NonNull List<Map<String, String>> items, List<List<Map<String, String>>> groups);
    }

    interface ListPresenter extends BasePresenter {
        void loadList();
        void onItemClick(Map<String, String> item);
        void onItemLongClick(Map<String, String> item);
        void onItemSelected(String key, String value);
        void onRefresh();

        /**
         * Takes a tab and a sub-index.
         */
        void onPageSelected(int tab, int sub);
    }
}
