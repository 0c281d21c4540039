package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface GroupContract {

    /**
     * Groups are string maps; the members of each group are a list at the group's index.
     */
    interface GroupModel {
        void requestMyGroupList(ResponseCallback2 callback);
        List<Map<String, String>> getMyGroupList();
        List<List<Map<String, String>>> getMyGroupMemberList();
        List<Map<String, String>> getPublicGroupList();
        List<List<Map<String, String>>> getPublicGroupMemberList();
        /**
         * Stores the guid of the group that addGroupMember adds to.
         */
        void setAddMemberGroup(String groupGuid);
        void requestPublicGroupList(ResponseCallback2 callback);
        void createGroup(String groupName, ResponseCallback2 callback);
        /**
         * The group calls identify a group by its guid string, the member calls a member by its guid.
         */
        void addGroupMember(String objectGuid, ResponseCallback2 callback);
        void deleteGroup(String groupGuid, ResponseCallback2 callback);
        void editGroup(String groupGuid, String groupName, ResponseCallback2 callback);
        void deleteGroupMember(String groupGuid, String objectGuid, ResponseCallback2 callback);
    }


    interface GroupCallback {
        /**
         * Both arguments must not be null.
         */
        void showMyGroup(@NonNull List<Map<String, String>> groupList, @NonNull List<List<Map<String, String>>> memberList);
        /**
         * Shows the public groups in place of the user's own.
         */
        void showPublicGroup(@NonNull List<Map<String, String>> groupList, @NonNull List<List<Map<String, String>>> memberList);
        /**
         * Gets the tab being left, then the tab being entered.
         */
        void changeTabAnim(int oldTab, int newTab);

        void stopRefreshing();
    }

    interface GroupPresenter extends BasePresenter {
        void updateData();
        void longClickItem(int groupIndex, int childIndex);
        /**
         * Takes the request code and the Intent that the member picker gives back.
         */
        void intentResult(int requestCode, Intent data);
        void changeTab(int position, boolean reload);
        void createGroup();
        void clickItem(int groupIndex, int childIndex);

    }
}
