/*
 * Keeps the user's personal and public contact groups and their members, loaded and edited through
 * PluginManager calls to apiPath. Groups and members live in parallel lists: the member list at
 * index i belongs to the group at index i. requestGroupList and setMemberList set up this pairing,
 * and deleteGroup keeps it by removing from both lists. Loading is a chain: the group call clears
 * and refills the groups, then one member call fetches the members, which are split among the
 * groups by groupguid before the caller's callback fires. Each personal member list ends with an
 * extra "添加人员" entry; adding a real member needs setAddMemberGroup first.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IGroup;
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
 * 分组管理页面的Model层
 */

public class GroupModel implements IGroup.IModel {
    private Context context;
    /**
     * Each entry is a group's string map; "groupguid" is the key every lookup here matches on, and
     * "groupname" is the editable name.
     */
    private List<Map<String, String>> myGroupList;//个人分组列表
    /**
     * Parallel to myGroupList: index i holds the members of group i, and each list ends with the
     * add entry built in setMemberList.
     */
    private List<List<Map<String, String>>> myMemberList;//个人分组成员列表
    private List<Map<String, String>> publicGroupList;//公共分组列表
    /**
     * Parallel to publicGroupList; these lists carry no add entry.
     */
    private List<List<Map<String, String>>> publicMemberList;//公共分组成员列表
    /**
     * Set by setAddMemberGroup and read by addGroupMember, both for the add call and for the
     * refresh after it; only a failed add call resets it to null.
     */
    private String addMemberGroup;//用于添加成员的分组及此字段有值代表正在添加人员
    private Gson gson;
    /**
     * Every call in this class goes to this one path and picks the operation with the "method"
     * parameter.
     */
    private String apiPath = "contact.provider.serverOperation";//接口路径

    public GroupModel(Context context) {
        this.context = context;
        myGroupList = new ArrayList<>();
        myMemberList = new ArrayList<>();
        publicGroupList = new ArrayList<>();
        publicMemberList = new ArrayList<>();
        gson = new Gson();
    }

    /**
     * 个人分组列表
     */
    @Override
    public List<Map<String, String>> getMyGroupList() {
        return myGroupList;
    }

    /**
     * 公共分组列表
     */
    @Override
    public List<Map<String, String>> getPublicGroupList() {
        return publicGroupList;
    }

    /**
     * 个人分组成员列表
     */
    @Override
    public List<List<Map<String, String>>> getMyGroupMemberList() {
        return myMemberList;
    }

    /**
     * 公共分组成员列表
     */
    @Override
    public List<List<Map<String, String>>> getPublicGroupMemberList() {
        return publicMemberList;
    }

    /**
     * 请求个人分组列表
     *
     * @param callBack 结果回调
     */
    @Override
    public void requestMyGroupList(ResponseCallback2 callBack) {
        requestGroupList(false, callBack);
    }

    /**
     * 请求公共分组列表
     *
     * @param callBack 结果回调
     */
    @Override
    public void requestPublicGroupList(ResponseCallback2 callBack) {
        requestGroupList(true, callBack);
    }

    /**
     * 创建分组
     *
     * @param name     分组名
     * @param callBack 结果回调
     */
    @Override
    public void createGroup(String name, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroup");
        params.put("groupname", name);

        // Success is not applied locally. The whole personal list is reloaded and callBack is
        // handed on, so the caller hears back only after groups and members are fresh, or receives
        // that reload's failure.
        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                //刷新分组及分组成员列表
                requestMyGroupList(callBack);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }

