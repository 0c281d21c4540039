/*
 * Keeps a client-side cache of the user's own groups and the public groups with their members,
 * loaded and changed through the contact plugin's server operations. Group and member lists are
 * parallel: groupMembers.get(i) holds the members of groups.get(i), and the public lists pair the
 * same way. The getters return these live lists. Loading takes two steps. fetchGroups replaces a
 * group list, then fetchGroupMembers fetches members in one request, and updateMemberCache splits
 * them by groupguid. Each own-group member list ends with an extra entry whose objectguid is
 * "add"; public lists have none. Renames and deletes patch the cache after a successful call,
 * while creating a group reloads everything. Adding a member needs setAddMemberGroup first.
 */
package com.quaralia.app.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.GroupContract;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupModel implements GroupContract.GroupModel {

    //utils
    private Context context;
    /**
     * One Gson instance is shared by every response parse here.
     */
    private Gson gson;
    /**
     * Every request in this class goes to this one plugin service.
     */
    private String serviceName = "contact.provider.serverOperation";
    //datas
    private String groupGuid;
    /**
     * Own groups as flat string maps, each expected to hold "groupguid" and "groupname".
     */
    private List<Map<String, String>> groups;
    /**
     * Member lists in the same order as groups. Both are cleared together and rebuilt together so
     * the indexes stay aligned.
     */
    private List<List<Map<String, String>>> groupMembers;
    /**
     * Public groups, replaced on each public fetch.
     */
    private List<Map<String, String>> publicGroups;
    /**
     * Member lists in the same order as publicGroups, with no "add" entry.
     */
    private List<List<Map<String, String>>> publicGroupMembers;

    public GroupModel(Context context) {
        this.context = context;

        groups = new ArrayList<>();
        groupMembers = new ArrayList<>();

        publicGroups = new ArrayList<>();
        publicGroupMembers = new ArrayList<>();

        gson = new Gson();
    }

    /**
     * --------------------------------------------
     * -
     * - Override methods
     * -
     * --------------------------------------------
     */
    @Override
    public List<Map<String, String>> getMyGroupList() {
        return groups;
    }

    @Override
    public List<Map<String, String>> getPublicGroupList() {
        return publicGroups;
    }

    @Override
    public List<List<Map<String, String>>> getMyGroupMemberList() {
        return groupMembers;
    }

    @Override
    public List<List<Map<String, String>>> getPublicGroupMemberList() {
        return publicGroupMembers;
    }

    @Override
    public void requestMyGroupList(ResponseCallback2 callback) {
        fetchGroups(false, callback);
    }

    @Override
    public void requestPublicGroupList(ResponseCallback2 callback) {
        fetchGroups(true, callback);
    }

    @Override
    public void createGroup(String groupName, ResponseCallback2 callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "addMyGroup");
        param.put("groupname", groupName);
        PluginManager.getInstance().callService(context, serviceName,
                param, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JsonObject) response);
                    }

                    public void handleResponse(JsonObject result) {
                        // Instead of inserting the new group locally, this reloads all own groups
                        // and their members. The caller's callback fires only after that reload.
                        requestMyGroupList(callback);
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                        if (callback != null) {
                            callback.onFailure(errCode, errDecs, errResponse);
                        }
                    }
                });
    }

    @Override
    public void editGroup(String groupGuid, String groupName, ResponseCallback2 callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "editMyGroup");
        param.put("groupguid", groupGuid);
        param.put("groupname", groupName);
        PluginManager.getInstance().callService(context, serviceName,
                param, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JsonObject) response);
                    }

                    public void handleResponse(JsonObject result) {
                        // Only the first group with a matching guid is renamed. If the group isn't
                        // cached, nothing changes and the callback still reports success.
                        for (int i = 0; i < groups.size(); i++) {
                            if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                                groups.get(i).put("groupname", groupName);
                                break;
                            }
                        }

                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                        if (callback != null) {
                            callback.onFailure(errCode, errDecs, errResponse);
                        }
                    }
                });
    }

    @Override
    public void deleteGroupMember(String groupGuid, String objectGuid, ResponseCallback2 callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "deleteMyGroupMember");
        param.put("groupguid", groupGuid);
        param.put("objectguid", objectGuid);
        PluginManager.getInstance().callService(context, serviceName, param, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject result) {
                int groupIndex = -1;
                for (int i = 0; i < groups.size(); i++) {
                    if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                        groupIndex = i;
                        break;
                    }
                }

                // The index found in groups is used in groupMembers, which relies on the two lists
                // staying parallel. Only the first matching member is removed, and the "add" entry
                // is kept.
                if (groupIndex > -1) {
                    for (int i = 0; i < groupMembers.get(groupIndex).size(); i++) {
                        if (TextUtils.equals(objectGuid, groupMembers.get(groupIndex).get(i).get("objectguid"))) {
                            groupMembers.get(groupIndex).remove(i);
                            break;
                        }
                    }
                }

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                if (callback != null) {
                    callback.onFailure(errCode, errDecs, errResponse);
                }
            }
        });
    }

    @Override
    public void deleteGroup(String groupGuid, ResponseCallback2 callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "deleteMyGroup");
        param.put("groupguid", groupGuid);

        PluginManager.getInstance().callService(context, serviceName,
                param, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JsonObject) response);
                    }

                    public void handleResponse(JsonObject result) {
                        int deleteIndex = -1;
                        for (int i = 0; i < groups.size(); i++) {
                            if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                                deleteIndex = i;
                                break;
                            }
                        }
                        // Removing at the same index from both lists keeps them aligned. A guid
                        // that isn't cached changes nothing and still reports success.
                        if (deleteIndex > -1) {
                            groups.remove(deleteIndex);
                            groupMembers.remove(deleteIndex);
                        }

                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                        if (callback != null) {
                            callback.onFailure(errCode, errDecs, errResponse);
                        }
                    }
                });
    }

    /**
     * Adds a member to the group set earlier through setAddMemberGroup. Without a group guid it fails
     * with code -1 and makes no request, and here the callback must not be null.
     */
    @Override
    public void addGroupMember(String objectGuid, ResponseCallback2 callback) {
        if (groupGuid == null) {
            callback.onFailure(-1, null, null);
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("method", "addMyGroupMember");
            param.put("groupguid", groupGuid);
            param.put("objectguid", objectGuid);
            PluginManager.getInstance().callService(context, serviceName, param, new ResponseCallback2() {

                @Override
                public void onResponse(Object response) {
                    handleResponse((JsonObject) response);
                }

                public void handleResponse(JsonObject result) {
                    Map<String, String> param = new HashMap<>();
                    param.put("method", "getGroupMemberList");
                    // Type "" asks for own-group members, and only this one group's list is
                    // reloaded.
                    param.put("type", "");
                    param.put("groupguid", groupGuid);
                    PluginManager.getInstance().callService(context, serviceName, param, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JsonObject) response);
                        }

                        public void handleResponse(JsonObject result) {
                            final List<Map<String, String>> members;
                            // When "userlist" is missing or not an array, the group ends up
                            // holding only the "add" entry.
                            if (result.get("userlist") instanceof JsonArray) {
                                members = gson.fromJson(result.getAsJsonArray("userlist"),
                                        new TypeToken<List<Map<String, String>>>() {
                                        }.getType());
                            } else {
                                members = new ArrayList<>();
                            }

                            // Every cached group with this guid gets the refreshed list, not just
                            // the first.
                            for (int i = 0; i < groups.size(); i++) {
                                if (TextUtils.equals(groupGuid, groups.get(i).get("groupguid"))) {
                                    // The reloaded list replaces the cached one, followed by the
                                    // synthetic "add" entry that updateMemberCache appends.
                                    groupMembers.get(i).clear();
                                    groupMembers.get(i).addAll(members);
                                    Map<String, String> addItem = new HashMap<>();
                                    addItem.put("objectname", "添加人员");
                                    addItem.put("objectguid", "add");
                                    addItem.put("groupguid", groupGuid);
                                    groupMembers.get(i).add(addItem);
                                }
                            }

                            if (callback != null) {
                                callback.onResponse(null);
                            }
                        }

                        @Override
                        public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                            if (callback != null) {
                                callback.onFailure(errCode, errDecs, errResponse);
                            }
                        }

                    });
                }

                @Override
                public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                    // A failed add clears the selected group, so a retry fails at once until
                    // setAddMemberGroup is called again.
                    groupGuid = null;

                    if (callback != null) {
                        callback.onFailure(errCode, errDecs, errResponse);
                    }
                }
            });
        }
    }

    @Override
    public void setAddMemberGroup(String guid) {
        groupGuid = guid;
    }

    /**
     * --------------------------------------------
     * -
     * - Private common methods
     * -
     * --------------------------------------------
     */
    private void fetchGroups(final boolean isPublic, final ResponseCallback2 callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "getGroupList");
        // "public" selects public groups; an empty type selects the user's own groups.
        param.put("type", isPublic ? "public" : "");

        PluginManager.getInstance().callService(context, serviceName, param, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject result) {
                // With no "grouplist" in the result, Gson gets null and returns null. The cache is
                // then left untouched and the call still reports success.
                List<Map<String, String>> groupList = gson.fromJson(result.getAsJsonArray("grouplist"),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());
                if (groupList == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                    return;
                }

                if (isPublic) {
                    // Member lists are cleared along with the group list because updateMemberCache
                    // only appends. An empty group list ends here with both lists empty.
                    publicGroupMembers.clear();
                    publicGroups.clear();
                    publicGroups.addAll(groupList);

                    if (publicGroups.isEmpty()) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    }
                } else {
                    groupMembers.clear();
                    groups.clear();
                    groups.addAll(groupList);

                    if (groups.isEmpty()) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    }
                }

                // Passing no group guid (the map holds null for it) asks for members in one
                // request. updateMemberCache then relies on each member carrying its groupguid.
                fetchGroupMembers(isPublic, null, callback);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                if (callback != null) {
                    callback.onFailure(errCode, errDecs, errResponse);
                }
            }
        });
    }

    /**
     * Sends one member request for the given type. The cache update in updateMemberCache runs
     * before the caller's callback, on success and on failure.
     */
    private void fetchGroupMembers(final boolean isPublic, String groupGuid, final ResponseCallback2 callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "getGroupMemberList");
        param.put("type", isPublic ? "public" : "");
        param.put("groupguid", groupGuid);
        PluginManager.getInstance().callService(context, serviceName, param, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject result) {
                List<Map<String, String>> members;
                if (result.get("userlist") instanceof JsonArray) {
                    members = gson.fromJson(result.getAsJsonArray("userlist"),
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                } else {
                    members = new ArrayList<>();
                }

                // Appends one member list per group, so it depends on fetchGroups having cleared
                // the member lists first.
                updateMemberCache(isPublic, members);

                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errDecs, @Nullable JsonObject errResponse) {
                // For public groups, failure wipes both public lists. For own groups it builds
                // lists holding only the "add" entry, so the lists stay the same length.
                updateMemberCache(isPublic, null);

                if (callback != null) {
                    callback.onFailure(errCode, errDecs, errResponse);
                }
            }
        });
    }

    /**
     * Builds one member list per group by taking out the members whose groupguid matches, which
     * shrinks the members list as it goes. Example: own groups [G1, G2] with members [a(G2),
     * b(G1), c(G2)] give [[b, add], [a, c, add]]. Members whose guid matches no group are dropped.
     * If two groups share a guid, the first takes all its members.
     */
    private void updateMemberCache(boolean isPublic, List<Map<String, String>> members) {
        if (isPublic) {
            if (members != null) {
                for (Map<String, String> groupItem : publicGroups) {
                    String groupGuid = groupItem.get("groupguid");
                    List<Map<String, String>> groupMember = new ArrayList<>();
                    for (Iterator<Map<String, String>> it = members.iterator(); it.hasNext(); ) {
                        Map<String, String> singleMember = it.next();
                        if (TextUtils.equals(groupGuid, singleMember.get("groupguid"))) {
                            groupMember.add(singleMember);
                            it.remove();
                        }
                    }
                    publicGroupMembers.add(groupMember);
                }
            } else {
                // A null member list clears the public groups as well, so no public group stays
                // without its member list.
                publicGroups.clear();
                publicGroupMembers.clear();
            }
        } else {
            for (Map<String, String> groupItem : groups) {
                String groupGuid = groupItem.get("groupguid");
                List<Map<String, String>> groupMember = new ArrayList<>();
                if (members != null) {
                    for (Iterator<Map<String, String>> it = members.iterator(); it.hasNext(); ) {
                        Map<String, String> singleMember = it.next();
                        if (TextUtils.equals(groupGuid, singleMember.get("groupguid"))) {
                            groupMember.add(singleMember);
                            it.remove();
                        }
                    }
                }
                // Every own group, even an empty one, gets this trailing entry with objectguid
                // "add". It ends up last in each list.
                Map<String, String> addItem = new HashMap<>();
                addItem.put("objectname", "添加人员");
                addItem.put("objectguid", "add");
                addItem.put("groupguid", groupGuid);
                groupMember.add(addItem);
                groupMembers.add(groupMember);
            }
        }
    }

}
