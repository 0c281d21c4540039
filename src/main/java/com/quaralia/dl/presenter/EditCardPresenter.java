/*
 * A thin presenter that forwards the hidden-card list, the displayed-card list and the save
 * request to its own EditCardModel. start() does nothing, and the presenter keeps no other state.
 */
package com.quaralia.dl.presenter;

import com.quaralia.dl.bean.CardBean;
import com.quaralia.dl.impl.IEditCard;
import com.quaralia.dl.model.EditCardModel;

import java.util.List;

public class EditCardPresenter implements IEditCard.IPresenter {
    private IEditCard.IModel model;

    public EditCardPresenter() {
        model = new EditCardModel();
    }

    @Override
    public void start() {
    }

    @Override
    public List<CardBean> getHiddedCard() {
        return model.getHiddedCard();
    }

    @Override
    public List<CardBean> getDisplayCard() {
        return model.getDisplayCard();
    }

    @Override
    public void saveData() {
        model.saveData();
    }

}
