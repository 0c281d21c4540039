/*
 * Prepares start-up state: the jump URL and first-run flag read from LocalConfig, the remote app
 * configuration, and the upload of a stored error log. requestAppConfig first wipes local login
 * data and the module database when the platform URL differs from the one saved with the last
 * config, then fetches the configuration. Its values are stored in LocalConfig, and initData
 * reloads the cached fields from there, both at construction and after each config change.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.config.LocalConfig;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.db.ModuleDbOpenHelper;
import com.quaralia.dl.impl.IInit;
import com.quaralia.dl.restapi.EmpApiCall;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

public class InitModel implements IInit.IModel {
    private boolean isFirst;
    private String jumpUrl;

    public InitModel() {
        initData();
    }

    @Override
    public boolean getIsFirst() {
        return isFirst;
    }

    @Override
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public String getJunmUrl() {
        return jumpUrl;
    }

    @Override
    public void setJumpUrl(String url) {
        jumpUrl = url;
    }

    @Override
    public void requestAppConfig(Context context, final ResponseCallback2 callBack) {
//        清除之前登录信息，切换数据库等
        String oldPlatform = LocalConfig.getValue("key_PlatformURL");
        // The saved platform URL is compared with the current one; an empty saved value, as before
        // any config was stored, skips the wipe.
        if(!TextUtils.isEmpty(oldPlatform) && !oldPlatform.equals(AppConfig.getInstance().getPlatformUrl())){
            ModuleDbOpenHelper moduleDbOpenHelper = ModuleDbOpenHelper.getInstance();
            if(moduleDbOpenHelper != null)
                moduleDbOpenHelper.clearDb();
            AppConfig.getInstance().clearConfig();
            AppConfig.getInstance().clearSession();
            AppConfig.getInstance().setToken(null);
            AppConfig.getInstance().setLoginInfo("");
            AppConfig.getInstance().setLoggedIn(false);
            // Reload the cached fields after the reset.
            initData();
        }

        Call< ResponseBody > requestCall = EmpApiCall.getAppConfig();
        if(requestCall != null) {
            new SimpleRequest(context, requestCall, new ResponseCallback2< JsonObject >() {
                @Override
                public void onResponse(JsonObject result) {
                    if (result != null) {
                        if (result.has("commonparams")) {
                            JsonObject commonParams = result.get("commonparams").getAsJsonObject();
                            Set< Map.Entry< String, JsonElement > > set = commonParams.entrySet();
                            for (Map.Entry< String, JsonElement > item : set){
                                String key = item.getKey();
                                String value = item.getValue().getAsString();

                                switch (key){
                                    // Every entry is also stored under its own key below; these
                                    // two keys get extra handling first.
                                    case "business-rest-url":
                                        AppConfig.getInstance().setBusinessRestUrl(value);
                                        break;
                                    case "app-init-jump-url":
                                        if (!TextUtils.isEmpty(value)) {
                                            ModuleDbOpenHelper.sharePersonalDb();
                                        }
                                        break;
                                }

                                LocalConfig.setValue(key, value);
                            }

                            // Saving the current platform URL gives the next requestAppConfig call
                            // its comparison value; it is written only when "commonparams" is
                            // present.
                            LocalConfig.setValue("key_PlatformURL", AppConfig.getInstance().getPlatformUrl());
                        }
                        if(result.has("entermenuparams")){
                            LocalConfig.setValue("entermenuparams", result.get("entermenuparams").toString());
                        }
                    }
                    // Runs even for a null result, so jumpUrl picks up any newly stored
                    // "app-init-jump-url".
                    initData();
                    callBack.onResponse(null);
                }

                @Override
                public void onFailure(int errCode, String errMsg, @Nullable JsonObject error) {
                    callBack.onFailure(errCode, errMsg, error);
                }
            }).call();
        }
    }

    @Override
    public void uploadErrorLog(Context context) {
        String errLog = LocalConfig.getErrorLog();
        // Nothing is sent when no log is stored.
        if(TextUtils.isEmpty(errLog))
            return;

        Call<ResponseBody> requestCall = EmpApiCall.uploaderrorlog(errLog);
        new SimpleRequest(context, requestCall, new ResponseCallback2() {
            @Override
            public void onResponse(Object result) {
                // The log is cleared only after a successful upload; a failure keeps it for the
                // next call.
                LocalConfig.clearErrorLog();
            }

            @Override
            public void onFailure(int errCode, String errMsg, @Nullable JsonObject error) {
            }
        }).call();
    }

    @Override
    public void initData() {
        jumpUrl = LocalConfig.getValue("app-init-jump-url");
        // isFirst is true while "key_isFirst" is empty or unset; setIsFirst changes only the
        // field, not LocalConfig.
        isFirst = TextUtils.isEmpty(LocalConfig.getValue("key_isFirst"));
    }
}
