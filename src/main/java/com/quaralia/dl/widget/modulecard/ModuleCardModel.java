/*
 * Keeps an in-memory list of module beans in step with a local database and a server module list,
 * then fetches tip counts for those modules. requestBussinessInfo fetches the server JSON array
 * and passes it to updateSql. updateSql runs checkServerModuleJson on updateTask. If rows were
 * written, the private getSql reloads dataList from the database and then calls getTips; otherwise
 * getTips runs on the current list. getTips sends one request for all tip types, writes each
 * returned count onto its module and into the database, and notifies listener. The last server
 * JSON is kept in lastModuleJsonValue and stored in LocalConfig under a per-login key, so an
 * unchanged response causes no rewrite.
 */
package com.quaralia.dl.widget.modulecard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.config.LocalConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.app.AppConfig;
import com.quaralia.core.util.callback.ResultCallback;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.dl.bean.ModuleBean;
import com.quaralia.dl.bean.ParamBean;
import com.quaralia.dl.db.ModuleDbUtil;
import com.quaralia.dl.restapi.EmpApiCall;
import com.quaralia.dl.restapi.FrameApiCall;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ModuleCardModel {


    /**
     * getDataList returns this same object, so it is cleared and refilled in place, never
     * reassigned; callers holding it see each reload.
     */
    private List<ModuleBean> dataList = new ArrayList<>();

    /**
     * Grid column count; ModuleCardNoSilde passes it on to the manage screen.
     */
    private int spanCount = 4;

    private int rowCount = 2;

    /**
     * tipsCall is kept between getTips calls and reused while the tip-type string stays the same.
     */
    public Call<ResponseBody> moduleCall, tipsCall;

    private AsyncTaskRunner favTask, updateTask;

    private String tipRestUrl = LocalConfig.getConfigValue("tip-rest-url");

    /**
     * Combines the app key prefix with the user's loginid, so each login id has its own stored
     * copy of the last module JSON.
     */
    private String lastModuleJsonKey = AppConfig.getInstance().getKeyPrefix() + AppConfig.getInstance().getUserInfo().optString("loginid");

    /**
     * Last server module JSON. isSameModuleJson loads it from LocalConfig on first use, and
     * checkServerModuleJson replaces it.
     */
    private String lastModuleJsonValue;

    /**
     * Receives a List of ModuleBean from getSql, null from getTips when no module has a tip type,
     * and the tips JsonObject after counts are applied.
     */
    public ResponseCallback listener;

    /**
     * Semicolon-joined tip-type string that built the current tipsCall, compared in getTips to
     * decide whether a new call is needed.
     */
    private String tipTypesParams;

    /**
     * Reloads modules from the database and passes them to listener, without requesting tips,
     * unlike the private overload.
     */
    public void getSql() {
        if (favTask == null) {
            favTask = new AsyncTaskRunner();
        }
        favTask.runAsync(new Callable() {
            @Override
            public Object call() {
                return ModuleDbUtil.getModules("1");
            }
        }, new ResultCallback<List<ModuleBean>>() {
            @Override
            public void onSuccess(List<ModuleBean> result) {
                dataList.clear();
                dataList.addAll(result);
                if (listener != null) {
                    listener.onResponse(result);
                }
            }


            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Entry point for a server refresh. A failure shows the server message in a RationaleDialog; a
     * success hands the array to updateSql.
     */
    public void requestBussinessInfo(final Context context) {
        moduleCall = EmpApiCall.getModuleList();
        new SimpleRequest(moduleCall, new ResponseCallback2<JsonArray>() {
            @Override
            public void onResponse(final JsonArray data) {
                updateSql(data, context);
            }

            @Override
            public void onFailure(int errorcode, String message, JsonObject data) {
                RationaleDialog.show(context,message);
            }
        }).call();
    }

    public void setOnResponseListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public List<ModuleBean> getDataList() {
        return dataList;
    }

    public void setSpanCount(int count) {
        this.spanCount = count;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Same reload as the public getSql, followed by getTips so counts are requested for the
     * freshly loaded list.
     */
    private void getSql(final Context context) {
        if (favTask == null) {
            favTask = new AsyncTaskRunner();
        }
        favTask.runAsync(new Callable() {
            @Override
            public Object call() throws Exception {
                return ModuleDbUtil.getModules("1");
            }
        }, new ResultCallback<List<ModuleBean>>() {
            @Override
            public void onSuccess(List<ModuleBean> result) {
                dataList.clear();
                dataList.addAll(result);
                if (listener != null) {
                    listener.onResponse(result);
                }
                getTips(context);
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Bridges the server response to either a database reload or a tips refresh, depending on
     * whether checkServerModuleJson wrote any rows.
     */
    private void updateSql(final JsonArray jsonArray, final Context context) {
        if (updateTask == null) {
            updateTask = new AsyncTaskRunner();
        }
        updateTask.runAsync(new Callable() {
            @Override
            public Object call() throws Exception {
                return checkServerModuleJson(jsonArray);
            }
        }, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {//如果更新成功则从从本地数据库获取
                    getSql(context);
                } else {
                    // Nothing was written, either because the JSON matched the last copy or
                    // because updateModules returned 0, so tips are refreshed for the existing
                    // list.
                    getTips(context);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Builds the request value from each module's first tip-type param. For modules with values a,
     * empty and b, it produces "a;b;" and sets tips to 0 on the module with the empty value.
     */
    private void getTips(Context context) {
        String postParamsValue = "";
        for (ModuleBean module : dataList) {
            for (ParamBean param : module.params) {
                if ("tip-type".equals(param.name)) {
                    if (!TextUtils.isEmpty(param.value)) {
                        postParamsValue += param.value + ";";
                    } else {
                        module.tips = 0;
                    }
                    break;
                }
            }
        }
        // With no tip types at all, listener gets null and the stored string is reset to empty, so
        // the next non-empty string builds a new call.
        if (TextUtils.isEmpty(postParamsValue)) {
            if (listener != null) {
                listener.onResponse(null);
            }
            tipTypesParams = postParamsValue;
            return;
        }

        // A new call is built only when none exists yet or the tip-type string changed; otherwise
        // the previous call is reused.
        if (tipsCall == null || !TextUtils.equals(tipTypesParams, postParamsValue)) {
            tipsCall = FrameApiCall.getTips(postParamsValue);
            tipTypesParams = postParamsValue;
        }
        // A call that has already run is replaced by its clone before it is sent again.
        if (tipsCall != null && tipsCall.isExecuted()) {
            tipsCall = tipsCall.clone();
        }
        // Token auto-refresh is turned off for this request.
        new SimpleRequest(tipsCall, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                JsonArray cornerArray = null;
                // A response without a cornerlist array ends here, with no update and no listener
                // call.
                if (data.get("cornerlist") instanceof JsonArray) {
                    cornerArray = data.get("cornerlist").getAsJsonArray();
                } else {
                    return;
                }

                // Each entry is applied to the first module whose tip-type value equals its type.
                // For example, {type a, count 3} sets tips to 3 on that module and persists it.
                // The listener is called only when the list has entries.
                if (cornerArray.size() > 0) {
                    for (int i = 0; i < cornerArray.size(); i++) {
                        JsonObject obj = cornerArray.get(i).getAsJsonObject();
                        String type = obj.get("type").getAsString();
                        int tip = obj.get("count").getAsInt();
                        boolean found = false;
                        for (ModuleBean module : dataList) {
                            for (ParamBean param : module.params) {
                                if ("tip-type".equals(param.name) && TextUtils.equals(param.value, type)) {
                                    module.tips = tip;
                                    ModuleDbUtil.updateModuleTips(module);
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onResponse(data);
                    }
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String message, @Nullable JsonObject data) {

            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * Returns true only when the array is non-null, differs from the last JSON (or dataList is
     * empty), and updateModules reports more than 0 rows.
     */
    private boolean checkServerModuleJson(JsonArray jsonArray) {
        boolean isSuccess = false;
        if (jsonArray != null) {
            String result = jsonArray.toString();
            if (!isSameModuleJson(result) || dataList.isEmpty()) {
                Gson gson = new Gson();
                List<ModuleBean> datas = gson.fromJson(jsonArray, new TypeToken<ArrayList<ModuleBean>>() {
                }.getType());
                for (int i = 0; i < datas.size(); i++) {
                    ModuleBean data = datas.get(i);
                    // Each parsed module starts with isFav 0, then takes either the new-module
                    // defaults or the local values below.
                    data.isFav = 0;
                    // 上次的服务器数据中没有的模块视为新模块
                    boolean isNew = TextUtils.isEmpty(lastModuleJsonValue) || !lastModuleJsonValue.contains(data.moduleguid);
                    // A module is new when no last JSON exists or its moduleguid does not appear
                    // as text in it; new modules get isFav 1 and orderNum 999.
                    if (isNew) {
                        data.isFav = 1;
                        data.orderNum = 999;
                    } else {
                        // 本地的orderNum是否覆盖服务器的 ，导致服务器的的数据无法生效
                        for (ModuleBean data_local : dataList) {
                            // Known modules copy orderNum, isFav and tips from the local entry
                            // with the same moduleguid. With no local match, they keep isFav 0 and
                            // the server orderNum.
                            if (data.moduleguid.equals(data_local.moduleguid)) {
                                data.orderNum = data_local.orderNum;
                                data.isFav = data_local.isFav;
                                data.tips = data_local.tips;
                                break;
                            }
                        }

                    }
                }
                // Stored in memory and in LocalConfig before the database write, so the next
                // response is compared against this one.
                lastModuleJsonValue = result;
                LocalConfig.setConfigValue(lastModuleJsonKey, result);
                // Ordering comes from ModuleBean's natural order.
                Collections.sort(datas);
                long rc = ModuleDbUtil.updateModules(datas);
                if (rc > 0) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Exact string comparison against the last JSON; the stored copy is read from LocalConfig only
     * while the field is still empty.
     */
    private boolean isSameModuleJson(String result) {
        if (TextUtils.isEmpty(lastModuleJsonValue)) {
            lastModuleJsonValue = LocalConfig.getConfigValue(lastModuleJsonKey);
        }

        return TextUtils.equals(lastModuleJsonValue, result);
    }

    /**
     * Adds only positive tips: counts 2, -1 and 5 give 7.
     */
    public int getAllTips() {
        int tip = 0;
        for (ModuleBean bean : dataList) {
            if (0 < bean.tips) {
                tip += bean.tips;
            }
        }
        return tip;
    }
}
