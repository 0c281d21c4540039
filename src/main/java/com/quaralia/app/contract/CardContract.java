/*
 * Declares the card page's model, which loads and clears CardBean lists, and its presenter, which
 * reads card lists and handles refresh.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

/**
 * 卡片页契约
 */
public interface CardContract {

    interface CardModel {
        List<CardBean> loadCardList();
        List<CardBean> loadRecentCards();
        void clearCards();
    }

    interface CardPresenter extends BasePresenter {
        List<CardBean> getCardList();
        List<CardBean> getRecentCards();
        void onRefreshCards();
    }
}
