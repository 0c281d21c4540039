/*
 * Keeps the user's own groups and the public groups, each with per-group member lists, and syncs
 * them through PluginManager requests that all go to one provider path. Group lists and member
 * lists are parallel: member list i belongs to group i, and each own-group member list ends with
 * an "add" placeholder entry. Loading takes two steps: requestGroupList fetches the groups, then
 * one getGroupMemberList call without a group id fetches all members, which setMemberList splits
 * by groupguid. Rename, delete and member removal patch the cached lists after a successful reply,
 * while create and add-member fetch fresh data from the server.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IGroup;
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

/**
 * 群组管理model
 */

public class GroupModel implements IGroup.IModel{
    private Context context;

    /**
     * Every request in this class goes to this provider path, and the "method" parameter selects
     * the server action.
     */
    private String apiPath = "contact.provider.serverOperation";

    /**
     * myMemberList.get(i) holds the members of myGroupList.get(i); a removal must hit the same
     * index in both lists to keep them paired.
     */
    private List<Map<String, String>> myGroupList;
    private List<List<Map<String, String>>> myMemberList;

    /**
     * Public member lists follow the same index pairing but carry no "add" placeholder.
     */
    private List<Map<String, String>> publicGroupList;
    private List<List<Map<String, String>>> publicMemberList;

    private Gson gson;

    /**
     * Target group id for addGroupMember, which must be set through setAddMemberGroup before
     * adding.
     */
    private String addMemberGroup;

    public GroupModel(Context context) {
        this.context = context;
        myGroupList = new ArrayList<>();
        myMemberList = new ArrayList<>();

        publicGroupList = new ArrayList<>();
        publicMemberList = new ArrayList<>();

        gson = new Gson();
    }

    @Override
    public List<Map<String, String>> getMyGroupList() {
        return myGroupList;
    }

    @Override
    public List<Map<String, String>> getPublicGroupList() {
        return publicGroupList;
    }

    @Override
    public List<List<Map<String, String>>> getMyGroupMemberList() {
        return myMemberList;
    }

    @Override
    public List<List<Map<String, String>>> getPublicGroupMemberList() {
        return publicMemberList;
    }

    @Override
    public void requestMyGroupList(ResponseCallback2 callBack) {
        requestGroupList(false, callBack);
    }

    @Override
    public void requestPublicGroupList(ResponseCallback2 callBack) {
        requestGroupList(true, callBack);
    }

