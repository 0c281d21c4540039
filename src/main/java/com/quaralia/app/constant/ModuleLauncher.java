/*
 * Routes a menu entry described by a ModuleLoadBean to one destination, trying in turn the scan
 * screen, an H5 page opened through the plugin manager, and a native activity resolved by class
 * name. launchModule drives this: each stage returns early once it handles the bean, so later
 * stages never see it. The PageControl given to the constructor supplies the context, fragment or
 * activity that every stage uses.
 */
package com.quaralia.app.constant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.ServerInfo;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.tip.RationaleDialog;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleLauncher {
    private PageControl pageControl;

    public ModuleLauncher(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * The order of the checks sets priority: a bean with both h5Enter and androidEnter opens only
     * the H5 page.
     */
    public void launchModule(ModuleLoadBean bean) {
        if (bean == null) {
            return;
        }
        if (isScanModule(bean.menukey)) {
            return;
        }
        if (openH5Page(pageControl.getContext(), bean)) {
            return;
        }
        Intent intent = createModuleIntent(pageControl.getContext(), bean);
        if (intent != null) {
            pageControl.getContext().startActivity(intent);
        }
    }

    private final String scanKey = "scan";

    /**
     * 检测是否为扫描模块, 若是, 则直接打开扫描界面
     */
    private boolean isScanModule(String menukey) {
        if (TextUtils.equals(menukey, scanKey)) {
            startScan();
            return true;
        }
        return false;
    }

    /**
     * 开始扫码
     */
    private void startScan() {
        // Prefers the page's fragment, then its activity; with neither, no scan screen opens.
        if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        } else if (pageControl.getActivity() != null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        }
    }

    /**
     * 尝试通过plugin打开H5页面，打开失败返回false
     */
    private boolean openH5Page(Context mContext, ModuleLoadBean bean) {
        if (TextUtils.isEmpty(bean.h5Enter)) return false;
        String destUrl ;
        // With isbzt set to "1" the page goes through the server's token endpoint, which needs the
        // configured mobile phone.
        String isbzt = getParamValue(bean,"isbzt");
        if ("1".equals(isbzt)){
            String phone = AppConfig.getConfigValue("ejs_mobilephone");
            if (TextUtils.isEmpty(phone)) {
                RationaleDialog.showMessage(mContext, "请先电脑登录，在个人信息中完善您的“移动电话”");
                // Returning false lets launchModule fall through to the native intent after the
                // message is shown.
                return false;
            }
            String bztBaseUrl = ServerInfo.getInstance().getServerUrl();
            // The inner URL, parameters included, is encoded whole so its ? and & stay inside the
            // uri value.
            destUrl =  bztBaseUrl+"getbztToken?phone="+phone+"&uri="+Uri.encode(appendParams(bean.h5Enter, bean.params));
        }else {
            destUrl = appendParams(bean.h5Enter, bean.params);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", destUrl);
        PluginManager.getInstance().invoke(mContext, "ejs.provider.openNewPage", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {
                handleResult((JsonObject)o);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                pageControl.toast(message);
            }

            public void handleResult(JsonObject jsObj){}
        });
        // Returns true once the plugin is invoked, whatever it reports later; a failure only shows
        // a toast with the plugin's message.
        return true;
    }

    /**
     * The first parameter whose name equals key wins; an empty list or no match yields an empty
     * string.
     */
    private String getParamValue(ModuleLoadBean bean,String key){
        if (bean.params.size() == 0){
            return "";
        }else {
            for (int i = 0; i < bean.params.size(); i++) {
                if(key.equals(bean.params.get(i).name)){
                    return bean.params.get(i).value;
                }
            }
            return "";
        }
    }

    /**
     * 传入模块数据实体类, 得到生成的 Intent
     */
    public Intent createModuleIntent(Context mContext, ModuleLoadBean bean) {
        // Null comes back for a null bean, an empty androidEnter or a class that can't be loaded,
        // and launchModule then starts nothing.
        if (bean == null) {
            return null;
        }
        Intent intent = null;
        if (!TextUtils.isEmpty(bean.androidEnter)) {
            try {
                Class mclass = Class.forName(bean.androidEnter);
                intent = createIntent(mContext, mclass, bean.params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * 生成 Intent
     */
    public Intent createIntent(Context mContext, Class clazz, List<ParamBean> params) {
        Intent intent = null;
        if (clazz != null) {
            intent = new Intent(mContext, clazz);
            if (params != null && params.size() > 0) {
                for (ParamBean param : params) {
                    // A later parameter with the same name replaces the earlier extra.
                    intent.putExtra(param.name, param.value);
                }
            }
        }
        return intent;
    }

    /**
     * Parameters are joined as name=value, as they stand. Example: "page.html" with a=1, b=2 gives
     * "&a=1&b=2", its first & becomes ?, result "page.html?a=1&b=2"; "page.html?x=0" keeps the &
     * and gives "page.html?x=0&a=1&b=2".
     */
    private String appendParams(String destUrl, List<ParamBean> params) {
        String strRet = destUrl;
        if (!(TextUtils.isEmpty(strRet))) {
            String strParams = "";
            if (params != null) {
                for (ParamBean param : params) {
                    strParams += "&" + param.name + "=" + param.value;
                }
                if (!strRet.contains("?")) {
                    //首参数
                    strParams = strParams.replaceFirst("&", "?");
                }
                strRet = strRet + strParams;
            }
        }
        return strRet;
    }
}
