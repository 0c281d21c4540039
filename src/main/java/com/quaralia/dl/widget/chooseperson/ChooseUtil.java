/*
 * Holds the state of a person picker in a single shared instance: single-select mode, the chosen
 * users and departments, and user IDs that may not be changed. initData seeds this state from the
 * launching Intent, and the add, delete and query methods change or read it while the user picks
 * people. getAllSelectedUser then expands each chosen department into its users through the
 * contact plugin, one department per request. checkSelectedUser fills in missing names, and
 * returnChoose sends the user list back as JSON and closes the activity. Every entry in the user
 * list is expected to carry a non-null "userguid", because several lookups call equals on it.
 */
package com.quaralia.dl.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.app.ActivityResultUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseUtil {

    // 是否为单选
    public boolean singleSelect;
    // 已经选择的部门
    public List<Map<String, String>> selectedOuList = new ArrayList<>();
    // 已经选择的人员
    public List<Map<String, String>> selectedUserList = new ArrayList<>();
    // 不可选中用户guid集合
    public List<String> unableSelectGuid = new ArrayList<>();
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile ChooseUtil singleton = null;

    private ChooseUtil() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static ChooseUtil getInstance() {
        if (singleton == null) {
            synchronized (ChooseUtil.class) {
                if (singleton == null) {
                    singleton = new ChooseUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * intent传来的数据全部写入到该选人工具类中
     *
     * @param intent
     */
    public void initData(Intent intent) {
        // Single-select is on only when the extra is exactly "1"; a missing extra or any other
        // value turns it off.
        singleSelect = TextUtils.equals("1", intent.getStringExtra(KEY_INTENT_IS_SINGLE));
        // The userguids extra takes precedence over selectedUsers. A plain array such as ["a","b"]
        // becomes [{"userguid":"a"},{"userguid":"b"}] and then goes through the same JSON path as
        // selectedUsers.
        if (intent.hasExtra(KEY_INTENT_USERGUIDS)) {
            String guids = intent.getStringExtra(KEY_INTENT_USERGUIDS);
            List<Map<String, String>> guidList = new ArrayList<>();
            List<String> userGuidList = new Gson().fromJson(guids, new TypeToken<ArrayList<String>>() {
            }.getType());
            // When the JSON parses to null, the method returns here, so the unable-to-select extra
            // is not read either.
            if (userGuidList == null) {
                return;
            }
            for (String userGuid : userGuidList) {
                Map guidMap = new HashMap<String, String>();
                guidMap.put("userguid", userGuid);
                guidList.add(guidMap);
            }
            String jsonString = new Gson().toJson(guidList);
            setSelectedUsers(jsonString);
        } else {
            setSelectedUsers(intent.getStringExtra(KEY_INTENT_SELECTED));
        }
        setUnableUsers(intent.getStringExtra(KEY_INTENT_UNABLE_SELECTED));
    }

    /**
     * Replaces the whole selection with the parsed user list and clears any departments. Empty
     * input is ignored. A parse error is thrown before the lists are cleared, so the earlier
     * selection stays in place.
     */
    public void setSelectedUsers(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                List<Map<String, String>> temp = gson.fromJson(data, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                selectedUserList.clear();
                selectedOuList.clear();
                selectedUserList.addAll(temp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts either a plain string array or a list of objects. A value with no colon is read as
     * ["id1","id2"]. Otherwise each object adds its "userguid", or its "sequenceid" when it has no
     * userguid, and objects with neither are skipped.
     */
    public void setUnableUsers(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Cleared before parsing, so a non-empty value that fails to parse leaves no blocked IDs
        // at all.
        unableSelectGuid.clear();
        List<String> unableSelect = null;
        try {
            if (!data.contains(":")) {
                unableSelect = (List<String>) gson.fromJson(data, new TypeToken<ArrayList<String>>() {
                }.getType());
            } else {
                List<Map<String, String>> temp = gson.fromJson(data, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (temp != null) {
                    unableSelect = new ArrayList<>();
                    try {
                        for (Map<String, String> map : temp) {
                            if (map.containsKey("userguid")) {
                                unableSelect.add(map.get("userguid"));
                            } else if (map.containsKey("sequenceid")) {
                                unableSelect.add(map.get("sequenceid"));
                            }
                        }
                    } catch (Exception e) {
                        // 保留已取到的guid
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the outer parse discards everything. The inner catch above keeps any
            // IDs already collected.
            unableSelect = null;
        }
        if (unableSelect != null) {
            unableSelectGuid.addAll(unableSelect);
        }
    }

    // 获取已选择的总人数
    public int getAllSelectedCount() {
        // Each user counts as one, and each department adds its "usercount" when that value is
        // present. For example, 2 users plus a department with usercount "5" gives 7. A usercount
        // that is not numeric makes Integer.valueOf throw.
        int allCount = selectedUserList.size();
        for (Map<String, String> ouInfo : selectedOuList) {
            if (ouInfo.get("usercount") != null && !ouInfo.get("usercount").isEmpty()) {
                allCount += Integer.valueOf(ouInfo.get("usercount"));
            }
        }
        return allCount;
    }

    public boolean isSelectEmpty() {
        return selectedUserList.isEmpty() && selectedOuList.isEmpty();
    }

    /**
     * Also drops the blocked IDs, unlike clearUserList, which leaves departments and blocked IDs
     * alone.
     */
    public void clearSelected() {
        selectedUserList.clear();
        selectedOuList.clear();
        unableSelectGuid.clear();
    }

    /**
     * Matches on "userguid" only and removes the first match. The break right after remove
     * matters, because going on with the for-each loop after a removal would throw
     * ConcurrentModificationException.
     */
    public void deleteUser(Map<String, String> select) {
        for (Map<String, String> stringStringMap : selectedUserList) {
            if (TextUtils.equals(stringStringMap.get("userguid"), select.get("userguid"))) {
                selectedUserList.remove(stringStringMap);
                break;
            }
        }
    }

    public void clearUserList() {
        selectedUserList.clear();
    }

    // 添加已经选择的部
    public void addOu(Map<String, String> ousData) {
        boolean contains = false;
        for (Map<String, String> ouSelect : selectedOuList) {
            if (ouSelect.get("ouguid").equals(ousData.get("ouguid"))) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            selectedOuList.add(ousData);
        }
    }

    // 添加已经选择的人员---单个添加
    public void addUser(Map<String, String> userData) {
        boolean contains = false;
        for (Map<String, String> userSelect : selectedUserList) {
            if (userSelect.get("userguid").equals(userData.get("userguid"))) {
                contains = true;
                if (!userSelect.containsKey("username") || TextUtils.isEmpty(userSelect.get("username"))) {
                    userSelect.put("username",
                            userData.containsKey("displayname") ? userData.get("displayname") : "");
                }
                break;
            }
        }
        if (!contains) {
            if (singleSelect) {
                clearUserList();
            }
            userData.put("username", userData.containsKey("displayname") ? userData.get("displayname") : "");
            if (!userData.containsKey("userguid") && userData.containsKey("objectguid")) {
                userData.put("userguid", userData.get("objectguid"));
            }
            selectedUserList.add(userData);
        }
    }

    // 添加已选择的部门或人员
    public void addOusAndUsers(List<Map<String, String>> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).containsKey("userguid")) {
                addUser(data.get(i));
            } else {
                addOu(data.get(i));
            }
        }
    }

    // 多个添加已选择的人员
    public void addUsers(List<Map<String, String>> data) {
        for (int i = 0; i < data.size(); i++) {
            addUser(data.get(i));
        }
    }

    // 删除已选择的部门或者人
    public void deleteOusAndUsers(List<Map<String, String>> deleteList) {
        for (int i = 0; i < deleteList.size(); i++) {
            if (deleteList.get(i).containsKey("userguid")) {
                deleteUser(deleteList.get(i));
            } else {
                deleteOu(deleteList.get(i));
            }
        }
    }

    // 多个删除已经选择的人员
    public void deleteUsers(List<Map<String, String>> deleteList) {
        for (int i = 0; i < deleteList.size(); i++) {
            deleteUser(deleteList.get(i));
        }
    }

    // 删除已经选择的部
    public void deleteOu(Map<String, String> ouData) {
        for (Map<String, String> ouSelect : selectedOuList) {
            if (ouSelect.get("ouguid").equals(ouData.get("ouguid"))) {
                selectedOuList.remove(ouSelect);
                break;
            }
        }
    }

    // 用户是否选中
    public boolean userIsSelected(String userGuid) {
        for (Map<String, String> userSelect : selectedUserList) {
            if (userSelect.get("userguid").equals(userGuid)) {
                return true;
            }
        }
        return false;
    }

    // 部门是否选中
    public boolean ouIsSelected(String ouGuid) {
        for (Map<String, String> ouSelect : selectedOuList) {
            if (ouSelect.get("ouguid").equals(ouGuid)) {
                return true;
            }
        }
        return false;
    }

    // 用户是否是不可选用户
    public boolean userIsUnableSelect(String userGuid) {
        // Checks only the GUID. The overload below also matches a sequence ID, because
        // setUnableUsers may have stored either one.
        return unableSelectGuid.contains(userGuid);
    }

    // 用户是否是不可选用户
    public boolean userIsUnableSelect(String userGuid, String sequenceId) {
        return unableSelectGuid.contains(userGuid) || unableSelectGuid.contains(sequenceId);
    }

    // 获取上传的user集合的方法.
    public void getAllSelectedUser(Context context, final ResponseCallback2<String> callBack) {
        if (!selectedOuList.isEmpty()) {
            String guid = selectedOuList.get(0).get("ouguid");
            selectedOuList.remove(0);
            Map<String, String> parameter = new HashMap<>();
            parameter.put("method", "getAllUserListWithOUGuid");
            parameter.put("ouguid", guid);
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", parameter, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    if (jsonObject.has("userlist") && jsonObject.get("userlist") instanceof JsonArray) {
                        JsonArray user_arr = jsonObject.getAsJsonArray("userlist");
                        List<Map<String, String>> data = new ArrayList<>();
                        for (int i = 0; i < user_arr.size(); i++) {
                            JsonObject user_object = user_arr.get(i).getAsJsonObject();
                            if (user_object.has("secondoulist")) {
                                // Removed before the object is turned into a Map<String, String>,
                                // since a nested list value would not fit a string value.
                                user_object.remove("secondoulist");
                            }
                            user_object.addProperty("username", user_object.has("displayname") ?
                                    user_object.get("displayname").getAsString() : "");
                            boolean contains = false;
                            // Users already selected are not added a second time; only their
                            // missing name is filled in from this response.
                            for (Map<String, String> userSelect : selectedUserList) {
                                if (TextUtils.equals(userSelect.get("userguid"), user_object.get("userguid").getAsString())) {
                                    contains = true;
                                    if (!userSelect.containsKey("username") || TextUtils.isEmpty(userSelect.get("username"))) {
                                        userSelect.put("username", user_object.get("username").getAsString());
                                    }
                                    break;
                                }
                            }
                            if (!contains) {
                                Map<String, String> temp = gson.fromJson(user_object, new TypeToken<Map<String, String>>() {
                                }.getType());
                                if (temp != null) {
                                    data.add(temp);
                                }
                            }
                        }
                        selectedUserList.addAll(data);
                    }
                    if (selectedOuList.isEmpty()) {
                        if (callBack != null) {
                            callBack.onResponse(null);
                        }
                    } else {
                        getAllSelectedUser(context, callBack);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    if (callBack != null) {
                        callBack.onFailure(errorCode, errorMsg, errorData);
                    }
                }
            });
        } else {
            if (callBack != null) {
                callBack.onResponse(null);
            }
        }
    }

    /**
     * Sends the GUIDs of selected users that have no name, joined with semicolons (for example
     * "a;b;"). It merges the returned details into those same map objects and copies "displayname"
     * into "username". The request is made even when no user needs checking.
     */
    public void checkSelectedUser(Context context, final ResponseCallback2<String> callBack) {
        String guids = "";
        final List<Map<String, String>> checkList = new ArrayList<>();
        for (Map map : selectedUserList) {
            if (map.containsKey("userguid") && (!map.containsKey("username") || TextUtils.isEmpty((String) map.get("username")))) {
                guids += map.get("userguid") + ";";
                checkList.add(map);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "getUserInfoList");
        params.put("userguid", guids);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject.has("infolist") && jsonObject.get("infolist") instanceof JsonArray) {
                    JsonArray info_arr = jsonObject.get("infolist").getAsJsonArray();
                    for (int i = 0; i < info_arr.size(); i++) {
                        JsonObject info_obj = info_arr.get(i).getAsJsonObject();
                        String key = null;
                        if (info_obj.has("userguid")) {
                            key = info_obj.get("userguid").getAsString();
                        }

                        // Every field of the returned object goes into the matching selected
                        // user's map, so server values overwrite local ones with the same key.
                        Map<String, String> selectMap = gson.fromJson(info_obj, new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (selectMap != null && !TextUtils.isEmpty(key) && checkList != null) {
                            for (Map<String, String> map : checkList) {
                                if (map.containsKey("userguid") && TextUtils.equals(map.get("userguid"), key)) {
                                    map.putAll(selectMap);
                                    if (selectMap.containsKey("displayname")) {
                                        map.put("username", selectMap.get("displayname"));
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached after any successful response, including one without an "infolist"
                // array.
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    public void returnChoose(Activity activity) {
        // Only selectedUserList is serialised. Departments appear in the result only after
        // getAllSelectedUser has turned them into users.
        String retData = gson.toJson(selectedUserList);
        ActivityResultUtil.setResult(activity, retData);
        activity.finish();
    }

    /**
     * Declared after the methods but set up when the instance is created, so it is ready before
     * any method uses it.
     */
    private Gson gson = new Gson();

    /******************constant*************/
    public static final String KEY_INTENT_IS_SINGLE = "singleSelect";
    /**
     * Intent extra keys read by initData.
     */
    public static final String KEY_INTENT_SELECTED = "selectedUsers";
    public static final String KEY_INTENT_UNABLE_SELECTED = "unableSelectUsers";
    public static final String KEY_INTENT_USERGUIDS = "userguids";

}