    @Override
    public void createGroup(String groupname, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroup");
        params.put("groupname", groupname);

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The reply is not read; the whole own-group list is reloaded, which also rebuilds
                // every member list, and callBack fires only when that reload finishes.
                requestMyGroupList(callBack);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    @Override
    public void editGroup(final String groupguid, final String groupname, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "editMyGroup");
        params.put("groupguid", groupguid);
        params.put("groupname", groupname);

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Only the first map with a matching groupguid is renamed; if none matches, the
                // cache stays as it was but callBack still reports success.
                for (int i = 0; i < myGroupList.size(); i++) {
                    if(TextUtils.equals(groupguid, myGroupList.get(i).get("groupguid"))){
                        myGroupList.get(i).put("groupname", groupname);
                        break;
                    }
                }

                if(callBack != null)
                    callBack.onResponse(null);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    @Override
    public void deleteGroup(final String groupguid, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroup");
        params.put("groupguid", groupguid);

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                int select = -1;
                for (int i = 0; i < myGroupList.size(); i++) {
                    if(TextUtils.equals(groupguid, myGroupList.get(i).get("groupguid"))){
                        select = i;
                        break;
                    }
                }

                // Removing at one index from both lists keeps the group/member pairing; an unknown
                // groupguid leaves both lists untouched.
                if(select > -1){
                    myGroupList.remove(select);
                    myMemberList.remove(select);
                }

                if(callBack != null)
                    callBack.onResponse(null);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    @Override
    public void deleteGroupMember(final String groupguid, final String userguid, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroupMember");
        params.put("groupguid", groupguid);
        params.put("objectguid", userguid);

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                int select = -1;
                for (int i = 0; i < myGroupList.size(); i++) {
                    if(TextUtils.equals(groupguid, myGroupList.get(i).get("groupguid"))){
                        select = i;
                        break;
                    }
                }

                if(select > -1){
                    // Members are matched by "objectguid" and only the first match is removed, so
                    // the trailing "add" placeholder stays unless userguid itself is "add".
                    for (int i = 0; i < myMemberList.get(select).size(); i++) {
                        if(TextUtils.equals(userguid, myMemberList.get(select).get(i).get("objectguid"))){
                            myMemberList.get(select).remove(i);
                            break;
                        }
                    }
                }

                if(callBack != null)
                    callBack.onResponse(null);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    @Override
    public void addGroupMember(final String userguid, final ResponseCallback2 callBack) {
        // Without a target group set by setAddMemberGroup this fails at once with code -1 and
        // sends no request.
        if(addMemberGroup == null){
            callBack.onFailure(-1, null, null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroupMember");
        params.put("groupguid", addMemberGroup);
        params.put("objectguid", userguid);

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // After the add succeeds, the target group's members are fetched again with the
                // own-group type "", so the cache shows the server's view.
                Map<String, String> params = new HashMap<>();
                params.put("method", "getGroupMemberList");
                params.put("type", "");
                params.put("groupguid", addMemberGroup);

                PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        List<Map<String, String>> userList;
                        // A missing or non-array "userlist" gives an empty list, so the group ends
                        // up with only the placeholder.
                        if(result.get("userlist") instanceof JsonArray)
                            userList = gson.fromJson(result.getAsJsonArray("userlist"),
                                      new TypeToken<List<Map<String, String>>>(){}.getType());
                        else
                            userList = new ArrayList<>();

                        for (int i = 0; i < myGroupList.size(); i++) {
                            if(TextUtils.equals(addMemberGroup, myGroupList.get(i).get("groupguid"))){
                                // The replacement list ends with the same "add" placeholder as
                                // lists built by setMemberList.
                                myMemberList.get(i).clear();
                                // Clearing and refilling the existing list object keeps the same
                                // reference inside myMemberList for anyone already holding it.
                                myMemberList.get(i).addAll(userList);
                                Map<String, String> add = new HashMap<>();
                                add.put("objectname", "添加人员");
                                add.put("objectguid", "add");
                                add.put("groupguid", addMemberGroup);
                                myMemberList.get(i).add(add);
                            }
                        }

                        if(callBack != null)
                            callBack.onResponse(null);
                    }

                    @Override
                    public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                        if(callBack != null)
                            callBack.onFailure(errCode, errMsg, error);
                    }
                });
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                // Only a failed add clears the target; after success it stays set, so later adds
                // go to the same group.
                addMemberGroup = null;
                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    @Override
    public void setAddMemberGroup(String addMemberGroup) {
        this.addMemberGroup = addMemberGroup;
    }

    private void requestGroupList(final boolean isPublic, final ResponseCallback2 callBack){
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        params.put("type", isPublic ? "public" : "");

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // If "grouplist" is absent, getAsJsonArray returns null and Gson turns that into a
                // null list, handled just below.
                List<Map<String, String>> groups = gson.fromJson(result.getAsJsonArray("grouplist"),
                        new TypeToken<List<Map<String, String>>>(){}.getType());

                // A null list reports success without touching the cached lists.
                if(groups == null){
                    if(callBack != null)
                        callBack.onResponse(null);
                    return;
                }

                if(isPublic) {
                    // Here and in the own-group branch, member lists are cleared along with the
                    // groups so stale members are not left paired with new groups; an empty reply
                    // stops with both lists empty.
                    publicMemberList.clear();
                    publicGroupList.clear();
                    publicGroupList.addAll(groups);
                    if(publicGroupList.isEmpty()){
                        if(callBack != null)
                            callBack.onResponse(null);
                        return;
                    }
                } else {
                    myMemberList.clear();
                    myGroupList.clear();
                    myGroupList.addAll(groups);
                    if(myGroupList.isEmpty()){
                        if(callBack != null)
                            callBack.onResponse(null);
                        return;
                    }
                }

                // A null groupguid asks for the members of all groups of this type in one call.
                requestGroupMemberList(isPublic, null, callBack);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    private void requestGroupMemberList(final boolean isPublic, String groupguid, final ResponseCallback2 callBack){
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        params.put("type", isPublic ? "public" : "");
        params.put("groupguid", groupguid);

        PluginManager.getInstance().request(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                List<Map<String, String>> userList;
                if(result.get("userlist") instanceof JsonArray)
                    userList = gson.fromJson(result.getAsJsonArray("userlist"),
                            new TypeToken<List<Map<String, String>>>(){}.getType());
                else
                    userList = new ArrayList<>();

                setMemberList(isPublic, userList);

                if(callBack != null)
                    callBack.onResponse(null);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject error) {
                // On failure the own-group side still gets a placeholder-only list per group,
                // keeping the pairing, while the public side drops its groups too.
                setMemberList(isPublic, null);

                if(callBack != null)
                    callBack.onFailure(errCode, errMsg, error);
            }
        });
    }

    private void setMemberList(boolean isPublic, List<Map<String, String>> userList){
        if(isPublic) {
            if(userList != null) {
                for (Map<String, String> group : publicGroupList) {
                    String guid = group.get("groupguid");
                    List<Map<String, String>> users = new ArrayList<>();

                    // Matched users are removed from userList, so each user goes to the first
                    // group with that groupguid and later groups scan fewer entries; users whose
                    // groupguid matches no group are dropped.
                    for (Iterator<Map<String, String>> iter = userList.iterator(); iter.hasNext(); ) {
                        Map<String, String> user = iter.next();
                        if (TextUtils.equals(guid, user.get("groupguid"))) {
                            users.add(user);
                            iter.remove();
                        }
                    }

                    publicMemberList.add(users);
                }
            } else {
                publicGroupList.clear();
                publicMemberList.clear();
            }
        } else {
            // Example: groups A and B with users u1 (A), u2 (B), u3 (A) give A → [u1, u3, add] and
            // B → [u2, add].
            for (Map<String, String> group : myGroupList) {
                String guid = group.get("groupguid");
                List<Map<String, String>> users = new ArrayList<>();

                if(userList != null) {
                    for (Iterator<Map<String, String>> iter = userList.iterator(); iter.hasNext(); ) {
                        Map<String, String> user = iter.next();
                        if (TextUtils.equals(guid, user.get("groupguid"))) {
                            users.add(user);
                            iter.remove();
                        }
                    }
                }

                // The placeholder uses objectguid "add" and the group's own guid, the same shape
                // addGroupMember appends after a refetch.
                Map<String, String> add = new HashMap<>();
                add.put("objectname", "添加人员");
                add.put("objectguid", "add");
                add.put("groupguid", guid);
                users.add(add);

                myMemberList.add(users);
            }
        }
    }
}
