/*
 * Declares the contract for a contact's detail page. The model loads the details as a JsonObject,
 * either locally or from the server, and returns them as a string map along with a mail address
 * and second-level units. The presenter fills the given name, photo, profile text and container
 * widgets and adds shortcut entries, and the view shows both.
 */
package com.quaralia.dl.impl;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface IContactDetail {

	interface IPresenter extends BasePresenter {
		// 添加用户基本信息
		void addUserInfo(DrawableText tvName, ImageView profileImage, TextView tvProfile, LinearLayout container);

		// 添加快捷菜单
		void addShortcutMenu(LinearLayout container);

		// 结束页面
		boolean finishPage();
	}

	interface IModel {
		// 获取本地详细信息
		void getLocalData(ResponseCallback2<JsonObject> callback);

		// 从服务器端获取详细信息
		void getServerData(ResponseCallback2<JsonObject> callback);

		// 获取用户的信息
		Map<String, String> getUserDetailInfo();

		// 获取发送邮件的地址
		String getMailSendUrl();

		// 获取IM插件名
		String getIMPluginName();

		// 获取第二级的部门
		List<Map<String, String>> getSecondOUList();

		// 插入或者更新最近联系人
		void addCurrentContact();
	}

	interface IView {
		// 显示用户基本信息
		void showUserInfo();

		// 显示快捷菜单
		void showShortcutMenu();
	}
}
