/*
 * Declares the home module contract built on CardBean cards. The presenter repeats the model's
 * card, edit-card and all-edit-card getters and its two update calls. It also returns a
 * String-to-View card map, which the view likewise provides. The view shows the cards, adds
 * modules and shortcut buttons and updates cards, and showModule is overloaded with a URL variant.
 */
package com.quaralia.dl.impl;

import android.content.Context;
import android.view.View;

import com.quaralia.dl.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface IMainModule {

	interface IPresenter extends BasePresenter {

		// 获取卡片
		List<CardBean> getCardList();

		// 获取显示编辑框
		List<CardBean> getEditCardList();

		// 获取所有编辑框
		List<CardBean> getAllEditCardList();

		// 获取显示的模块
		Map<String, View> getCardView();

		// 更新列表
		void updateList();

		// 更新模块
		void updateMainModuleModel();
	}

	interface IModel {
		// 获取显示卡片
		List<CardBean> getCardList();

		// 获取显示编辑框
		List<CardBean> getEditCardList();

		// 获取所有编辑框
		List<CardBean> getAllEditCardList();

		// 更新列表
		void updateList();

		// 更新模块
		void updateMainModuleModel();
	}

	interface IView {
		// 设置显示模块
		void showView(List<CardBean> cardList);

		// 获取显示模块
		Map<String, View> getCardView();

		// 将所有按钮都添加进去
		void showModule();

		// 更新卡片
		void updateCards(Context mContext);

		// 展示数据并添加到界面
		void showModule(String url);

		// 添加按钮
		void showShortcutMenu();
	}
}
