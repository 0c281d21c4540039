/*
 * Serves "openNewPage" requests: it reads a method name and its arguments from a string map and
 * starts the matching activity. Method names are compared without regard to case. The file picker
 * and the person picker also need an Activity context, because they receive a request code; with
 * any other context, or with an unknown method, control falls through to dataError. Each branch
 * that starts a page answers the callback with null right after launching it, not when the page
 * closes. Flag parameters are strings, and only "1" counts as true.
 */
package com.quaralia.dl.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.RequestCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.dl.view.ContactDetailActivity;
import com.quaralia.dl.view.DownloadActivity;
import com.quaralia.dl.view.FileManageActivity;
import com.quaralia.dl.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 打开新页面接口
 */
public class OpenNewPageAction extends PluginAction {
	/**
	 * 打开联系人详情
	 */
	public static final String GoContactDetail = "goContactDetail";
	/**
	 * 下载并打开文件
	 */
	public static final String GoDownloadFile = "goDownloadFile";
	/**
	 * 部门人员选择器
	 */
	public static final String GoSelectPerson = "goSelectPerson";
	/**
	 * 打开文件下载管理界面
	 */
	public static final String GoSelectDownloadFile = "goSelectDownloadFile";
	/**
	 * 展示文件下载结果
	 */
	public static final String GoShowDownloadFile = "goShowDownloadFile";

	@Override
	public void invoke(final Context context, Map<String, String> params, RequestCallback<JsonObject> callback) {
		if (!checkNotNull(params, callback)) {
			return;
		}
		// Every parameter is read up front, although each branch uses only some of them; a missing
		// key gives null.
		String method = params.get("method");
		String userGuid = params.get("userguid");
		String sequenceId = params.get("sequenceid");
		String fileUrl = params.get("url");
		String fileName = params.get("filename");
		String type = params.get("type");
		String forceDownload = params.get("redownload");
		String openAfterDownload = params.get("autoopen");
		String downloadOnStart = params.get("autostart");
		String requestCode = params.get("requestcode");
		String isSelectSingle = params.get("issingle");
		String selectedPersons = params.get("selectedusers");
		String unableSelectUsers = params.get("unableselectusers");
		String filePath = params.get("path");
		String title = params.get("title");

		if (GoDownloadFile.equalsIgnoreCase(method)) {
			//下载文件
			if (checkNotNull(fileUrl, callback)) {
				// Each flag is true only for the exact string "1", so null, "true" or "01" all
				// give false; fileName and type may be null.
				DownloadActivity.go(context, fileUrl, fileName, type, "1".equals(forceDownload), "1".equals(openAfterDownload), "1".equals(downloadOnStart));
				if (callback != null) {
					callback.onResponse(null);
				}
			}
		} else if (GoContactDetail.equalsIgnoreCase(method)) {
			//打开联系人详情
			if (userGuid == null && sequenceId == null) {
				// Either identifier is enough; the error is reported only when both userguid and
				// sequenceid are absent.
				dataError(callback);
			} else {
				ContactDetailActivity.go(context, userGuid, sequenceId);
				if (callback != null) {
					callback.onResponse(null);
				}
			}
		} else if (GoShowDownloadFile.equalsIgnoreCase(method)) {
			// Path and title are passed on as they are, even if null, with no check first.
			FileManageActivity.go(context, filePath, title);
			if (callback != null) {
				callback.onResponse(null);
			}
		} else if (GoSelectDownloadFile.equalsIgnoreCase(method) && context instanceof Activity) {
			// The request code string is converted with a default of 0, for example when
			// requestcode is absent.
			FileManageActivity.go((Activity) context, NumberUtil.toInt(requestCode, 0));

			if (callback != null) {
				callback.onResponse(null);
			}
		} else if (GoSelectPerson.equalsIgnoreCase(method) && context instanceof Activity) {
			// TextUtils.equals accepts null, so a missing issingle means multiple selection; the
			// user lists are passed on as raw strings.
			ChoosePersonActivity.go((Activity) context, TextUtils.equals("1", isSelectSingle), selectedPersons, unableSelectUsers, NumberUtil.toInt(requestCode, 0));

			if (callback != null) {
				callback.onResponse(null);
			}
		} else {
			// Reached for unknown methods, and also for the two picker methods when the context is
			// not an Activity.
			dataError(callback);
		}
	}
}