    /**
     * 修改分组名
     *
     * @param guid     分组guid
     * @param name     分组名
     * @param callBack 结果回调
     */
    @Override
    public void editGroup(final String guid, final String name, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "editMyGroup");
        params.put("groupguid", guid);
        params.put("groupname", name);

        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Only the local map of the first group with this guid is renamed, and nothing is
                // reloaded; an unknown guid still reports success.
                for (int i = 0; i < myGroupList.size(); i++) {
                    if (TextUtils.equals(guid, myGroupList.get(i).get("groupguid"))) {
                        myGroupList.get(i).put("groupname", name);
                        break;
                    }
                }
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }

    /**
     * 删除分组
     *
     * @param guid     分组guid
     * @param callBack 结果回调
     */
    @Override
    public void deleteGroup(final String guid, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroup");
        params.put("groupguid", guid);

        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                int gi = -1;//被删除分组在列表中位置
                for (int i = 0; i < myGroupList.size(); i++) {
                    if (TextUtils.equals(guid, myGroupList.get(i).get("groupguid"))) {
                        gi = i;
                        break;
                    }
                }

                // The group and its member list are removed at the same index so the two lists
                // stay parallel; a guid not found locally changes nothing but still answers
                // success.
                if (gi > -1) {
                    myGroupList.remove(gi);
                    myMemberList.remove(gi);
                }

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }

    /**
     * 删除分组成员
     *
     * @param gguid    分组guid
     * @param ouid     删除成员ouid
     * @param callBack 结果回调
     */
    @Override
    public void deleteGroupMember(final String gguid, final String ouid, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMyGroupMember");
        params.put("groupguid", gguid);
        params.put("objectguid", ouid);

        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                int gi = -1;//成员所在分组在列表中位置
                for (int i = 0; i < myGroupList.size(); i++) {
                    if (TextUtils.equals(gguid, myGroupList.get(i).get("groupguid"))) {
                        gi = i;
                        break;
                    }
                }
                //删除指定分组下的指定成员
                if (gi > -1) {
                    // Only the first member with a matching objectguid is removed, and the loop
                    // stops there because removing shifts the later indices.
                    for (int j = 0; j < myMemberList.get(gi).size(); j++) {
                        if (TextUtils.equals(ouid, myMemberList.get(gi).get(j).get("objectguid"))) {
                            myMemberList.get(gi).remove(j);
                            break;
                        }
                    }
                }

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }

    /**
     * 添加分组成员
     *
     * @param ouid     添加成员ouid
     * @param callBack 结果回调
     */
    @Override
    public void addGroupMember(String ouid, final ResponseCallback2 callBack) {
        // Without a preceding setAddMemberGroup, the request is refused at once with code -1 and a
        // null message and exception.
        if (addMemberGroup == null) {
            callBack.onFailure(-1, null, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "addMyGroupMember");
        params.put("groupguid", addMemberGroup);
        params.put("objectguid", ouid);

        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                //刷新指定列表
                Map<String, String> params = new HashMap<>();
                // After adding, only this group's members are fetched again, with the empty
                // personal type and the group's guid, instead of reloading every group.
                params.put("method", "getGroupMemberList");
                params.put("type", "");
                params.put("groupguid", addMemberGroup);

                PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        // A reply whose "userlist" is not an array counts as an empty group.
                        List<Map<String, String>> memberList = result.get("userlist") instanceof JsonArray ? gson.fromJson(result.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                        }.getType()) : new ArrayList<Map<String, String>>();

                        // The loop does not stop at the first match, so every local group with
                        // this guid gets the refreshed list.
                        for (int i = 0; i < myGroupList.size(); i++) {
                            if (TextUtils.equals(addMemberGroup, myGroupList.get(i).get("groupguid"))) {
                                // The refreshed list replaces the old one, and the trailing
                                // "添加人员" entry that setMemberList appends is added again.
                                myMemberList.get(i).clear();
                                myMemberList.get(i).addAll(memberList);
                                Map<String, String> addMap = new HashMap<>();
                                addMap.put("objectname", "添加人员");
                                addMap.put("objectguid", "add");
                                addMap.put("groupguid", addMemberGroup);
                                myMemberList.get(i).add(addMap);
                            }
                        }

                        if (callBack != null) {
                            callBack.onResponse(null);
                        }
                    }

                    // A failed refresh keeps addMemberGroup set, unlike a failed add call.
                    @Override
                    public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                        if (callBack != null) {
                            callBack.onFailure(errorCode, message, exception);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                // Clearing the group ends add mode, so a later addGroupMember is refused until
                // setAddMemberGroup is called again.
                addMemberGroup = null;
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }

    /**
     * 设定添加成员所属分组
     *
     * @param guid 分组guid
     */
    @Override
    public void setAddMemberGroup(String guid) {
        // Stays set after a successful add, so more members can be added to the same group without
        // calling this again.
        addMemberGroup = guid;
    }

    //请求分组列表（private）
    private void requestGroupList(final boolean isPublic, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        // "public" selects shared groups; an empty type selects the user's own groups.
        params.put("type", isPublic ? "public" : "");

        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A missing "grouplist" makes Gson return null. In that case the stored lists are
                // left as they were, and the caller still gets onResponse.
                List<Map<String, String>> groupList = gson.fromJson(result.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());

                if (groupList == null) {
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                    return;
                }

                //记录分组
                if (isPublic) {
                    // Member lists are cleared together with the groups because setMemberList only
                    // appends; otherwise a reload would leave stale lists and break the index
                    // pairing.
                    publicMemberList.clear();
                    publicGroupList.clear();
                    publicGroupList.addAll(groupList);
                    // With no groups there is nothing to give members to, so the member call is
                    // skipped and the caller is answered at once.
                    if (publicGroupList.isEmpty()) {
                        if (callBack != null) {
                            callBack.onResponse(null);
                        }
                        return;
                    }
                } else {
                    myMemberList.clear();
                    myGroupList.clear();
                    myGroupList.addAll(groupList);
                    if (myGroupList.isEmpty()) {
                        if (callBack != null) {
                            callBack.onResponse(null);
                        }
                        return;
                    }
                }

                //初始化分组成员列表
                requestGroupMemberList(isPublic, null, callBack);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }

    //请求分组人员列表（private）
    private void requestGroupMemberList(final boolean isPublic, String groupguid, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        params.put("type", isPublic ? "public" : "");
        // requestGroupList passes null here, and the reply is split among all loaded groups by
        // each member's groupguid.
        params.put("groupguid", groupguid);

        PluginManager.getInstance().invoke(context, apiPath, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                //记录分组成员列表
                List<Map<String, String>> memberList = result.get("userlist") instanceof JsonArray ? gson.fromJson(result.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                }.getType()) : new ArrayList<Map<String, String>>();

                // The lists are filled before the callback fires, so the caller reads complete
                // data.
                setMemberList(isPublic, memberList);

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                // On failure the public lists are emptied entirely, while each personal group gets
                // only its add entry.
                setMemberList(isPublic, null);
                if (callBack != null) {
                    callBack.onFailure(errorCode, message, exception);
                }
            }
        });
    }


    //设置分组成员（private）
    private void setMemberList(boolean isPublic, List<Map<String, String>> memberList) {
        // Members are matched to groups by groupguid and removed from memberList once placed, so
        // each member goes to the first group with its guid and the passed list is consumed. For
        // example, groups A and B with members m1(A), m2(B) and m3(A) give A: [m1, m3] and B:
        // [m2], and each personal list then also ends with the add entry.
        if (isPublic) {
            if (memberList != null) {
                for (Map<String, String> groupInfo : publicGroupList) {
                    String guid = groupInfo.get("groupguid");
                    List<Map<String, String>> infolist = new ArrayList<>();
                    Iterator<Map<String, String>> iterator = memberList.iterator();
                    while (iterator.hasNext()) {
                        Map<String, String> member = iterator.next();
                        if (TextUtils.equals(guid, member.get("groupguid"))) {
                            infolist.add(member);
                            iterator.remove();
                        }
                    }
                    publicMemberList.add(infolist);
                }
            } else {
                // A null list on the public side drops the public groups as well, so both public
                // lists stay the same length.
                publicGroupList.clear();
                publicMemberList.clear();
            }
        } else {
            // Every personal group gets a list, even when memberList is null, so myMemberList
            // keeps one entry per group.
            for (Map<String, String> groupInfo : myGroupList) {
                String guid = groupInfo.get("groupguid");
                List<Map<String, String>> infolist = new ArrayList<>();
                if (memberList != null) {
                    Iterator<Map<String, String>> iterator = memberList.iterator();
                    while (iterator.hasNext()) {
                        Map<String, String> member = iterator.next();
                        if (TextUtils.equals(guid, member.get("groupguid"))) {
                            infolist.add(member);
                            iterator.remove();
                        }
                    }
                }

                //增加一个添加成员的功能
                Map<String, String> addMap = new HashMap<>();
                // The add entry uses objectguid "add" and carries its group's guid, so it can be
                // told apart from real members and tied to its group.
                addMap.put("objectname", "添加人员");
                addMap.put("objectguid", "add");
                addMap.put("groupguid", guid);
                infolist.add(addMap);
                myMemberList.add(infolist);
            }
        }
    }
}
