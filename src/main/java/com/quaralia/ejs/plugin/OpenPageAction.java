/*
 * Opens a page URL in a new EJSWebLoader activity when the plugin action is called. It reads
 * pageurl, orientation and pagestyle from the params and packs them into an EJSBean sent as the
 * "bean" extra. A URL query value can override the orientation param. After starting the activity
 * it answers the callback with a null response.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 打开新的页面
 */
public class OpenPageAction extends PluginAction
{
    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback)
    {
        // Null params end the call here; the callback is handed to the check, so this method sends
        // no response of its own.
        if (!checkNotNull(params, callback))
        {
            return;
        }

        String pageUrl = params.get("pageurl");
        String orientation = params.get("orientation");// 屏幕方向
        String pageStyle = params.get("pagestyle");// 页面类型

        if (!checkNotNull(pageUrl, callback))
        {
            return;
        }
        // When the URL is hierarchical and has an ejs_orientation query value, that value replaces
        // the orientation param.
        Uri uri = Uri.parse(pageUrl);
        if (uri != null && uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("ejs_orientation")))
        {
            orientation = uri.getQueryParameter("ejs_orientation");
        }

        Intent intent = new Intent(context, EJSWebLoader.class);
        EJSBean bean = new EJSBean(pageUrl);
        if (!TextUtils.isEmpty(orientation))
        {
            // The second argument is the fallback, so "0" gives 0 and a non-numeric value gives 1.
            // The value also goes out as its own "orientation" extra, next to the bean.
            bean.orientation = NumberUtil.parseInt(orientation, 1);
            intent.putExtra("orientation", bean.orientation);
        }
        // When pagestyle is empty or absent, the bean keeps the pageStyle it was built with.
        if (!TextUtils.isEmpty(pageStyle))
            bean.pageStyle = NumberUtil.parseInt(pageStyle, 1);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
        // The response carries no data and is sent as soon as startActivity returns, not when the
        // page has loaded.
        if (callback != null)
        {
            callback.onResponse(null);
        }
    }

}
