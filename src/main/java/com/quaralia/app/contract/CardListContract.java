/*
 * Declares the card list's model, view callback and presenter. The model supplies recent and full
 * CardBean lists; the callback shows cards or an empty state and gives a String-keyed View map;
 * the presenter loads cards, hands out views and has a release step.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface CardListContract {

    interface CardListModel {
        List<CardBean> getRecentCards();
        List<CardBean> getCardList();
        void refreshCards();
        void clearCards();
    }

    interface CardListCallback {
        void showCards(List<CardBean> cards);
        void onEmpty();
        void bindContext(Context context);
        Map<String, View> getViewMap();
    }

    interface CardListPresenter extends BasePresenter {
        Map<String, View> getViews();
        List<CardBean> getCards();
        void loadCards();
        void release();
    }
}
