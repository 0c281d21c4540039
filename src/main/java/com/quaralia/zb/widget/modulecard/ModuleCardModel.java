/*
 * Keeps the favourite-module list for a module card and refreshes it in stages.
 * requestBussinessInfo fetches the server module list, and updateSql merges it into the local
 * database on a background runner. Then either the private getSql(context) reloads favourites from
 * the database and goes on to tips, or getTips runs directly on the current list. dataList is the
 * shared state: the background tasks refill it, checkServerModuleJson reads it to carry local
 * settings over, and getAllTips sums it. The last accepted server JSON is kept in memory and in
 * app config under a per-login key.
 */
package com.quaralia.zb.widget.modulecard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.bean.ParamBean;
import com.quaralia.zb.db.ModuleDbUtil;
import com.quaralia.zb.restapi.EmpApiCall;
import com.quaralia.zb.restapi.FrameApiCall;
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
     * The same list instance is returned by getDataList and is only cleared and refilled in place,
     * so views bound to it see new contents once their adapter is notified.
     */
    private List<ModuleBean> dataList = new ArrayList<>();
    private int spanCount = 4;
    private int rowCount = 2;

    public ResponseCallback listener;
    public Call<ResponseBody> moduleCall;
    public Call<ResponseBody> tipsCall;
    private String tipTypesParams;

    /**
     * Prefix plus the current login id, so each user has a separate cached server JSON; it is
     * computed once, when the model is constructed.
     */
    private String lastModuleJsonKey = com.quaralia.core.util.common.AppConfig.getInstance().getKeyPrefix() + com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("loginid");
    /**
     * In-memory copy of the last accepted server JSON, lazily filled from config by
     * isSameModuleJson; checkServerModuleJson also searches its text to tell new modules from
     * known ones.
     */
    private String lastModuleJsonValue;

    /**
     * Each runner is created on first use and then reused: one for merging server data, one for
     * reading favourites.
     */
    private AsyncTaskRunner updateTask;
    private AsyncTaskRunner favTask;

    private String tipRestUrl = AppConfig.getConfigValue("tip-rest-url");

    /**
     * Reads modules with getModules("1") off the main thread and passes them to listener; unlike
     * the private overload it does not go on to fetch tips, and failures are ignored.
     */
    public void getSql() {
        if (favTask == null) {
            favTask = new AsyncTaskRunner();
        }
        favTask.execute(new Callable<List<ModuleBean>>() {
                      @Override
                      public List<ModuleBean> call() {
                          return ModuleDbUtil.getModules("1");
                      }
                  },
                new TaskCallback<List<ModuleBean>>() {
                    @Override
                    public void onSuccess(List<ModuleBean> allFavModuleList) {
                        // Clearing and adding instead of assigning a new list keeps the reference
                        // handed out by getDataList valid.
                        dataList.clear();
                        dataList.addAll(allFavModuleList);
                        if (listener != null) {
                            listener.onResponse(allFavModuleList);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * Entry point for a full refresh; the call is kept in moduleCall, a success passes the array
     * on to updateSql, and a failure shows the server message in a dialog.
     */
    public void requestBussinessInfo(final Context context) {
        moduleCall = EmpApiCall.getModuleList();
        new SimpleRequest(moduleCall, new ResponseCallback2<JsonArray>() {

            @Override
            public void onResponse(final JsonArray jsonArray) {
                updateSql(jsonArray, context);
            }

            @Override
            public void onFailure(int errorcode, String errorMessage, JsonObject jsonObject) {
                RationaleDialog.show(context, errorMessage);
            }
        }).call();
    }

    public void setOnResponseListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public List<ModuleBean> getDataList() {
        return dataList;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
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
     * Same database read as the public getSql, but chained to getTips so the tip query is built
     * from the freshly loaded list.
     */
    private void getSql(final Context context) {

        if (favTask == null) {
            favTask = new AsyncTaskRunner();
        }
        favTask.execute(new Callable<List<ModuleBean>>() {
                      @Override
                      public List<ModuleBean> call() throws Exception {
                          return ModuleDbUtil.getModules("1");
                      }
                  },
                new TaskCallback<List<ModuleBean>>() {
                    @Override
                    public void onSuccess(List<ModuleBean> allFavModuleList) {
                        dataList.clear();
                        dataList.addAll(allFavModuleList);
                        if (listener != null) {
                            listener.onResponse(allFavModuleList);
                        }
                        //获取待办数量
                        getTips(context);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * checkServerModuleJson runs off the main thread; true means rows changed, so favourites are
     * reloaded before tips are fetched, and false skips straight to tips. An exception reaches the
     * empty onFailed, so neither happens.
     */
    private void updateSql(final JsonArray jsonArray, final Context context) {
        if (updateTask == null) {
            updateTask = new AsyncTaskRunner();
        }
        updateTask.execute(new Callable<Boolean>() {
                         @Override
                         public Boolean call() throws Exception {
                             return checkServerModuleJson(jsonArray);
                         }
                     },
                new TaskCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            //数据有更新,重新读取
                            getSql(context);
                        } else {
                            //数据没有更新,不用重新读取
                            getTips(context);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * Builds one tip query from every module's tip type, fetches the counts, writes each count
     * onto the matching module and into the database, then notifies listener.
     */
    private void getTips(Context context) {
        //拼接type参数
        String paramStr = "";
        // Only the first "tip-type" parameter of each module is used; an empty value resets that
        // module's tips to 0. For example, values "a", "" and "b" give "a;b;".
        for (ModuleBean module : dataList) {
            for (ParamBean param : module.params) {
                if ("tip-type".equals(param.name)) {
                    if (!TextUtils.isEmpty(param.value)) {
                        paramStr += param.value + ";";
                    } else {
                        module.tips = 0;
                    }
                    break;
                }
            }
        }

        // With no tip types at all, listener gets null and the remembered parameters become empty,
        // so the next non-empty string always builds a new call.
        if (TextUtils.isEmpty(paramStr)) {
            if (listener != null) {
                listener.onResponse(null);
            }
            tipTypesParams = paramStr;
            //没有tips接口参数，就不查询
            return;
        }

        // The call is reused while the type string is unchanged and rebuilt when it differs.
        if (tipsCall == null || !TextUtils.equals(tipTypesParams, paramStr)) {
            tipsCall = FrameApiCall.getTips(paramStr);
            tipTypesParams = paramStr;
        }

        // A Retrofit Call can run only once, so an already executed call is cloned to send the
        // same request again.
        if (tipsCall != null && tipsCall.isExecuted()) {
            tipsCall = tipsCall.clone();
        }

        new SimpleRequest(tipsCall, new ResponseCallback2<JsonObject>() {

            @Override
            public void onResponse(final JsonObject data) {
                // Each corner entry's count goes to the first module whose tip type equals its
                // type; later modules with the same type are skipped by the break. listener is
                // notified only when cornerlist is a non-empty array.
                if (data.get("cornerlist") instanceof JsonArray) {
                    JsonArray cornerArray = data.get("cornerlist").getAsJsonArray();
                    if (cornerArray.size() > 0) {
                        for (int i = 0; i < cornerArray.size(); i++) {
                            JsonObject corner = cornerArray.get(i).getAsJsonObject();
                            String type = corner.get("type").getAsString();
                            int value = corner.get("count").getAsInt();
                            for (ModuleBean module : dataList) {
                                boolean isFind = false;
                                for (ParamBean param : module.params) {
                                    if ("tip-type".equals(param.name) && TextUtils.equals(param.value, type)) {
                                        module.tips = value;
                                        ModuleDbUtil.updateModuleTips(module);
                                        isFind = true;
                                        break;
                                    }
                                }
                                if (isFind) {
                                    break;
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onResponse(data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errorMessage, @Nullable JsonObject jsonObject) {
            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * Returns false for a null array, or for unchanged JSON while dataList is non-empty. Otherwise
     * it merges, stores the JSON, sorts and writes the modules, and returns true only when
     * updateModules reports more than zero.
     */
    private boolean checkServerModuleJson(JsonArray jsonArray) {
        if (jsonArray != null) {
            String jsonValue = jsonArray.toString();
            //判断json和之前是否相同
            if (isSameModuleJson(jsonValue) && !dataList.isEmpty()) {
                //数据没有更新
                return false;
            }
            List<ModuleBean> allModuleList = new Gson().fromJson(jsonArray, new TypeToken<ArrayList<ModuleBean>>() {
            }.getType());
            loop:
            for (int i = 0; i < allModuleList.size(); i++) {
                ModuleBean module = allModuleList.get(i);
                // Default is not favourite; the branches below override it for new modules and for
                // modules found in dataList.
                module.isFav = 0;

                //新增的模块设为收藏，并排到末尾
                if (TextUtils.isEmpty(lastModuleJsonValue) || !lastModuleJsonValue.contains(module.moduleguid)) {
                    // The check is a substring search on the whole previous JSON text. With no
                    // stored JSON, every module counts as new and gets favourite status and order
                    // 999.
                    module.isFav = 1;
                    module.orderNum = 999;
                    continue;
                }

                //老的模块循环本地收藏或非收藏的模块列表，更新属性
                for (ModuleBean bean : dataList) {
                    // A known module takes order, favourite flag and tips from the matching local
                    // entry, and continue loop moves on to the next server module. A known module
                    // missing from dataList stays non-favourite.
                    if (module.moduleguid.equals(bean.moduleguid)) {
                        module.orderNum = bean.orderNum;
                        module.isFav = bean.isFav;
                        module.tips = bean.tips;
                        continue loop;
                    }
                }
            }

            // The JSON is remembered before the database write, so an identical later response
            // counts as unchanged even if updateModules returned 0.
            lastModuleJsonValue = jsonValue;
            AppConfig.setConfigValue(lastModuleJsonKey, jsonValue);
            // Ordering comes from ModuleBean's natural ordering, applied after new modules have
            // been given orderNum 999.
            Collections.sort(allModuleList);
            if (ModuleDbUtil.updateModules(allModuleList) > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断上一次记录的json，与这一次服务端返回的json是否一样
     */
    private boolean isSameModuleJson(String jsonValue) {
        // Config is read only while the in-memory copy is empty.
        if (TextUtils.isEmpty(lastModuleJsonValue)) {
            //从缓存读取
            lastModuleJsonValue = AppConfig.getConfigValue(lastModuleJsonKey);
        }
        return TextUtils.equals(lastModuleJsonValue, jsonValue);
    }

    /**
     * Sums positive counts only; for example, tips of 3, 0, -1 and 5 give 8.
     */
    public int getAllTips() {
        int count = 0;
        for (ModuleBean module : dataList) {
            if (module.tips > 0) {
                count += module.tips;
            }
        }
        return count;
    }

}
