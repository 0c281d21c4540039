/*
 * Holds the people picker's selection state in a single static instance: the selected people, the
 * selected departments, the ids that may not be picked, and the single-select flag. loadFromIntent
 * fills it from the launching Intent, and the adapters read it while binding rows. The add and
 * remove methods match people by userguid and departments by ouguid. fetchOuUsers turns each
 * selected department into its people and fetchUserInfo fills in missing names through the contact
 * plugin. finishWithResult returns only selectedUsers as JSON, so departments reach the result
 * only after fetchOuUsers has expanded them. The state stays until it is cleared.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.RequestCallback;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单例数据管理
 * 用于存储界面操作时必要的数据。
 */
public class SelectionManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static SelectionManager instance;
    private Gson gson = new Gson();
    /**
     * Set only by loadFromIntent; when true, addUser keeps a single person.
     */
    public boolean singleSelect;
    /**
     * Department maps matched by ouguid; fetchOuUsers empties this list as it works.
     */
    public List<Map<String, String>> selectedOus = new ArrayList<>();
    /**
     * Person maps matched by userguid; username is filled from displayname or from the server.
     */
    public List<Map<String, String>> selectedUsers = new ArrayList<>();
    /**
     * Holds both userguids and sequenceids, which isDisabled and isDisabledAny check.
     */
    public List<String> disabledGuids = new ArrayList<>(); // 已经存在的，禁选

    private SelectionManager() {
    }

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    public void loadFromIntent(Intent intent) {
        // Any value other than the string "1", including a missing extra, means multi-select.
        singleSelect = TextUtils.equals("1", intent.getStringExtra("singleSelect"));
        // 传入的是userguid列表
        if (intent.hasExtra("userguids")) {
            // userguids is a JSON array of strings. For example, ["u1","u2"] becomes
            // [{"userguid":"u1"},{"userguid":"u2"}] and then follows the same path as the
            // selectedUsers extra.
            String userguids = intent.getStringExtra("userguids");
            List<Map<String, String>> list = new ArrayList<>();

            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            ArrayList<String> userlist = new Gson().fromJson(userguids, type);
            // A null parse result returns early, so the disabled list is not loaded either.
            if (userlist == null) {
                return;
            }
            for (String item : userlist) {
                Map<String, String> usermap = new HashMap<>();
                usermap.put("userguid", item);
                list.add(usermap);
            }
            loadSelectedUsers(new Gson().toJson(list));
        } else {
            loadSelectedUsers(intent.getStringExtra("selectedUsers"));
        }
        loadDisabledGuids(intent.getStringExtra("unableSelectUsers"));
    }

    public void loadSelectedUsers(String selectedUsersString) {
        // An empty or absent string leaves the current selection untouched.
        if (TextUtils.isEmpty(selectedUsersString)) {
            return;
        }
        try {
            // Parsing happens before clearing, so malformed JSON throws into the catch and keeps
            // the old selection. A successful load also drops any selected departments.
            List<Map<String, String>> list = gson.fromJson(selectedUsersString, new TypeToken<List<Map<String, String>>>() {}.getType());
            selectedUsers.clear();
            selectedOus.clear();
            selectedUsers.addAll(list);
        } catch (Exception e) {
        }
    }

    public void loadDisabledGuids(String disabledString) {
        if (TextUtils.isEmpty(disabledString)) {
            return;
        }
        // The list is cleared before parsing, so a parse failure leaves no disabled ids.
        disabledGuids.clear();
        List<String> list = null;
        try {
            // The format is chosen by looking for a colon. ["a","b"] is read as a plain id array,
            // while [{"userguid":"a"},{"sequenceid":"s"}] is read object by object, taking
            // userguid or else sequenceid; objects with neither are skipped.
            if (!disabledString.contains(":")) {
                list = gson.fromJson(disabledString, new TypeToken<ArrayList<String>>() {}.getType());
            } else {
                List<Map<String, String>> disabled = gson.fromJson(disabledString, new TypeToken<List<Map<String, String>>>() {}.getType());
                if (disabled != null) {
                    list = new ArrayList<>();

                    for (Map<String, String> item : disabled) {
                        if (item.containsKey("userguid")) {
                            list.add(item.get("userguid"));
                        } else if (item.containsKey("sequenceid")) {
                            list.add(item.get("sequenceid"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        if (list != null) {
            disabledGuids.addAll(list);
        }
    }

    public int getSelectedCount() {
        // Counts each selected person once and adds each department's usercount. For example, 2
        // people and a department with usercount "5" give 7; a department with a missing or empty
        // usercount adds nothing.
        int count = selectedUsers.size();
        for (Map<String, String> item : selectedOus) {
            if (item.get("usercount") != null && !item.get("usercount").isEmpty()) {
                count += Integer.valueOf(item.get("usercount"));
            }
        }
        return count;
    }

    public boolean isSelectionEmpty() {
        return selectedUsers.isEmpty() && selectedOus.isEmpty();
    }

    public void clearAll() {
        selectedUsers.clear();
        selectedOus.clear();
        disabledGuids.clear();
    }

    public void removeUser(Map<String, String> user) {
        Map<String, String> foundOne = null;
        for (Map<String, String> item : selectedUsers) {
            // Only the first entry with the same userguid is removed; TextUtils.equals also treats
            // two nulls as equal.
            if (TextUtils.equals(item.get("userguid"), user.get("userguid"))) {
                foundOne = item;
                break;
            }
        }
        if (foundOne != null) {
            selectedUsers.remove(foundOne);
        }
    }

    public void clearUsers() {
        selectedUsers.clear();
    }

    public void addOu(Map<String, String> ou) {
        boolean exist = false;
        for (Map<String, String> item : selectedOus) {
            // Stored entries must have an ouguid, because equals is called on it. A department
            // that is already present is not added again.
            if (item.get("ouguid").equals(ou.get("ouguid"))) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            selectedOus.add(ou);
        }
    }

    public void addUser(Map<String, String> user) {
        boolean exist = false;
        for (Map<String, String> item : selectedUsers) {
            // A user who is already present is not added again, but the stored map gains a
            // username from the new map's displayname if it had none.
            if (item.get("userguid").equals(user.get("userguid"))) {
                exist = true;

                // 补全用户姓名
                if (!item.containsKey("username") || TextUtils.isEmpty(item.get("username"))) {
                    item.put("username", user.containsKey("displayname") ? user.get("displayname") : "");
                }
                break;
            }
        }

        if (!exist) {
            //单选，清空原有数据
            if (singleSelect) {
                // Single-select replaces all selected people; the selected departments are kept.
                clearUsers();
            }

            // The caller's map is changed in place and stored as it is.
            user.put("username", user.containsKey("displayname") ? user.get("displayname") : "");
            // objectguid stands in for a missing userguid. The duplicate check above ran before
            // this copy, using the absent userguid.
            if (!user.containsKey("userguid") && user.containsKey("objectguid")) {
                user.put("userguid", user.get("objectguid"));
            }
            selectedUsers.add(user);
        }
    }

    // 包含userguid的按人员添加，否则按部门添加
    public void addSelected(List<Map<String, String>> selection) {
        for (int i = 0; i < selection.size(); i++) {
            if (selection.get(i).containsKey("userguid")) {
                addUser(selection.get(i));
            } else {
                addOu(selection.get(i));
            }
        }
    }

    public void addUsers(List<Map<String, String>> users) {
        for (int i = 0; i < users.size(); i++) {
            addUser(users.get(i));
        }
    }

    public void removeSelected(List<Map<String, String>> selection) {
        for (int i = 0; i < selection.size(); i++) {
            // Split the same way as in addSelected: maps with a userguid are removed as people,
            // and the rest as departments by ouguid.
            if (selection.get(i).containsKey("userguid")) {
                removeUser(selection.get(i));
            } else {
                removeOu(selection.get(i));
            }
        }
    }

    public void removeUsers(List<Map<String, String>> users) {
        for (int i = 0; i < users.size(); i++) {
            removeUser(users.get(i));
        }
    }

    public void removeOu(Map<String, String> ou) {
        Map<String, String> foundOne = null;
        for (Map<String, String> item : selectedOus) {
            if (item.get("ouguid").equals(ou.get("ouguid"))) {
                foundOne = item;
                break;
            }
        }
        if (foundOne != null) {
            selectedOus.remove(foundOne);
        }
    }

    public boolean isUserSelected(String userguid) {
        for (Map<String, String> item : selectedUsers) {
            // Every stored person needs a userguid here, because equals is called on it.
            if (item.get("userguid").equals(userguid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOuSelected(String ouguid) {
        for (Map<String, String> item : selectedOus) {
            if (item.get("ouguid").equals(ouguid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDisabled(String userguid) {
        return disabledGuids.contains(userguid);
    }

    /**
     * A match on either id is enough to disable a person row.
     */
    public boolean isDisabledAny(String testGuid1, String testGuid2) {
        return disabledGuids.contains(testGuid1) || disabledGuids.contains(testGuid2);
    }

    /**
     * Handles departments one at a time. The first is removed before its request, its people are
     * merged in, and the method calls itself from the response until the list is empty. For
     * example, with departments A and B, A is removed and fetched, then B, and then the callback
     * gets onResponse(null). An empty list calls back at once. On failure the chain stops: the
     * failed department is already removed and the later ones stay in selectedOus.
     */
    public void fetchOuUsers(Context context, final RequestCallback<String> callback) {
        // 逐个递归查询所有已选部门下的人员，查询过的部门从列表中移除
        String ouguid = "";
        if (selectedOus.isEmpty()) {
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }
        ouguid = selectedOus.get(0).get("ouguid");
        selectedOus.remove(0);
        final Map<String, String> params = new HashMap<>();
        params.put("method", "getAllUserListWithOUGuid");
        params.put("ouguid", ouguid);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                handleUserListResponse((JsonObject) response);
            }

            public void handleUserListResponse(JsonObject data) {
                if (data.has("userlist") && data.get("userlist") instanceof JsonArray) {
                    JsonArray userlist = data.getAsJsonArray("userlist");
                    List<Map<String, String>> toAdd = new ArrayList<>();
                    for (int i = 0; i < userlist.size(); i++) {
                        JsonObject userObject = userlist.get(i).getAsJsonObject();

                        // secondoulist is removed so that it is not copied into the stored user
                        // map.
                        if (userObject.has("secondoulist")) {
                            userObject.remove("secondoulist");
                        }
                        String username = userObject.has("displayname") ? userObject.get("displayname").getAsString() : "";
                        userObject.addProperty("username", username);

                        boolean exist = false;
                        for (Map<String, String> item : selectedUsers) {
                            // People who are already selected are matched by userguid and only get
                            // a username if theirs is missing. New people are collected in toAdd
                            // and appended after the loop.
                            if (TextUtils.equals(item.get("userguid"), userObject.get("userguid").getAsString())) {
                                exist = true;
                                // 补全用户姓名
                                if (!item.containsKey("username") || TextUtils.isEmpty(item.get("username"))) {
                                    item.put("username", userObject.get("username").getAsString());
                                }
                                break;
                            }
                        }

                        if (!exist) {
                            Map<String, String> user = gson.fromJson(userObject, new TypeToken<Map<String, String>>() {}.getType());
                            if (user != null) {
                                toAdd.add(user);
                            }
                        }
                    }
                    selectedUsers.addAll(toAdd);
                }
                // The next request is started only from inside this response, so the requests
                // never overlap.
                if (selectedOus.isEmpty()) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    fetchOuUsers(context, callback);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, failData);
                }
            }
        });
    }

    /**
     * Sends one request for every selected person who lacks a username, with their userguids
     * joined by semicolons, for example "u1;u3;". The request is sent even when nobody lacks a
     * name, and then the userguid parameter is empty.
     */
    public void fetchUserInfo(Context context, final RequestCallback<String> callback) {
        // 查询缺少用户名的已选人员的用户信息。
        String userguids = "";
        final List<Map<String, String>> editList = new ArrayList<>();
        for (Map<String, String> item : selectedUsers) {
            if (!item.containsKey("userguid")) {
                continue;
            }
            // editList holds the same map objects as selectedUsers, so filling them in below
            // updates the selection in place.
            if (!item.containsKey("username") || TextUtils.isEmpty(item.get("username"))) {
                userguids += item.get("userguid") + ";";
                //for data compare
                editList.add(item);
            }
        }

        final Map<String, String> params = new HashMap<>();
        params.put("method", "getUserInfoList");
        params.put("userguid", userguids);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                handleUserInfoResponse((JsonObject) response);
            }

            public void handleUserInfoResponse(JsonObject data) {
                //识别userguid ，需要补全相应的用户信息数据
                if (data.has("infolist") && data.get("infolist") instanceof JsonArray) {
                    JsonArray infolist = data.get("infolist").getAsJsonArray();
                    for (int i = 0; i < infolist.size(); i++) {
                        JsonObject info = infolist.get(i).getAsJsonObject();
                        String infouserguid = null;
                        if (info.has("userguid")) {
                            infouserguid = info.get("userguid").getAsString();
                        }
                        Map<String, String> infoUser = gson.fromJson(info, new TypeToken<Map<String, String>>() {}.getType());
                        // Each returned record overwrites the matching fields of the waiting user
                        // map, and username is then set from displayname when one is present.
                        if (infoUser != null && !TextUtils.isEmpty(infouserguid) && editList != null) {
                            for (Map<String, String> mapItem : editList) {
                                if (mapItem.containsKey("userguid") && TextUtils.equals(mapItem.get("userguid"), infouserguid)) {
                                    mapItem.putAll(infoUser);
                                    //补全username
                                    if (infoUser.containsKey("displayname")) {
                                        mapItem.put("username", infoUser.get("displayname"));
                                    }
                                }
                            }
                        }
                    }
                }
                // The caller gets onResponse(null) once the response is handled, whether or not
                // infolist was present.
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, failData);
                }
            }
        });
    }

    public void finishWithResult(Activity activity) {
        // 返回已选人员并关闭界面
        String listStr = gson.toJson(selectedUsers);
        ActivityResultUtil.setResultData(activity, listStr);
        activity.finish();
    }

}
