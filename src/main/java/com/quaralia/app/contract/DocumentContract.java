package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface DocumentContract {

    interface DocumentModel {
        /**
         * Documents come as a list of groups of string maps.
         */
        List<List<Map<String, String>>> getDocumentGroups();

        String getDocumentTitle();
    }

    interface DocumentCallback {
        void showDocuments(List<List<Map<String, String>>> groups);

    }

    interface DocumentPresenter extends BasePresenter {
        /**
         * Lays out the groups into the given parent.
         */
        void bindDocuments(LinearLayout parentLl, List<List<Map<String, String>>> groups);
    }
}
