/*
 * Backs a contact browser with two lists that callers hold by reference. parentOUList is the
 * breadcrumb path of organisation units opened so far. ouAndUserList is the rows on screen: either
 * recent contacts from local storage or one unit's sub-units and users from the server. Each
 * request replaces a list's contents in place and then signals the callback with null.
 * requestOUAndUserList also moves the breadcrumb via updateParentOU, and deleteRecentContact
 * removes a row by position once local storage confirms.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IContact;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录数据实现类
 */

public class ContactModel implements IContact.IModel {
    private Context context;

    private List<Map<String, String>> parentOUList;
    private List<Map<String, String>> ouAndUserList;
    private Gson gson;

    public ContactModel(Context context) {
        this.context = context;
        parentOUList = new ArrayList<>();
        ouAndUserList = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public List<Map<String, String>> getParentOUList() {
        return parentOUList;
    }

    @Override
    public List<Map<String, String>> getOUAndUserList() {
        return ouAndUserList;
    }

    @Override
    public void deleteRecentContact(final int positon, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecentContacts");
        // The guid is read now but the row is removed by index in the reply, so ouAndUserList must
        // not change while the call is in flight, or a different row would be removed.
        params.put("userguid", ouAndUserList.get(positon).get("userguid"));

        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                ouAndUserList.remove(positon);

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });

    }

    @Override
    public void requestParentOUList(String ouGuid, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getParentOUList");
        params.put("ouguid", ouGuid);

        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // The server's list becomes the whole breadcrumb; earlier entries are discarded.
                List<Map<String, String>> parentOUList = gson.fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());

                ContactModel.this.parentOUList.clear();
                ContactModel.this.parentOUList.addAll(parentOUList);

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    @Override
    public void requestRecentContact(final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");

        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Recent contacts come from local storage and replace whatever rows were shown.
                List<Map<String, String>> ouAndUserList = gson.fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());

                ContactModel.this.ouAndUserList.clear();
                ContactModel.this.ouAndUserList.addAll(ouAndUserList);

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    @Override
    public void requestOUAndUserList(final Map<String, String> ouMap, final ResponseCallback2<JsonObject> callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getOUAndUserList");
        // With no ouMap, an empty ouguid is sent and the breadcrumb is left as it was.
        params.put("ouguid", ouMap != null ? ouMap.get("ouguid") : "");

        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                List<Map<String, String>> ouList = gson.fromJson(object.getAsJsonArray("oulist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                List<Map<String, String>> userList = gson.fromJson(object.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                ContactModel.this.ouAndUserList.clear();
                // Units are listed before users; together they replace the previous rows.
                ContactModel.this.ouAndUserList.addAll(ouList);
                ContactModel.this.ouAndUserList.addAll(userList);
                // Runs after the rows are filled, so the breadcrumb and rows change together
                // before the callback.
                updateParentOU(ouMap);

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    /**
     * Moves the breadcrumb to currentOU: going back to a unit already in the path trims everything
     * after it, and opening a new unit appends it.
     */
    private void updateParentOU(Map<String, String> currentOU) {
        if (parentOUList == null) {
            return;
        }

        // indexOf uses Map.equals, so any map with the same keys and values matches, not only the
        // same object.
        int index = parentOUList.indexOf(currentOU);
        // Example: path [A, B, C] and currentOU B gives index 1, then subList(0, 2), so the path
        // becomes [A, B]. A one-entry path is left alone, since nothing can follow its only item.
        if (index > -1) {
            // 如果当前OU在原OU列表中，删除后续OU
            if (parentOUList.size() > 1) {
                // subList is a view backed by parentOUList, so it is copied first; otherwise
                // clearing the list would empty the view too.
                List<Map<String, String>> list = new ArrayList<>(parentOUList.subList(0, index + 1));
                parentOUList.clear();
                parentOUList.addAll(list);
            }
        } else {
            // 如果当前OU不在原OU列表中，添加到OU后面
            if (currentOU != null) {
                // Example: path [A, B] and a new unit D gives [A, B, D]; a null map is never
                // added.
                parentOUList.add(currentOU);
            }
        }
    }
}
