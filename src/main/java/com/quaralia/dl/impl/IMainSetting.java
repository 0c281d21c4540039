package com.quaralia.dl.impl;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

/**
 * Contract for the "mine" settings page.
 */
public interface IMainSetting {

	/**
	 * Item lists are grouped: each inner list is one section of rows.
	 */
	interface IPresenter extends BasePresenter {

		// 将数据添加到界面
		void addItemView(LinearLayout superView, List<List<Map<String, String>>> itemLists);

		// 设置ItemList
		void setItemList(List<List<Map<String, String>>> itemLists);
		
		// 获取ItemList
		List<List<Map<String, String>>> getItemList();

	}

	interface IModel {

		// 设置ItemList
		void setItemList(List<List<Map<String, String>>> itemLists);

		// 获取ItemList
		List<List<Map<String, String>>> getItemLists();
	}

	/**
	 * Shows the user's display name, department name and department guid at the top.
	 */
	interface IView {

		// 将数据添加到界面
		void addItemView(List<List<Map<String, String>>> itemLists);

		// 显示个人用户信息
		void showMyInfo(String displayName, String ouName, String ouGuid);
	}
}
