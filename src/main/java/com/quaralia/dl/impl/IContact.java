/*
 * Declares the contacts screen contract, split into presenter, model and view. The presenter turns
 * a long click on a recent contact, a click on an organization unit and refreshes into model
 * calls. The model answers each request through a ResponseCallback2 and has separate getters for
 * the parent-unit list and the child units and users. Units, users and recent contacts all travel
 * as string maps.
 */
package com.quaralia.dl.impl;

import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface IContact {

	interface IPresenter extends BasePresenter {
		// 长点击最近一条信息，弹出删除框
		void longClickRecentContact(int position);

		// 点击条目
		void locate2OU(Map<String, String> ouModel);

		// 更新列表
		void updateRecent();

		// 更新数据
		void updateData();
	}

	interface IModel {
		// 删除最近一条信息
		void deleteRecentContact(int position, ResponseCallback2 callback);

		// 请求最近信息
		void requestRecentContact(ResponseCallback2 callback);

		// 请求组织结构中父部门的级别
		void requestParentOUList(String ouGuid, ResponseCallback2 callback);

		// 请求组织结构中子部门和子人员
		void requestOUAndUserList(Map<String, String> ouModel, ResponseCallback2<JsonObject> callback);

		// 获取父部门集合
		List<Map<String, String>> getParentOUList();

		// 获取子部门,子人员型集合
		List<Map<String, String>> getOUAndUserList();

	}

	interface IView {
		void showRecentContact(@NonNull List<Map<String, String>> recentContacts);

		void refreshParentOUAdapter(List<Map<String, String>> parentOUList);

		/**
		 * Receives the parent chain and the current level's units and users together; both are
		 * marked non-null, so an empty level is passed as an empty list.
		 */
		void showOrganization(@NonNull List<Map<String, String>> parentOUList, @NonNull List<Map<String, String>> ouAndUserList);

		void stopRefreshing();
	}
}
