/*
 * Prepares startup state by choosing the project key from the stored "usertype" and checking
 * whether the stored platform URL differs from the current server URL. If it differs, local data
 * is wiped before the init config is fetched. Parameters from the init response are then written
 * into ConfigStore. loggedIn, jumpUrl and firstLaunch are snapshots taken by refreshState: at
 * construction, after a wipe, and after the init response. The getters therefore show the values
 * from the last refresh. clearSession sends the saved token and clears the stored session only
 * when that request succeeds.
 */
package com.quaralia.app.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.ApiFactory;
import com.quaralia.app.contract.InitContract.InitModel;
import com.quaralia.app.db.ModuleDbOpenHelper2;
import com.quaralia.app.project.config.ProjectConfig;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AppInitPresenter implements InitModel {

    //datas
    private boolean loggedIn = false;
    /**
     * Taken from the "app-init-jump-url" config entry on each refreshState.
     */
    private String jumpUrl;
    /**
     * True when "key_isFirst" has no stored value.
     */
    private boolean firstLaunch;

    public AppInitPresenter() {
        refreshState();
    }

    @Override
    public boolean getIsLogin() {
        return loggedIn;
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public void requestAppConfig(Context context, final ResponseCallback2 callback) {
        // Maps "usertype" to a key: "2" gives zbKey, "1" gives tbKey, "3" gives gzKey. Any other
        // value, including a missing one, gives appKey.
        if (TextUtils.equals("2", ConfigStore.getConfig("usertype"))) {
            AppConfig.getInstance().setProjectKey(ProjectConfig.getInstance().zbKey);
        } else if (TextUtils.equals("1", ConfigStore.getConfig("usertype"))) {
            AppConfig.getInstance().setProjectKey(ProjectConfig.getInstance().tbKey);
        } else if (TextUtils.equals("3", ConfigStore.getConfig("usertype"))) {
            AppConfig.getInstance().setProjectKey(ProjectConfig.getInstance().gzKey);
        } else {
            AppConfig.getInstance().setProjectKey(ProjectConfig.getInstance().appKey);
        }
        String serverUrl = ConfigStore.getConfig("key_PlatformURL");
        // The wipe runs only when the stored platform URL is non-empty and differs from the
        // current server URL. For example, stored "A" against current "B", or against a null
        // current URL, wipes; an empty stored value never does.
        if (!TextUtils.isEmpty(serverUrl) && !serverUrl.equals(AppConfig.getInstance().getServerUrl())) {
            ModuleDbOpenHelper2 dbHelper = ModuleDbOpenHelper2.getInstance();
            if (dbHelper != null) {
                // The wipe drops all tables when a helper exists, clears cache and user data, and
                // resets server URL, login id and the remembered flag. refreshState then makes the
                // getters reflect the logged-out state.
                dbHelper.dropAllTables();
            }

            AppConfig.getInstance().clearCache();
            AppConfig.getInstance().clearUserData();
            AppConfig.getInstance().setServerUrl(null);
            AppConfig.getInstance().setLoginId("");
            AppConfig.getInstance().setRemembered(false);
            refreshState();
        }

        Call<ResponseBody> requestCall = ApiFactory.createInitRequest();
        // A null call from ApiFactory means no request is made and the callback completes with the
        // stored config.
        if (requestCall != null) {
            new SimpleRequest(context, requestCall, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JsonObject result) {
                    // A null result stores nothing and still completes the callback.
                    if (result != null) {
                        if (result.has("commonparams")) {
                            JsonObject params = result.get("commonparams").getAsJsonObject();
                            for (Map.Entry<String, JsonElement> jsonMap : params.entrySet()) {
                                String key = jsonMap.getKey();
                                // getAsString requires each commonparams value to be a JSON
                                // primitive.
                                String value = jsonMap.getValue().getAsString();
                                switch (key) {
                                    case "app-init-jump-url":
                                        if (!TextUtils.isEmpty(value)) {
                                            // A non-empty jump URL switches the database helper to
                                            // the shared database. Every key, including the two
                                            // handled here, is also stored in ConfigStore below.
                                            ModuleDbOpenHelper2.useSharedDb();
                                        }
                                        break;
                                    case "business-rest-url":
                                        AppConfig.getInstance().setRestUrl(value);
                                        break;
                                }
                                ConfigStore.setConfig(key, value);
                            }
                            // Records the current server URL as the platform URL, so the next
                            // run's comparison matches and no wipe happens.
                            ConfigStore.setConfig("key_PlatformURL", AppConfig.getInstance().getServerUrl());
                        }
                        if (result.has("entermenuparams")) {
                            // Stored as the raw JSON text of that element.
                            ConfigStore.setConfig("entermenuparams", result.get("entermenuparams").toString());
                        }
                    }

                    // The refresh runs after storing so jumpUrl picks up the new value. The
                    // callback always receives null, never the result.
                    refreshState();
                    callback.onResponse(null);
                }

                @Override
                public void onFailure(int errorCode, String errorDesc, @Nullable JsonObject errResponse) {
                    // On failure nothing is stored and state is not refreshed.
                    callback.onFailure(errorCode, errorDesc, errResponse);
                }
            }).call();
        } else {
            callback.onResponse(null);
        }
    }

    @Override
    public void clearSession(Context context) {
        String token = ConfigStore.getSavedToken();
        // With no saved token there is nothing to end, and no request is made.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Call<ResponseBody> requestCall = ApiFactory.createTokenRequest(token);
        // The session is cleared only on success. A failed request leaves the saved session as it
        // is.
        new SimpleRequest(context, requestCall, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                ConfigStore.clearSession();
            }

            @Override
            public void onFailure(int errCode, String errDecs, @Nullable JsonObject errResponse) {

            }
        }).call();
    }

    /**
     * Re-reads all three snapshot fields from ConfigStore and AppConfig. Public so callers can
     * re-sync after changing config themselves.
     */
    public void refreshState() {
        jumpUrl = ConfigStore.getConfig("app-init-jump-url");

        String isFirst = ConfigStore.getConfig("key_isFirst");
        firstLaunch = TextUtils.isEmpty(isFirst);

        loggedIn = AppConfig.getInstance().isLoggedIn();
    }
}
