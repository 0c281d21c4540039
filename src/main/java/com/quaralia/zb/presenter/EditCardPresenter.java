/*
 * Passes requests for the hidden and displayed card lists, and for saving, straight to an
 * EditCardModel created in the constructor; start does nothing.
 */
package com.quaralia.zb.presenter;

import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.impl.IEditCard;
import com.quaralia.zb.model.EditCardModel;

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
