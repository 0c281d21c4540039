/*
 * Opens one of several native screens, picked by the case-insensitive "method" entry of a
 * string-keyed parameter map. Every parameter is read up front. A chain of branches then opens the
 * download, contact detail, file manager or person chooser screen and reports success through
 * onResponse(null). Unmatched or incomplete requests go to dataError.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

public class NativePagePlugin extends PluginAction {
    @Override
    public void invoke(Context context, Map<String, String> param, ResponseCallback2<JsonObject> callback) {
        // The rest runs only when checkNotNull(param, callback) returns true.
        if (checkNotNull(param, callback)) {
            String method = param.get("method");
            String userguid = param.get("userguid");
            String sequenceid = param.get("sequenceid");
            String url = param.get("url");
            String filename = param.get("filename");
            String type = param.get("type");
            String redownload = param.get("redownload");
            String autoopen = param.get("autoopen");
            String autostart = param.get("autostart");
            String requestcode = param.get("requestcode");
            String issingle = param.get("issingle");
            String selectedusers = param.get("selectedusers");
            String unableselectusers = param.get("unableselectusers");
            String path = param.get("path");
            String title = param.get("title");
            if ("goDownloadFile".equalsIgnoreCase(method)) {
                if (checkNotNull(url, callback)) {
                    // Flags arrive as strings, and only the exact value "1" turns redownload,
                    // autoopen or autostart on, so "true" or "yes" count as off.
                    DownloadActivity.go(context, url, filename, type, "1".equals(redownload), "1".equals(autoopen), "1".equals(autostart));
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            } else if ("goContactDetail".equalsIgnoreCase(method)) {
                // Either identifier is enough, and an empty string counts as present; the request
                // is rejected only when both userguid and sequenceid are null.
                if (userguid == null && sequenceid == null) {
                    dataError(callback);
                } else {
                    ContactDetailActivity.go(context, userguid, sequenceid);
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            } else if ("goShowDownloadFile".equalsIgnoreCase(method)) {
                // path and title are passed on as read, even when null.
                FileManageActivity.go(context, path, title);
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else if ("goSelectDownloadFile".equalsIgnoreCase(method) && (context instanceof Activity)) {
                // requestcode is parsed with 0 as the fallback value handed to
                // NumberUtil.parseInt.
                FileManageActivity.go((Activity) context, NumberUtil.parseInt(requestcode, 0));
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else if ("goSelectPerson".equalsIgnoreCase(method) && (context instanceof Activity)) {
                // Single selection is on only when issingle equals "1"; selectedusers and
                // unableselectusers are passed through as raw strings.
                ChoosePersonActivity.go((Activity) context, TextUtils.equals("1", issingle), selectedusers, unableselectusers, NumberUtil.parseInt(requestcode, 0));
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else {
                // Unknown methods end here, and so does a null method, because
                // equalsIgnoreCase(null) is false.
                dataError(callback);
            }
        }
    }
}
