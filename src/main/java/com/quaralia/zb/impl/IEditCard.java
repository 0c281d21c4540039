/*
 * Declares a presenter and a model for editing the home card list. Both expose the same three
 * methods: displayed cards, hidden cards and a save with no arguments or callback.
 */
package com.quaralia.zb.impl;

import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.zb.bean.CardBean;

import java.util.List;

/**
 * 首页卡片列表编辑页面接口
 */
public interface IEditCard {
    interface IPresenter extends BasePresenter {
        List<CardBean> getDisplayCard();

        List<CardBean> getHiddedCard();

        void saveData();
    }

    interface IModel {
        List<CardBean> getDisplayCard();

        List<CardBean> getHiddedCard();

        void saveData();
    }
}
