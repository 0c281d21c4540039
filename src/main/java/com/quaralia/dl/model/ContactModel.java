/*
 * Backs a contact browser that walks an organisation tree, keeping a breadcrumb path of
 * departments and a current page of departments and users, both fed by the contact plugin routes.
 * parentOUList is the path and ouAndUserList is the page; both are created once and refilled in
 * place, so lists taken from the getters stay current. requestOUAndUserList loads a department's
 * children and then moves the path to that department, and requestParentOUList replaces the path
 * with the server's. requestRecentContact and deleteRecentContact reuse ouAndUserList for the
 * locally stored recent contacts. Each request reports success with null, and the caller reads the
 * lists afterwards.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IContact;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactModel implements IContact.IModel
{
    private Context context;
    private Gson gson;

    private List<Map<String, String>> parentOUList;
    /**
     * Shared by the department page and the recent contacts view, so whichever request finished
     * last decides its contents.
     */
    private List<Map<String, String>> ouAndUserList;

    public ContactModel(Context context)
    {
        this.context = context;
        parentOUList = new ArrayList<>();
        ouAndUserList = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public List<Map<String, String>> getParentOUList()
    {
        return parentOUList;
    }

    @Override
    public List<Map<String, String>> getOUAndUserList()
    {
        return ouAndUserList;
    }

    @Override
    public void deleteRecentContact(final int positon, final ResponseCallback2 callBack)
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecentContacts");
        // positon must be a valid index into the current list; that entry's userguid is read
        // before the request is sent.
        params.put("userguid", ouAndUserList.get(positon).get("userguid"));
        PluginManager.getInstance().invokeRoute(context, "contact.provider.localOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        // The entry is removed by the same index only after the local store
                        // confirms, so the list must not change in between or another entry is
                        // removed.
                        ouAndUserList.remove(positon);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
                    }
                });
    }

    @Override
    public void requestParentOUList(String ouguid, final ResponseCallback2 callBack)
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getParentOUList");
        params.put("ouguid", ouguid);
        PluginManager.getInstance().invokeRoute(context, "contact.provider.serverOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        List<Map<String, String>> newList = gson.fromJson(result.getAsJsonArray("infolist"),
                                new TypeToken<List<Map<String, String>>>()
                                {
                                }.getType());
                        parentOUList.clear();
                        // Expects the reply to carry an infolist array; the whole path is replaced
                        // by the server's version.
                        parentOUList.addAll(newList);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
                    }
                });
    }

    @Override
    public void requestRecentContact(final ResponseCallback2 callBack)
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");
        PluginManager.getInstance().invokeRoute(context, "contact.provider.localOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        List<Map<String, String>> newList = gson.fromJson(result.getAsJsonArray("infolist"),
                                new TypeToken<List<Map<String, String>>>()
                                {
                                }.getType());
                        // Recent contacts replace whatever page was shown, departments included.
                        ouAndUserList.clear();
                        ouAndUserList.addAll(newList);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
                    }
                });
    }

    @Override
    public void requestOUAndUserList(final Map<String, String> ouMap, final ResponseCallback2<JsonObject> callBack)
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getOUAndUserList");
        // A null ouMap asks for the top level with an empty ouguid and leaves the path unchanged
        // afterwards.
        params.put("ouguid", ouMap != null ? ouMap.get("ouguid") : "");
        PluginManager.getInstance().invokeRoute(context, "contact.provider.serverOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        List<Map<String, String>> ouList = gson.fromJson(result.getAsJsonArray("oulist"),
                                new TypeToken<List<Map<String, String>>>()
                                {
                                }.getType());
                        List<Map<String, String>> userList = gson.fromJson(result.getAsJsonArray("userlist"),
                                new TypeToken<List<Map<String, String>>>()
                                {
                                }.getType());
                        // Departments come first and users after them, so positions below the
                        // department count are departments.
                        ouAndUserList.clear();
                        ouAndUserList.addAll(ouList);
                        ouAndUserList.addAll(userList);

                        // The path moves only after a successful load, so a failed request leaves
                        // the breadcrumb as it was.
                        updateParentOU(ouMap);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
                    }
                });
    }

    // 已在路径中的部门截断其后的层级，否则追加到路径末尾
    private void updateParentOU(Map<String, String> ouMap)
    {
        if (parentOUList == null)
        {
            return;
        }
        // indexOf compares maps by content, so a map with the same keys and values as a path entry
        // matches even when it is another object.
        int index = parentOUList.indexOf(ouMap);
        if (index > -1)
        {
            // Example: path [A, B, C] with ouMap B gives index 1 and the path becomes [A, B]; a
            // path of one entry is left unchanged.
            if (parentOUList.size() > 1)
            {
                List<Map<String, String>> newParentOUList = new ArrayList<>(parentOUList.subList(0, index + 1));
                parentOUList.clear();
                parentOUList.addAll(newParentOUList);
            }
        }
        else
        {
            if (ouMap != null)
            {
                // A department not yet on the path is appended: [A, B] plus D gives [A, B, D].
                parentOUList.add(ouMap);
            }
        }
    }
}
