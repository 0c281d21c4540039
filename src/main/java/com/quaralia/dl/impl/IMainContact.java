/*
 * Declares a tab-switching view beside a presenter and model that add no methods.
 */
package com.quaralia.dl.impl;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface IMainContact {

	interface IPresenter extends BasePresenter {
	}

	interface IModel {
	}

	interface IView {
		// 切换选项卡
		void changeTabAnim(int index);
	}
}
