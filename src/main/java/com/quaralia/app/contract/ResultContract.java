package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ResultContract {

    /**
     * Results are string maps; pending and archived results are grouped as lists of lists.
     */
    interface ResultModel {
        void requestResults(ResponseCallback2 callback);
        List<Map<String, String>> getResults();
        List<List<Map<String, String>>> getPendingResults();
        List<Map<String, String>> getHistory();
        List<List<Map<String, String>>> getArchivedResults();
        /**
         * Stores a keyword, while searchResults takes its own.
         */
        void setKeyword(String kw);
        void requestHistory(ResponseCallback2 callback);
        void searchResults(String keyword, ResponseCallback2 callback);
        /**
         * The cancel, delete, save and update calls identify a result by its id string.
         */
        void cancelResult(String id, ResponseCallback2 callback);
        void deleteResult(String id, ResponseCallback2 callback);
        void saveResult(String id, String value, ResponseCallback2 callback);
        void updateResult(String id, String value, ResponseCallback2 callback);
    }


    interface ResultCallback {
        /**
         * Both arguments must not be null.
         */
        void showResults(@NonNull List<Map<String, String>> items, @NonNull List<List<Map<String, String>>> pages);
        /**
         * Appends to what is shown instead of replacing it.
         */
        void appendResults(@NonNull List<Map<String, String>> items, @NonNull List<List<Map<String, String>>> pages);
        /**
         * Sends a pair of ints; onRangeChanged takes the same shape.
         */
        void onPageChanged(int first, int second);

        void onEmpty();
    }

    interface ResultPresenter extends BasePresenter {
        void onLoad();
        void onSelect(int index, int item);
        /**
         * Takes a result code and an Intent, without a request code.
         */
        void onActivityResult(int code, Intent data);
        void onCheckChanged(int position, boolean isChecked);
        void onConfirm();
        void onRangeChanged(int first, int second);

    }
}
