/*
 * Declares the contracts for the work tab, built from CardBean cards. The model keeps the
 * displayed card list and the editable card lists, and it can rebuild them. The presenter extends
 * BasePresenter and forwards the same getters and updates. The view shows modules, cards and a
 * shortcut menu. It maps card keys to their Views and refreshes cards once network calls finish.
 */
package com.quaralia.zb.impl;

import android.content.Context;
import android.view.View;

import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.zb.bean.CardBean;

import java.util.List;
import java.util.Map;

/**
 * 主容器 工作界面接口
 */
public interface IMainModule {
    interface IView {

        /**
         * 显示出应用
         */
        void showModule();

        /**
         * @param modulename 应用名称，用于跳转回应用界面
         */
        void showModule(String modulename);

        /**
         * 显示快捷方式菜单
         */
        void showShortcutMenu();

        /**
         * 显示卡片列表
         *
         * @param cardBeens
         */
        void showView(List<CardBean> cardBeens);

        /**
         * Maps a String key to each card's View; the presenter exposes the same map at
         * getCardView.
         */
        Map<String, View> getCardView();

        /**
         * 刷新卡片，调用网络请求结束后需要调用此方法
         */
        void updateCards(Context mContext);
    }

    interface IModel {
        List<CardBean> getCardList();

        /**
         * getEditCardList and getAllEditCardList are separate lists, so callers must pick the one
         * they need.
         */
        List<CardBean> getEditCardList();

        List<CardBean> getAllEditCardList();

        void updateList();

        // 更新模块
        void updateMainModuleModel();
    }

    interface IPresenter extends BasePresenter {
        // 获取卡片
        List<CardBean> getCardList();

        // 获取所有编辑框
        List<CardBean> getAllEditCardList();

        // 更新模块
        void updateMainModuleModel();

        List<CardBean> getEditCardList();

        Map<String, View> getCardView();

        void updateList();
    }
}
