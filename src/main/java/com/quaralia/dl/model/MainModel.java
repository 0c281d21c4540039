/*
 * Holds the main screen's state: the bottom-tab pages built at construction from the bottom-tab
 * config, the default tab index, whether the screen was opened from login, and a one-shot
 * first-entry flag. It also forwards startup checks. An employee login check runs over a Retrofit
 * call wrapped in SimpleRequest, and token refresh and IM login go through PluginManager to
 * whichever sso and IM plugins AppConfig reports as enabled. Tab fragments are created by
 * reflection from class names in the config, with built-in fragments as fallbacks.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.core.config.FrmConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.bean.MainPageBean;
import com.quaralia.dl.bean.TBMainBean;
import com.quaralia.dl.impl.IMain;
import com.quaralia.dl.restapi.EmpApiCall;
import com.quaralia.dl.util.TBPageConfig;
import com.quaralia.dl.view.MainModuleFragment;
import com.quaralia.dl.view.ZTBEJSV4Fragment;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import retrofit2.Call;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MainModel implements IMain.IModel {

    private Gson gson;

    private List<MainPageBean> mainPage;
    /**
     * Stays 0 unless addMainPage supplies another index; initMainPage does not change it.
     */
    private int defaultIndex = 0;// 默认选中的tab的下标

    private boolean isFrmLogin = false; // 是否来自登录
    private boolean isFirst = true; // 是否第一次进入

    /**
     * Created on the first checkEMP call and kept for later ones.
     */
    private Call<ResponseBody> checkUserCall; // 检测员工是否可登录
    private String imPluginName; // im插件名字,fastmsg或者qim
    private String ssoPluginName; // 单点登录插件名字

    public MainModel(Intent intent) {
        gson = new Gson();
        mainPage = new ArrayList<>();

        if (intent != null && intent.hasExtra("fromLogin")) {
            // True only when the fromLogin int extra equals 1; a missing extra or any other value
            // leaves it false.
            isFrmLogin = 1 == intent.getIntExtra("fromLogin", 0);
        }

        // 新初始化时判断是否需要连接IM
        if (AppConfig.getInstance().isModuleEnabled("qim")) {
            // Here qim is checked before fastmsg, so when both are enabled qim is used.
            imPluginName = "qim";
        } else if (AppConfig.getInstance().isModuleEnabled("fastmsg")) {
            imPluginName = "fastmsg";
        }
        // 新初始化是判断是否需要SSO
        if (AppConfig.getInstance().isModuleEnabled("sso")) {
            ssoPluginName = "sso";
        }
        // Runs last, because it needs gson and mainPage from above.
        initMainPage();
    }

    @Override
    public int getDefaultIndex() {
        return defaultIndex;
    }

    @Override
    public List<MainPageBean> getMainPage() {
        return mainPage;
    }

    @Override
    public void addMainPage(List<MainPageBean> beans, int index) {
        // Replaces the tabs built from config rather than appending to them.
        mainPage.clear();
        mainPage.addAll(beans);
        defaultIndex = index;
    }

    @Override
    public boolean isFromLogin() {
        return isFrmLogin;
    }

    @Override
    public boolean isFirstSetNot() {
        // Returns true on the first call only and false on every call after it.
        if (isFirst) {
            isFirst = false;
            return true;
        }
        return false;
    }

    /**
     * 检查用户是否可以登录
     *
     */
    @Override
    public void checkEMP(Context context, final ResponseCallback2 callBack) {
        // The request object is built once from the stored login info and reused, cloning it
        // once it has run.
        if (checkUserCall == null) {
            JSONObject loginInfo = AppConfig.getInstance().getLoginInfo();
            // The user fields come from the stored login info; optString gives an empty string for
            // any missing key.
            checkUserCall = EmpApiCall.checkUser(loginInfo.optString("loginid"), loginInfo.optString("userguid"), loginInfo.optString("displayname"));
        }
        if (checkUserCall == null) {
            callBack.onResponse(null);
            return;
        }
        // A Retrofit Call can run only once, so an already-executed call is cloned into a fresh
        // one carrying the same request.
        if (checkUserCall.isExecuted()) {
            checkUserCall = checkUserCall.clone();
        }
        new SimpleRequest(context, checkUserCall, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (callBack != null) {
                    // Reply codes 1001, 1002 and 1003 are reported to the caller as failures with
                    // the server's desc; any other code counts as success.
                    int code = data.get("code").getAsInt();
                    String desc = data.get("desc").getAsString();
                    if (code == 1001 || code == 1002 || code == 1003) {
                        callBack.onFailure(code, desc, data);
                    } else {
                        callBack.onResponse(data);
                    }
                }
            }

            @Override
            public void onFailure(int code, String desc, JsonObject data) {
                if (callBack != null) {
                    callBack.onResponse(data);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    /**
     * 检测token是否可用
     * @param context
     * @param callBack
     */
    @Override
    public void checkToken(Context context, final ResponseCallback2 callBack) {
        // Without an SSO plugin the token is treated as usable and the caller gets
        // onResponse(null).
        if (TextUtils.isEmpty(ssoPluginName)) {
            if (callBack != null) {
                callBack.onResponse(null);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("method","refreshToken");
            PluginManager.getInstance().call(context, ssoPluginName, "provider", "serverOperation", params, callBack);
        }
    }

    @Override
    public void loginIM(Context context, ResponseCallback2 callBack) {
        // With no IM plugin no request is made and the callback is not invoked.
        if (!TextUtils.isEmpty(imPluginName)) {
            Map<String, String> params = new HashMap<>();
            params.put("method","login");
            PluginManager.getInstance().call(context, imPluginName, "provider", "serverOperation", params, callBack);
        }

    }

    /**
     * 初始化底部标签页显示
     */
    private void initMainPage() {

        String navJson = FrmConfig.getConfigValue(TBPageConfig.ConfigKey_BottomTab);
        // A missing or empty bottom-tab config leaves mainPage empty.
        if (TextUtils.isEmpty(navJson)) {
            return;
        }

        JsonElement element = new JsonParser().parse(navJson);
        List<TBMainBean> list = null;
        // JSON that is not an array leaves list null, and the method returns with no tabs.
        if (element instanceof JsonArray) {
            list = gson.fromJson(element.getAsJsonArray(), new TypeToken<ArrayList<TBMainBean>>() {
            }.getType());
        }
        if (list == null) {
            return;
        }

        mainPage.clear();
        for (TBMainBean bean : list) {
            MainPageBean mainPageBean = new MainPageBean();
            mainPageBean.title = bean.title;
            mainPageBean.selectedImageUrl = TBPageConfig.getImageUrl(bean.selectedImageId);
            mainPageBean.unselectedImageUrl = TBPageConfig.getImageUrl(bean.unselectedImageId);
            mainPageBean.needLogin = bean.needLogin;
            if (TextUtils.equals(bean.ish5, "0")) {
                // ish5为0时表示通过本地组装的fragment类
                try {
                    // Looks up a static newInstance(String) on the configured class and passes it
                    // the tab title. The invoke receiver is ignored for a static method. Any
                    // failure, such as an unknown class, a missing method or a result that is not
                    // a Fragment, falls back to MainModuleFragment.
                    Method method = Class.forName(bean.fragment).getMethod("newInstance", String.class);
                    mainPageBean.fragment = (Fragment) method.invoke(bean.fragment, mainPageBean.title);
                } catch (Exception e) {
                    mainPageBean.fragment = MainModuleFragment.newInstance();
                    e.printStackTrace();
                }
            } else {
                // ish5不为0时，通过配置的fragment类加载h5pageurl网址，失败时使用ZTBEJSV4Fragment
                final EJSBean ejsBean = new EJSBean();
                ejsBean.pageUrl = bean.h5pageurl;
                try {
                    // Same reflection path, but newInstance takes the EJSBean carrying h5pageurl.
                    // On any failure ZTBEJSV4Fragment is built with that bean instead.
                    Method method = Class.forName(bean.fragment).getMethod("newInstance", EJSBean.class);
                    mainPageBean.fragment = (Fragment) method.invoke(bean.fragment, ejsBean);
                } catch (Exception e) {
                    mainPageBean.fragment = ZTBEJSV4Fragment.newInstance(ejsBean);
                    e.printStackTrace();
                }
            }
            // Tabs are added in the order they appear in the config array.
            mainPage.add(mainPageBean);
        }
    }
}
