/*
 * Backs a search screen in one of two modes, chosen by the "TAG" intent extra. The default mode
 * loads the searchable modules from the local database once and sorts them by ModuleBean's natural
 * order. Contact search sends the keyword to the contact plugin's server operation and replaces
 * userList with the first page of results. Results reach the caller through getUserList, because
 * the success callback receives null.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.db.ModuleDbUtil;
import com.quaralia.zb.impl.ISearch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchModel implements ISearch.IModel {

    // tag
    public static final String TAG = "TAG";
    public static final int TAG_SEARCH_DEFAULT = -1;
    public static final int TAG_SEARCH_CONTACT = 0;

    private int tag;
    // 模块数据
    private List<ModuleBean> moduleList = new ArrayList<>();
    // 联系人数据
    private List<Map<String, String>> userList = new ArrayList<>();
    private Gson gson = new Gson();

    public SearchModel(Intent intent) {
        tag = intent.getIntExtra(TAG, TAG_SEARCH_DEFAULT);
        // In contact mode moduleList stays empty.
        if (tag == TAG_SEARCH_DEFAULT) {
            moduleList.addAll(ModuleDbUtil.getCanSearchModules());
            // 对模块进行排序
            Collections.sort(moduleList);
        }
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public List<ModuleBean> getModuleList() {
        return moduleList;
    }

    @Override
    public List<Map<String, String>> getUserList() {
        return userList;
    }

    @Override
    public void searchContactList(Context context, String keyWords, ResponseCallback2 callBack) {
        requestCall(context, keyWords, callBack);
    }

    private void requestCall(Context context, String keyWords, final ResponseCallback2 callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "searchContactsWithKeyword");
        map.put("keyword", keyWords);
        // Only the first page is requested, and getMaxUser caps it at 50 results.
        map.put("currentpageindex", "1");
        map.put("pagesize", "" + getMaxUser());
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject entity) {
                List<Map<String, String>> list = gson.fromJson(entity.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                // A response without "infolist" yields null, which clears the results instead of
                // failing.
                if (list == null) {
                    list = new ArrayList<>();
                }
                userList.clear();
                userList.addAll(list);
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject entity) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, entity);
                }
            }
        });
    }

    @Override
    public int getMaxUser() {
        int pagesize = 50;
        return pagesize;
    }

}
