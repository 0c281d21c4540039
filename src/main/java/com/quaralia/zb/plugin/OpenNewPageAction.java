/*
 * Handles the "openNewPage" plugin action by reading string parameters from keyMap and opening a
 * screen chosen by the "method" key, compared case-insensitively. Each successful branch starts
 * its screen and then calls callback.onResponse(null) if a callback was given. An unknown method,
 * missing required parameters, or a selection method called without an Activity context goes to
 * dataError instead.
 */
package com.quaralia.zb.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.PluginAction;
import com.quaralia.zb.view.ContactDetailActivity;
import com.quaralia.zb.view.DownloadActivity;
import com.quaralia.zb.view.FileManageActivity;
import com.quaralia.zb.widget.chooseperson.ChoosePersonActivity;
import com.google.gson.JsonObject;

import java.util.Map;

public class OpenNewPageAction extends PluginAction
{

    public static final String GoDownloadFile = "goDownloadFile";
    public static final String GoContactDetail = "goContactDetail";
    public static final String GoShowDownloadFile = "goShowDownloadFile";
    public static final String GoSelectDownloadFile = "goSelectDownloadFile";
    public static final String GoSelectPerson = "goSelectPerson";

    @Override
    public void invoke(Context context, Map<String, String> keyMap, ResponseCallback2<JsonObject> callback) {
        // Stops here when checkNotNull fails, before any key is read from keyMap.
        if (!checkNotNull(keyMap, callback)) {
            return;
        }
        String methodName = keyMap.get("method");
        String userGuid = keyMap.get("userguid");
        String number = keyMap.get("sequenceid");
        String url = keyMap.get("url");
        String fileName = keyMap.get("filename");
        String folderName = keyMap.get("type");
        // The yes/no flags count as true only for the exact string "1"; any other value or a
        // missing key means false.
        String reDownload = keyMap.get("redownload");
        String autoOpen = keyMap.get("autoopen");
        String autoStart = keyMap.get("autostart");
        String requestCode = keyMap.get("requestcode");
        String isSingle = keyMap.get("issingle");
        String selectedUsers = keyMap.get("selectedusers");
        String unableSelectUsers = keyMap.get("unableselectusers");
        String path = keyMap.get("path");
        String title = keyMap.get("title");
        // Only goDownloadFile requires url; fileName and folderName may still be null when they
        // are passed on.
        if (GoDownloadFile.equalsIgnoreCase(methodName)) {
            if (!checkNotNull(url, callback)) {
                return;
            }
            // 跳到下载文件详情页面
            DownloadActivity.go(context, url, fileName, folderName, "1".equals(reDownload), "1".equals(autoOpen),
                    "1".equals(autoStart));
            if (null != callback) {
                callback.onResponse(null);
            }
        }
        else if (GoContactDetail.equalsIgnoreCase(methodName)) {
            // 成员详情
            if (userGuid == null && number == null) {
                // 参数错误
                dataError(callback);
            }
            else {
                ContactDetailActivity.go(context, userGuid, number);
                if (null != callback) {
                    callback.onResponse(null);
                }
            }
        }
        else if (GoShowDownloadFile.equalsIgnoreCase(methodName)) {
            // 打开文件管理页面
            FileManageActivity.go(context, path, title);
            if (null != callback) {
                callback.onResponse(null);
            }
        }
        else if (GoSelectDownloadFile.equalsIgnoreCase(methodName) && context instanceof Activity) {
            FileManageActivity.go((Activity) context, NumberUtil.parseInt(requestCode, 0));
            if (null != callback) {
                callback.onResponse(null);
            }
        }
        else if (GoSelectPerson.equalsIgnoreCase(methodName) && context instanceof Activity) {
            ChoosePersonActivity.go((Activity) context, TextUtils.equals("1", isSingle), selectedUsers, unableSelectUsers, NumberUtil.parseInt(requestCode, 0));
            if (null != callback) {
                callback.onResponse(null);
            }
        }
        else {
            // 参数错误
            dataError(callback);
        }
    }
}
