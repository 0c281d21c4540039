/*
 * Holds the main screen's state: the bottom tab pages built from configuration, which tab starts
 * selected, whether the screen was opened from login, and a reusable user check request. The
 * constructor reads the intent flag, picks the IM and SSO plugins and builds the tab list, so
 * getMainPage is filled, or left empty, before any caller sees it. addMainPage can later replace
 * the whole list. checkToken and loginIM pass straight through to the chosen plugins, while
 * checkEMP runs the user check against the stored user info.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.zb.bean.MainPageBean;
import com.quaralia.zb.bean.TBMainBean;
import com.quaralia.zb.impl.IMain;
import com.quaralia.zb.restapi.EmpApiCall;
import com.quaralia.zb.util.TBPageConfig;
import com.quaralia.zb.view.MainModuleFragment;
import com.quaralia.zb.view.ZBEJSV4Fragement;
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

public class MainModel implements IMain.IModel
{
    private Gson gson;

    private List<MainPageBean> mainPage;
    
    private String imPluginName;

    private String ssoPluginName;
    
    /**
     * True only when the starting intent carries fromLogin equal to 1.
     */
    private boolean isFrmLogin = false;
    
    private boolean isFirst = true;
    
    private int defaultIndex = 0;
    
    /**
     * Built on the first checkEMP call and reused; once it has run, it is cloned before the next
     * run.
     */
    private Call<ResponseBody> checkUserCall;
    
    public MainModel(Intent intent)
    {
        gson = new Gson();
        mainPage = new ArrayList<>();

        if (intent != null && intent.hasExtra("fromLogin"))
        {
            isFrmLogin = (1 == intent.getIntExtra("fromLogin", 0));
        }
        // Unlike the message model, qim is chosen here when both IM plugins are enabled.
        if (AppConfig.getInstance().isPluginEnabled("qim"))
        {
            imPluginName = "qim";
        }
        else if (AppConfig.getInstance().isPluginEnabled("fastmsg"))
        {
            imPluginName = "fastmsg";
        }
        if (AppConfig.getInstance().isPluginEnabled("sso"))
        {
            ssoPluginName = "sso";
        }
        initMainPage();
    }
    
    @Override
    public int getDefaultIndex()
    {
        return defaultIndex;
    }
    
    @Override
    public List<MainPageBean> getMainPage()
    {
        return mainPage;
    }
    
    @Override
    public void addMainPage(List<MainPageBean> mainPage, int defaultIndex)
    {
        // The given list is kept as it is, not copied, and replaces the one built from
        // configuration.
        this.mainPage = mainPage;
        this.defaultIndex = defaultIndex;
    }
    
    @Override
    public boolean isFromLogin()
    {
        return isFrmLogin;
    }
    
    @Override
    public boolean isFirstSetNot()
    {
        // Returns true on the first call only; every later call returns false.
        if (isFirst)
        {
            isFirst = false;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public void checkEMP(Context context, ResponseCallback2 callBack)
    {
        if (checkUserCall==null){
            JSONObject userInfo = AppConfig.getInstance().getUserInfo();
            // The request is built once, from the stored loginid, userguid and displayname.
            checkUserCall = EmpApiCall.checkUser(userInfo.optString("loginid"),userInfo.optString("userguid"),userInfo.optString("displayname"));
        }
        if (checkUserCall==null){
            callBack.onResponse(null);
            return;
        }
        // 已执行过的请求不能再次执行，需复制一个新请求
        if (checkUserCall.isExecuted()){
            checkUserCall = checkUserCall.clone();
        }
        new SimpleRequest(context, checkUserCall, new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject data)
            {
                if (callBack != null)
                {
                    int code = data.get("code").getAsInt();
                    String desc = data.get("desc").getAsString();
                    // As in the login check, codes 1001, 1002 and 1003 become onFailure, and other
                    // codes go to onResponse.
                    if (1001 == code || 1002 == code || 1003 == code)
                    {
                        callBack.onFailure(code, desc, data);
                    }
                    else
                    {
                        callBack.onResponse(data);
                    }
                }
                
            }
            
            @Override
            public void onFailure(int code, String desc, JsonObject data)
            {
                if (callBack != null)
                {
                    // A request failure is passed on as onResponse with the failure data, so the
                    // caller's onFailure here only sees the three codes above.
                    callBack.onResponse(data);
                }
            }
        }).setAutoRefreshToken(false).call();
    }

    @Override
    public void checkToken(Context context, ResponseCallback2 callBack) {
        if(TextUtils.isEmpty(ssoPluginName)){
            if (callBack != null)
            {
                // Without SSO the callback gets null at once and no refresh is attempted.
                callBack.onResponse(null);
            }
        }
        else {
            Map<String, String> map = new HashMap<>();
            map.put("method", "refreshToken");
            PluginManager.getInstance().invoke(context, ssoPluginName, "provider",
                    "serverOperation", map, callBack);
        }

    }

    @Override
    public void loginIM(Context context, ResponseCallback2 callBack)
    {
        // With no IM plugin nothing is called, and the callback is never answered.
        if(!TextUtils.isEmpty(imPluginName)){
            Map<String, String> map = new HashMap<>();
            map.put("method", "login");
            PluginManager.getInstance().invoke(context, imPluginName,
                    "provider", "serverOperation", map, callBack);
        }
    }

    /**
     * 初始化底部标签页显示
     */
    private void initMainPage() {

        String navJson = com.quaralia.core.config.AppConfig.getConfigValue(TBPageConfig.ConfigKey_BottomTab);
        // A missing or empty bottom-tab setting, or one that is not a JSON array, leaves mainPage
        // empty.
        if (TextUtils.isEmpty(navJson)) {
            return;
        }

        JsonElement element = new JsonParser().parse(navJson);
        List<TBMainBean> list = null;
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
            // Image ids from the config are turned into URLs by TBPageConfig.getImageUrl.
            mainPageBean.unselectedImageUrl = TBPageConfig.getImageUrl(bean.unselectedImageId);
            mainPageBean.needLogin = bean.needLogin;
            if (TextUtils.equals(bean.ish5, "0")) {
                // ish5为0时表示通过本地组装的fragment类
                try {
                    // The class named by fragment must have a static newInstance(String), which
                    // receives the tab title. The string passed to invoke as receiver is ignored
                    // because the method is static. Any lookup or call error falls back to
                    // MainModuleFragment.
                    Method method = Class.forName(bean.fragment).getMethod("newInstance", String.class);
                    mainPageBean.fragment = (Fragment) method.invoke(bean.fragment, mainPageBean.title);
                } catch (Exception e) {
                    mainPageBean.fragment = MainModuleFragment.newInstance();
                    e.printStackTrace();
                }
            } else {
                // ish5不为0时，通过配置的fragment类加载h5pageurl网址，失败时使用ZBEJSV4Fragement
                final EJSBean ejsBean = new EJSBean();
                ejsBean.pageUrl = bean.h5pageurl;
                try {
                    // H5 tabs need a static newInstance(EJSBean). If the lookup or call fails, the
                    // page URL is shown in ZBEJSV4Fragement instead.
                    Method method = Class.forName(bean.fragment).getMethod("newInstance", EJSBean.class);
                    mainPageBean.fragment = (Fragment) method.invoke(bean.fragment, ejsBean);
                } catch (Exception e) {
                    mainPageBean.fragment = ZBEJSV4Fragement.newInstance(ejsBean);
                    e.printStackTrace();
                }
            }
            // Tabs keep the configured order; defaultIndex stays 0 unless addMainPage sets it.
            mainPage.add(mainPageBean);
        }
    }
}
