/*
 * Declares how CardBean cards are split into displayed and hidden lists; the presenter's three
 * methods mirror the model's, including saveData.
 */
package com.quaralia.dl.impl;

import com.quaralia.dl.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface IEditCard {

	interface IPresenter extends BasePresenter {

		// 获取显示模块
		List<CardBean> getDisplayCard();

		// 获取隐藏模块
		List<CardBean> getHiddedCard();

		// 保存数据
		void saveData();
	}

	interface IModel {

		// 获取显示模块
		List<CardBean> getDisplayCard();

		// 获取隐藏模块
		List<CardBean> getHiddedCard();

		// 保存所有模块
		void saveData();
	}
}
