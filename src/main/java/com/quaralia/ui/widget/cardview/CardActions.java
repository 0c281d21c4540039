/*
 * Declares what a card widget offers its callers: showing or hiding the card, its title bar,
 * action bar and tip, and setting title, buttons and content height.
 */
package com.quaralia.ui.widget.cardview;

import android.view.View;

public interface CardActions {

	void hihe(); 		// 隐藏卡片

    void hideTitleBar();	// 隐藏标题栏

    void hideActionBar();	// 隐藏操作栏

    void setTitle(String title, String iconUrl);	// 设置标题

    void addTitleBtn(String text, View.OnClickListener listener);	// 添加标题上的按钮

    void addActionBtns(String[] btns, CardView.OnActionClickListener listener);	// 底部操作栏

    void showTip(String str);	// 显示提示

    void hideTip();		// 隐藏提示

    void setContentHeightByUnit(float num);	// 根据高度单位设置内容区域高度
}
