/*
 * Hands card-list requests straight to a CardListModel created in the constructor. start does
 * nothing, and onRefreshCards only tells the model to clear its cards.
 */
package com.quaralia.app.presenter;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract.CardModel;
import com.quaralia.app.contract.CardContract.CardPresenter;
import com.quaralia.app.message.CardListModel;

import java.util.List;

public class CardPresenterImpl implements CardPresenter {
    private CardModel model;

    public CardPresenterImpl() {
        this.model = new CardListModel();
    }

    @Override
    public void start() {
    }

    @Override
    public List<CardBean> getCardList() {
        return model.loadCardList();
    }

    @Override
    public List<CardBean> getRecentCards() {
        return model.loadRecentCards();
    }

    @Override
    public void onRefreshCards() {
        // Nothing is reloaded here; any later getCardList or getRecentCards call reads whatever
        // the model holds after clearing.
        model.clearCards();
    }
}
