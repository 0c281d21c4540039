/*
 * Opens a module described by a ModuleLoadBean for a page's PageControl. It tries three routes in
 * order and stops at the first that applies: a built-in native key (only "scan"), an H5 page
 * opened through the plugin call "ejs.provider.openNewPage" with the bean's params appended as a
 * query, and finally an Activity class loaded by name with the params as extras. getNativeIntent
 * is public, so callers can build the intent without starting it.
 */
package com.quaralia.dl.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.bean.ModuleLoadBean;
import com.quaralia.dl.bean.ParamBean;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块跳转相关
 */
public class OpenModuleUtil {

    private PageControl pageControl;

    public OpenModuleUtil(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * 常规自定义模块打开入口
     */
    public void open(ModuleLoadBean moduleLoadBean) {
        // A null bean is ignored. If no route applies, for example an unknown class name, nothing
        // opens and nothing is reported.
        if (moduleLoadBean != null) {
            if (!goNativeModule(moduleLoadBean.menukey)) {
                if (!goIfEjsPage(pageControl.getContext(), moduleLoadBean)) {
                    Intent intent = getNativeIntent(pageControl.getContext(), moduleLoadBean);
                    if (intent != null) {
                        pageControl.getContext().startActivity(intent);
                    }
                }
            }
        }
    }

    private boolean goIfEjsPage(Context context, ModuleLoadBean moduleLoadBean) {
        boolean result = false;
        // Returns true as soon as h5Enter is non-empty, before the plugin answers, so open never
        // falls back to the native route. A plugin failure only shows its message on the page.
        if (!TextUtils.isEmpty(moduleLoadBean.h5Enter)) {
            result = true;
            String url = addQueryParameter(moduleLoadBean.h5Enter, moduleLoadBean.params);
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", url);
            PluginManager.getInstance().call(context, "ejs.provider.openNewPage", params, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {

                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    pageControl.showMessage(errorMsg);
                }
            });
        }
        return result;
    }

    public Intent getNativeIntent(Context context, ModuleLoadBean moduleLoadBean) {
        Intent result = null;
        if (moduleLoadBean != null) {
            Class module = null;
            if (!TextUtils.isEmpty(moduleLoadBean.androidEnter)) {
                try {
                    // An unknown class name is printed and leaves module null, which makes the
                    // overload below return a null Intent.
                    module = Class.forName(moduleLoadBean.androidEnter);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            result = getNativeIntent(context, module, moduleLoadBean.params);
        }
        return result;
    }

    /**
     * 获取跳转Intent
     *
     * @param context      上下文
     * @param moduleEnter  模块类
     * @param moduleParams 模块参数
     */
    public Intent getNativeIntent(Context context, Class moduleEnter, List<ParamBean> moduleParams) {
        Intent intent = null;
        if (moduleEnter != null) {
            intent = new Intent(context, moduleEnter);
            if (moduleParams != null) {
                for (ParamBean paramBean : moduleParams) {
                    // Each param becomes a String extra; a repeated name keeps the last value.
                    intent.putExtra(paramBean.name, paramBean.value);
                }
            }
        }
        return intent;
    }

    /**
     * h5的拼接参数
     */
    private String addQueryParameter(String url, List<ParamBean> params) {
        if (!TextUtils.isEmpty(url)) {
            String pms = "";
            if (params != null) {
                for (ParamBean param : params) {
                    pms = pms + "&" + param.name + "=" + param.value;
                }
                if (!url.contains("?")) {
                    pms = pms.replaceFirst("&", "?");
                }
                url = url + pms;
            }
        }
        return url;
    }

    private final String MenuKey_NativeScan = "scan";

    private boolean goNativeModule(String key) {
        if (TextUtils.equals(key, MenuKey_NativeScan)) {
            scan();
            return true;
        }
        return false;
    }

    private void scan() {
        // The fragment overload is preferred when the page has one. With neither present nothing
        // opens, yet open still treats the key as handled.
        if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        } else if (pageControl.getActivity() != null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        }
    }
}
