/*
 * Holds the person picker's selection for the whole process in one lazily created instance. It
 * keeps chosen users and chosen org units as string maps keyed by userguid or ouguid, plus a list
 * of guids marked unselectable. initData seeds this state from the launching Intent's JSON extras,
 * and screens then add or remove entries through the add and delete methods. Before returning, a
 * caller can expand each chosen unit into its users with getAllSelectedUser and fill in missing
 * names with checkSelectedUser, both through the contact provider. returnChoose then sends the
 * user list back as JSON. The state lasts between picker sessions until clearSelected or another
 * seeding call replaces it.
 */
package com.quaralia.zb.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.ActivityResultUtil;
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

    /**
     * Intent extra keys read by initData.
     */
    public static final String KEY_INTENT_USERGUIDS = "userguids";
    public static final String KEY_INTENT_SELECTED = "selectedUsers";
    public static final String KEY_INTENT_IS_SINGLE = "singleSelect";
    public static final String KEY_INTENT_UNABLE_SELECTED = "unableSelectUsers";

    /**
     * Units chosen as a whole; each map needs an ouguid and may carry a usercount.
     * getAllSelectedUser empties this list as it expands each unit.
     */
    public List<Map<String, String>> selectedOuList = new ArrayList<>();
    public List<Map<String, String>> selectedUserList = new ArrayList<>();
    /**
     * May mix userguids and sequenceids, since setUnableUsers accepts either key.
     */
    public List<String> unableSelectGuid = new ArrayList<>();
    /**
     * Set only in initData; when true, addUser replaces the current users instead of adding to
     * them.
     */
    public boolean singleSelect;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ChooseUtil singleton;
    private Gson gson;

    private ChooseUtil() {
        gson = new Gson();
    }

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

    public void initData(Intent intent) {
        // Any value other than the string "1", including a missing extra, means multi-select.
        singleSelect = TextUtils.equals("1", intent.getStringExtra(KEY_INTENT_IS_SINGLE));
        // The userguids extra, a JSON array of guid strings, wins over selectedUsers. For example
        // ["a","b"] becomes [{"userguid":"a"},{"userguid":"b"}] and is re-serialized, so both
        // paths go through setSelectedUsers.
        if (intent.hasExtra(KEY_INTENT_USERGUIDS)) {
            String value = intent.getStringExtra(KEY_INTENT_USERGUIDS);
            List<Map<String, String>> list = new ArrayList<>();
            Gson gson = new Gson();
            List<String> stringList = gson.fromJson(value, new TypeToken<ArrayList<String>>() {
            }.getType());
            // A missing value parses to null and returns here, which also skips setUnableUsers.
            if (stringList == null)
                return;
            for (String userguid : stringList) {
                Map<String, String> map = new HashMap<>();
                map.put("userguid", userguid);
                list.add(map);
            }
            setSelectedUsers(new Gson().toJson(list));

        } else {
            setSelectedUsers(intent.getStringExtra(KEY_INTENT_SELECTED));
        }
        setUnableUsers(intent.getStringExtra(KEY_INTENT_UNABLE_SELECTED));
    }


    /**
     * A null or empty string keeps the current selection. Otherwise the parsed list replaces the
     * users and drops every chosen unit. Malformed JSON throws before the clears and is swallowed,
     * leaving both lists unchanged.
     */
    public void setSelectedUsers(String selected) {
        if (TextUtils.isEmpty(selected))
            return;
        try {
            List<Map<String, String>> list = gson.fromJson(selected, new TypeToken<List<Map<String, String>>>() {
            }.getType());
            selectedUserList.clear();
            selectedOuList.clear();
            selectedUserList.addAll(list);
        } catch (Exception e) {

        }
    }


    /**
     * A string containing ':' is read as an array of objects, and each object gives its userguid
     * or, if it lacks one, its sequenceid; otherwise it is read as an array of strings. Both
     * [{"userguid":"u1"},{"sequenceid":"s2"}] and ["u1","s2"] yield [u1, s2].
     */
    public void setUnableUsers(String unable) {
        if (TextUtils.isEmpty(unable))
            return;
        // The old list is cleared before parsing, so input that fails to parse leaves it empty.
        unableSelectGuid.clear();
        List<String> list = null;
        try {
            if (unable.contains(":")) {
                List<Map<String, String>> maps = gson.fromJson(unable, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (maps != null) {
                    list = new ArrayList<>();
                    for (Map<String, String> m : maps) {
                        if (m.containsKey("userguid"))
                            list.add(m.get("userguid"));
                        else if (m.containsKey("sequenceid")) {
                            list.add(m.get("sequenceid"));
                        }
                    }
                }
            } else {
                list = gson.fromJson(unable, new TypeToken<ArrayList<String>>() {
                }.getType());
            }

        } catch (Exception e) {

        }

        if (null != list) {
            unableSelectGuid.addAll(list);
        }
    }

    /**
     * Adds each unit's usercount to the number of chosen users; a missing or empty usercount adds
     * nothing. For example 2 users plus units with "5" and "" gives 7. A non-numeric usercount
     * throws NumberFormatException.
     */
    public int getAllSelectedCount() {
        int count = selectedUserList.size();
        for (Map<String, String> m : selectedOuList) {
            if (m.get("usercount") == null || m.get("usercount").isEmpty()) {
                continue;
            }
            count += Integer.valueOf(m.get("usercount"));
        }
        return count;
    }

    /**
     * The unselectable guids do not count toward the selection.
     */
    public boolean isSelectEmpty() {
        return selectedUserList.isEmpty() && selectedOuList.isEmpty();
    }

    /**
     * singleSelect keeps its value.
     */
    public void clearSelected() {
        selectedUserList.clear();
        selectedOuList.clear();
        unableSelectGuid.clear();
    }

    /**
     * Matches on userguid and removes the first match only. The break right after remove stops the
     * for-each before it advances over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void deleteUser(Map<String, String> user) {
        for (Map<String, String> map : selectedUserList) {
            if (TextUtils.equals(map.get("userguid"), user.get("userguid"))) {
                selectedUserList.remove(map);
                break;
            }
        }
    }

    /**
     * Chosen units are kept.
     */
    public void clearUserList() {
        selectedUserList.clear();
    }

    /**
     * Duplicates are detected by ouguid; each stored unit must have an ouguid, because its value
     * is dereferenced.
     */
    public void addOu(Map<String, String> ou) {
        boolean isSelected = false;
        for (Map<String, String> m : selectedOuList) {
            if (m.get("ouguid").equals(ou.get("ouguid"))) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {//OU一次只能添加一次
            selectedOuList.add(ou);
        }
    }

    /**
     * If the userguid is already chosen, the stored map is kept and only gets a missing username
     * from the incoming displayname. Otherwise the incoming map object itself is stored;
     * single-select first empties the users, leaving units alone. For example {objectguid:"g1",
     * displayname:"N"} is stored as {objectguid:"g1", displayname:"N", username:"N",
     * userguid:"g1"}.
     */
    public void addUser(Map<String, String> user) {
        boolean isSelected = false;
        for (Map<String, String> m : selectedUserList) {
            if (m.get("userguid").equals(user.get("userguid"))) {
                if (!m.containsKey("username") || TextUtils.isEmpty(m.get("username"))) {
                    m.put("username", user.containsKey("displayname") ? user.get("displayname") : "");
                }
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            if (singleSelect) {
                clearUserList();
            }
            // This overwrites any username already on the incoming map, using "" when there is no
            // displayname.
            user.put("username", user.containsKey("displayname") ? user.get("displayname") : "");
            if (!user.containsKey("userguid") && user.containsKey("objectguid")) {
                user.put("userguid", user.get("objectguid"));
            }
            selectedUserList.add(user);
        }
    }

    /**
     * Each entry with a userguid is treated as a user and everything else as a unit, which then
     * needs an ouguid.
     */
    public void addOusAndUsers(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).containsKey("userguid")) {
                addUser(list.get(i));
            } else {
                addOu(list.get(i));
            }
        }
    }

    public void addUsers(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            addUser(list.get(i));
        }
    }

    public void deleteOusAndUsers(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).containsKey("userguid")) {
                deleteUser(list.get(i));
            } else {
                deleteOu(list.get(i));
            }
        }
    }

    public void deleteUsers(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            deleteUser(list.get(i));
        }
    }

    /**
     * The break after remove serves the same purpose as in deleteUser.
     */
    public void deleteOu(Map<String, String> ou) {
        for (Map<String, String> map : selectedOuList) {
            if (map.get("ouguid").equals(ou.get("ouguid"))) {
                selectedOuList.remove(map);
                break;
            }
        }
    }

    /**
     * Every stored user must have a userguid, because its value is dereferenced.
     */
    public boolean userIsSelected(String userguid) {
        for (Map<String, String> m : selectedUserList) {
            if (m.get("userguid").equals(userguid)) {
                return true;
            }
        }
        return false;
    }

    public boolean ouIsSelected(String ouguid) {
        for (Map<String, String> m : selectedOuList) {
            if (m.get("ouguid").equals(ouguid)) {
                return true;
            }
        }
        return false;
    }

    public boolean userIsUnableSelect(String userguid) {
        return unableSelectGuid.contains(userguid);
    }

    /**
     * Matches when either id is in the list, since it can hold userguids and sequenceids side by
     * side.
     */
    public boolean userIsUnableSelect(String userguid, String sequenceid) {
        return unableSelectGuid.contains(userguid) || unableSelectGuid.contains(sequenceid);
    }

    /**
     * Expands chosen units one request at a time, recursing from the response. The first unit is
     * removed before its request, so units [A, B] give a request for A, then one for B, then
     * onResponse(null). An empty unit list calls back at once. On failure the chain stops, the
     * unit being fetched is already gone, and the remaining units stay listed.
     */
    public void getAllSelectedUser(final Context context, final ResponseCallback2<String> callBack) {
        if (selectedOuList.isEmpty()) {
            if (callBack != null) {
                callBack.onResponse(null);
            }
            return;
        }
        String ouguid = selectedOuList.get(0).get("ouguid");
        selectedOuList.remove(0);

        Map<String, String> map = new HashMap<>();
        map.put("method", "getAllUserListWithOUGuid");
        map.put("ouguid", ouguid);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A response without a userlist array adds nobody, but the chain still moves on to
                // the next unit.
                if (data.has("userlist") && data.get("userlist") instanceof JsonArray) {
                    JsonArray jsonArray = data.getAsJsonArray("userlist");
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        // secondoulist is stripped so it is not carried into the stored user map.
                        if (jsonObject.has("secondoulist")) {
                            jsonObject.remove("secondoulist");
                        }

                        jsonObject.addProperty("username", jsonObject.has("displayname") ? jsonObject.get("displayname").getAsString() : "");

                        boolean userIsExist = false;
                        for (Map<String, String> m : selectedUserList) {
                            // Every fetched user must carry a userguid, because getAsString is
                            // called on it directly.
                            if (!TextUtils.equals(m.get("userguid"), jsonObject.get("userguid").getAsString())) {
                                continue;
                            }
                            if (!m.containsKey("username") || TextUtils.isEmpty(m.get("username"))) {
                                m.put("username", jsonObject.get("username").getAsString());
                            }
                            userIsExist = true;
                            break;
                        }
                        // Users already chosen are only given a missing name; new ones are
                        // collected and appended after the loop.
                        if (!userIsExist) {
                            Map<String, String> m = gson.fromJson(jsonObject, new TypeToken<Map<String, String>>() {
                            }.getType());
                            if (m != null) {
                                list.add(m);
                            }
                        }
                    }
                    selectedUserList.addAll(list);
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
    }


    /**
     * 检查选择的人 没有姓名的获取姓名;
     *
     * @param callBack
     */
    public void checkSelectedUser(Context context, ResponseCallback2<String> callBack) {
        // Collects the users with no username and builds one semicolon-ended guid string, such as
        // "u1;u3;", for a single getUserInfoList request.
        String userguids = "";
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> user : selectedUserList) {
            if (user.containsKey("userguid")) {
                if (!user.containsKey("username") || TextUtils.isEmpty(user.get("username"))) {
                    userguids += user.get("userguid") + ";";
                    // These are the same map objects held in selectedUserList, so merging into
                    // them at the response updates the selection directly.
                    list.add(user);
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("method", "getUserInfoList");
        map.put("userguid", userguids);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data.has("infolist") && data.get("infolist") instanceof JsonArray) {
                    JsonArray array = data.get("infolist").getAsJsonArray();

                    for (int i = 0; i < array.size(); i++) {
                        JsonObject object = array.get(i).getAsJsonObject();
                        String userguid = null;
                        if (object.has("userguid")) {
                            userguid = object.get("userguid").getAsString();
                        }
                        Map<String, String> map2 = gson.fromJson(object, new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (map2 == null || TextUtils.isEmpty(userguid) || list == null) {
                            continue;
                        }
                        for (Map<String, String> m : list) {
                            if (m.containsKey("userguid") && TextUtils.equals(m.get("userguid"), userguid)) {
                                // putAll overwrites matching keys with the server's values, then
                                // username is taken from displayname when one is present.
                                m.putAll(map2);
                                if (map2.containsKey("displayname")) {
                                    m.put("username", map2.get("displayname"));
                                }
                            }
                        }
                    }

                }
                // Success is reported whether or not an infolist array came back.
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


    /**
     * Only selectedUserList is serialized; units not yet expanded by getAllSelectedUser are left
     * out of the result.
     */
    public void returnChoose(Activity activity) {
        ActivityResultUtil.returnResult(activity, gson.toJson(selectedUserList));
        activity.finish();
    }

}
