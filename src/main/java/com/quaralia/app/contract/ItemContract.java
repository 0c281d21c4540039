/*
 * Declares an item list's model, callback and presenter, with items as String maps. The model
 * requests all items or one page, submits an item with a JsonObject callback and exposes the items
 * and a selection; the callback shows one list or two, appends items or clears them.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface ItemContract {

    interface ItemModel {
        void requestAll(ResponseCallback2 callback);
        void requestPage(int page, ResponseCallback2 callback);
        List<Map<String, String>> getItems();

        void submitItem(Map<String, String> item, ResponseCallback2<JsonObject> callback);

        List<Map<String, String>> getSelection();
    }

    interface ItemCallback {


        void showItems(@NonNull List<Map<String, String>> items);

        /**
         * Takes two separate lists shown together.
         */
        void showTwoLists(@NonNull List<Map<String, String>> items, @NonNull List<Map<String, String>> items1);

        void appendItems(List<Map<String, String>> items);

        void clearItems();

    }

    interface ItemPresenter extends BasePresenter {
        void loadItems();
        void onItemClick(Map<String, String> item);
        void onRefreshItems();

        void onTabSelected(int tab);
    }
}
