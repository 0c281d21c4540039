/*
 * Builds the main screen's bottom-tab pages from stored configuration and wraps the login,
 * token-refresh and messaging-login calls the main page triggers. The constructor reads the launch
 * intent, picks which plugins serve messaging and single sign-on, and fills the page list at once,
 * so getPages is ready as soon as the object exists. Each request method reports to a
 * ResponseCallback2, either through a SimpleRequest around a Retrofit call or through a
 * PluginManager invocation addressed by provider name, "provider" and "serverOperation".
 */
package com.quaralia.app.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.app.api.ApiFactory;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.bean.TBMainBean;
import com.quaralia.app.constant.UrlConfig;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.view.WebFragment;
import com.quaralia.core.config.LocalConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MainModel implements MainPageContract.MainPageModel {
    /**
     * Tabs in configuration order, filled once by loadMainPages and handed out by reference from
     * getPages.
     */
    private List<MainPageBean> pages;
    private Gson gson;
    /**
     * Never reassigned in this class, so getTabIndex always reports 0.
     */
    private int currentIndex = 0;
    /**
     * Read and cleared by isEmpty, so it is true only until that method's first call.
     */
    private boolean firstLoad = true;
    /**
     * Built lazily by the first requestPages and reused afterwards, cloned whenever it has already
     * run.
     */
    private Call<ResponseBody> loginRequest;
    private boolean fromLogin = false;
    private String ssoProvider;
    private String qimProvider;
    
    public MainModel(Intent intent) {
        this.gson = new Gson();
        this.pages = new ArrayList<>();
        
        if (intent != null && intent.hasExtra("fromLogin")) {
            // Only the int value 1 marks a launch from login; an absent extra or any other value
            // leaves the flag false.
            this.fromLogin = 1 == intent.getIntExtra("fromLogin", 0);
        }
        
        // 如果有qim插件，使用qim插件
        if (AppConfig.getInstance().isPluginEnabled("qim")) {
            qimProvider = "qim";
        } else if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            qimProvider = "fastmsg";
        }
        
        // 如果有sso插件
        if (AppConfig.getInstance().isPluginEnabled("sso")) {
            ssoProvider = "sso";
        }
        
        loadMainPages();
    }
    
    @Override
    public int getTabIndex() {
        return currentIndex;
    }
    
    @Override
    public List<MainPageBean> getPages() {
        return pages;
    }
    
    @Override
    public boolean isLoaded() {
        // Reports whether the launching intent carried fromLogin equal to 1; the page list is not
        // consulted.
        return fromLogin;
    }
    
    @Override
    public boolean isEmpty() {
        // True on the first call only: the flag is cleared as it is read, so every later call
        // returns false.
        if (firstLoad) {
            firstLoad = false;
            return true;
        }
        return false;
    }
    
    @Override
    public void requestPages(Context context, final ResponseCallback2 callback) {
        if (loginRequest == null) {
            JSONObject user = AppConfig.getInstance().getUserInfo();
            // The login call is built from the stored user's loginid, userguid and displayname;
            // optString passes absent keys as empty strings.
            loginRequest = ApiFactory.buildLoginRequest(user.optString("loginid"), user.optString("userguid"), user.optString("displayname"));
        }
        // If no call could be built, the callback receives a null response rather than a failure.
        if (loginRequest == null) {
            callback.onResponse(null);
            return;
        }
        // A Retrofit Call can run only once, so an executed call is replaced by a clone of the
        // same request before running again.
        if (loginRequest.isExecuted()) {
            loginRequest = loginRequest.clone();
        }
        // Token auto-refresh is switched off for this login call before it runs.
        new SimpleRequest(context, loginRequest, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callback != null) {
                    int iCode = data.get("code").getAsInt();
                    String desc = data.get("desc").getAsString();
                    // Body codes 1001, 1002 and 1003 become a failure carrying the whole body; any
                    // other code is passed on as success.
                    if(iCode == 1001 || iCode == 1002 || iCode == 1003){
                        callback.onFailure(iCode,desc,data);
                    }
                    else{
                        callback.onResponse(data);
                    }
                }
            }
            
            @Override
            public void onFailure(int statusCode, String desc, JsonObject failData) {
                if (callback != null) {
                    callback.onResponse(failData);
                }
            }
        }).setAutoRefreshToken(false).call();
    }
    
    @Override
    public void refreshPages(Context context, ResponseCallback2 callback) {
        // Without the sso plugin the callback still completes, with a null response.
        if (TextUtils.isEmpty(ssoProvider)) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("method", "refreshToken");
            PluginManager.getInstance().invoke(context, ssoProvider, "provider", "serverOperation", params, callback);
        }
    }
    
    @Override
    public void syncPages(Context context, ResponseCallback2 callback) {
        // Without a messaging plugin nothing is invoked and the callback is never called.
        if (!TextUtils.isEmpty(qimProvider)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "login");
            PluginManager.getInstance().invoke(context, qimProvider, "provider", "serverOperation", params, callback);
        }
    }
    
    private void loadMainPages() {
        // Tabs come from a JSON array stored under the bottom-tab key; an empty value or a
        // non-array leaves pages as it was.
        String pageString = LocalConfig.getConfigValue(UrlConfig.bottomTabKey);
        if (!TextUtils.isEmpty(pageString)) {
            JsonElement pageElement = new JsonParser().parse(pageString);
            if (pageElement instanceof JsonArray) {
                List<TBMainBean> pageList = gson.fromJson(pageElement.getAsJsonArray(), new TypeToken<ArrayList<TBMainBean>>() {
                }.getType());
                if (pageList != null) {
                    // The list is cleared only after the array has been converted, so no partial
                    // list replaces an earlier one.
                    pages.clear();
                    for (TBMainBean tbMainBean : pageList) {
                        MainPageBean mainPageBean = new MainPageBean();
                        mainPageBean.title = tbMainBean.title;
                        mainPageBean.selectedImageUrl = UrlConfig.getH5Url(tbMainBean.selectedImageId);
                        mainPageBean.unselectedImageUrl = UrlConfig.getH5Url(tbMainBean.unselectedImageId);
                        mainPageBean.needLogin = tbMainBean.needLogin;
        
                        // An ish5 of "0" marks a native tab; any other value, null included,
                        // builds a web tab.
                        if (TextUtils.equals(tbMainBean.ish5, "0")) {
                            try {
                                // The named class's static newInstance(String) is called with the
                                // tab title; the receiver argument is ignored for a static method.
                                // Any failure, such as a missing class or method, falls back to
                                // MainModuleFragment.
                                mainPageBean.fragment = (Fragment) Class.forName(tbMainBean.fragment).getMethod("newInstance", String.class).invoke(tbMainBean.fragment, mainPageBean.title);
                            } catch (Exception ex) {
                                mainPageBean.fragment = MainModuleFragment.newInstance();
                                ex.printStackTrace();
                            }
                        } else {
                            EJSBean ejsBean = new EJSBean();
                            ejsBean.pageUrl = tbMainBean.h5pageurl;
                            try {
                                // Web tabs call newInstance(EJSBean) on the named class with the
                                // page URL, falling back to WebFragment built from the same bean.
                                mainPageBean.fragment = (Fragment) Class.forName(tbMainBean.fragment).getMethod("newInstance", EJSBean.class).invoke(tbMainBean.fragment, ejsBean);
                            } catch (Exception ex) {
                                mainPageBean.fragment = WebFragment.newInstance(ejsBean);
                                ex.printStackTrace();
                            }
                        }
                        pages.add(mainPageBean);
                    }
                }
            }
        }
    }
    
}
