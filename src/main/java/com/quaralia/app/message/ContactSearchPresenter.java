/*
 * Holds the data for a contact search screen. The intent's "TAG" extra decides whether the full
 * sorted module list is loaded, and searchContactList sends a keyword query through the plugin
 * manager. Each successful reply replaces the contents of one shared results list, and callers
 * read it with getUserList after the callback fires, since the callback itself receives null. Each
 * search asks for the first page only, sized by getPageSize.
 */
package com.quaralia.app.message;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.SearchContract;
import com.quaralia.app.db.ModuleRegistry;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchPresenter implements SearchContract.SearchModel {

    /**
     * Stays empty unless the intent carries no "TAG" extra.
     */
    private List<ModuleBean> modules;
    /**
     * -1 means no tag was passed; the constructor always overwrites this default with the extra,
     * or with -1 when the extra is absent.
     */
    private int tag = -1;
    /**
     * The same list instance lives as long as the presenter, and searches clear and refill it, so
     * a reference obtained from getUserList shows the latest results.
     */
    private List<Map<String, String>> results = new ArrayList<>();
    private Gson gson = new Gson();

    public ContactSearchPresenter(Intent intent) {
        modules = new ArrayList<>();
        tag = intent.getIntExtra("TAG", -1);
        if (tag == -1) {
            modules.addAll(ModuleRegistry.getAllModules());
            // Collections.sort uses ModuleBean's natural ordering.
            Collections.sort(modules);
        }
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public List<ModuleBean> getModuleList() {
        return modules;
    }

    @Override
    public List<Map<String, String>> getUserList() {
        return results;
    }

    @Override
    public void searchContactList(Context context, String keyword, ResponseCallback2 callback) {
        requestSearch(context, keyword, callback);
    }

    private void requestSearch(Context context, String keyword, final ResponseCallback2 callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        // Always page 1, so at most getPageSize() matches (50) come back for a keyword.
        params.put("currentpageindex", 1 + "");
        params.put("pagesize", getPageSize() + "");
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                JsonObject result = (JsonObject) response;
                handleResult(result);
            }

            public void handleResult(JsonObject result) {
                List<Map<String, String>> moduleMaps = gson.fromJson(result.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                // Gson returns null when "infolist" is absent, and an empty list is used instead,
                // so results ends up cleared rather than keeping old entries.
                moduleMaps = moduleMaps == null ? new ArrayList<Map<String, String>>() : moduleMaps;
                results.clear();
                results.addAll(moduleMaps);
                if (callback != null) {
                    // Results are read through getUserList. The callback only signals that the
                    // search is done.
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable String message, @Nullable JsonObject result) {
                if (callback != null) {
                    // Failures are passed on unchanged, and results keeps the previous search's
                    // entries.
                    callback.onFailure(statusCode, message, result);
                }
            }
        });
    }

    /**
     * 搜索分页大小
     */
    public int getPageSize() {
        // Sent as the "pagesize" parameter of every search.
        return 50;
    }

}
