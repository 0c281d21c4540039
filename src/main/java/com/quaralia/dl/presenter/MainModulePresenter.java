/*
 * A thin presenter for the application tab: it forwards list queries and updates to
 * MainModuleModel and asks the view to draw. start shows the shortcut menu, renders the model's
 * card list and then has the view update its cards with the page context, in that order.
 */
package com.quaralia.dl.presenter;

import android.view.View;

import com.quaralia.dl.bean.CardBean;
import com.quaralia.dl.impl.IMainModule;
import com.quaralia.dl.model.MainModuleModel;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * 主页-应用Tab页的presenter类
 */

public class MainModulePresenter implements IMainModule.IPresenter {
    private PageControl control;
    private IMainModule.IView view;
    private IMainModule.IModel model;

    public MainModulePresenter(PageControl control, IMainModule.IView view) {
        this.control = control;
        this.view = view;
        // The model receives this presenter, so it can reach the view's card views through
        // getCardView.
        model = new MainModuleModel(this);
    }

    @Override
    public void start() {
        view.showShortcutMenu();
        view.showView(model.getCardList());
        view.updateCards(control.getContext());
    }


    @Override
    public void updateList() {
        model.updateList();
    }

    @Override
    public List<CardBean> getAllEditCardList() {
        return model.getAllEditCardList();
    }

    @Override
    public void updateMainModuleModel() {
        model.updateMainModuleModel();
        model.getCardList();
    }

    @Override
    public List<CardBean> getEditCardList() {
        return model.getEditCardList();
    }

    @Override
    public Map<String, View> getCardView() {
        return view.getCardView();
    }

    @Override
    public List<CardBean> getCardList() {
        return model.getCardList();
    }
}
