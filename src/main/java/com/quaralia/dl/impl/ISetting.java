/*
 * Declares the settings page contract: the model supplies item rows as a nested list of string
 * maps plus the IM plugin name, and the presenter adds the rows into a LinearLayout and clears the
 * cache.
 */
package com.quaralia.dl.impl;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ISetting {

	interface IPresenter extends BasePresenter {

		// 添加设置ItemView集合
		void addItemView(LinearLayout superView, List<List<Map<String, String>>> itemLists);

		// 清除缓存
		void clearCahce();
	}

	interface IModel {
		// 获取ItemList数据集合
		List<List<Map<String, String>>> getItemLists();

		// 获取IM插件名
		String getIMPluginName();
	}

	interface IView {
		// 增加ItemView
		void addItemView(List<List<Map<String, String>>> itemLists);
	}
}
