/*
 * Declares the contracts for an address book made of an organisation tree and a recent-contacts
 * list. The model loads parent units, unit members and recent contacts through ResponseCallback2
 * and keeps the results for its getters. The view receives those lists to display. The presenter
 * extends BasePresenter and handles refreshes, long clicks and jumps to a unit.
 */
package com.quaralia.zb.impl;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 通讯录
 */
public interface IContact {
    interface IView {
        void showOrganization(@NonNull List<Map<String, String>> parentOUList, @NonNull List<Map<String, String>> ouAndUserList);

        void showRecentContact(@NonNull List<Map<String, String>> recentContactList);

        void refreshParentOUAdapter(List<Map<String, String>> parentOUList);

        void stopRefreshing();

    }

    interface IModel {
        List<Map<String, String>> getParentOUList();

        List<Map<String, String>> getOUAndUserList();

        void requestRecentContact(ResponseCallback2 callback);

        void requestParentOUList(String parentOUCustomID, ResponseCallback2 callback);

        /**
         * Takes the whole unit map rather than an ID, and is the only request here whose callback
         * is typed to JsonObject.
         */
        void requestOUAndUserList(Map<String, String> ou, ResponseCallback2<JsonObject> callback);

        /**
         * Identifies the entry by adapter position, so it depends on the model's list order
         * matching what the view shows.
         */
        void deleteRecentContact(int adapterPos,ResponseCallback2 callback);
    }

    interface IPresenter extends BasePresenter {
        void updateRecent();

        void updateData();

        void longClickRecentContact(int adapterPos);

        void locate2OU(Map<String, String> map);
    }
}
