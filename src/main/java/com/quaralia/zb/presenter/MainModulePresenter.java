/*
 * Links the module page's view to MainModuleModel. start has the view show the shortcut menu,
 * render the model's card list and update its cards with the page Context. The other methods
 * forward to the model, except getCardView, which asks the view.
 */
package com.quaralia.zb.presenter;

import android.view.View;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.impl.IMainModule;
import com.quaralia.zb.model.MainModuleModel;

import java.util.List;
import java.util.Map;

public class MainModulePresenter implements IMainModule.IPresenter {

	private PageControl control;
	private IMainModule.IView view;
	private IMainModule.IModel model;

	public MainModulePresenter(PageControl control, IMainModule.IView view) {
		this.control = control;
		this.view = view;

		// The model receives this presenter, so it can call back into the presenter's methods.
		this.model = new MainModuleModel(this);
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
	public List<CardBean> getCardList() {
		return model.getCardList();
	}

	@Override
	public List<CardBean> getEditCardList() {
		return model.getEditCardList();
	}

	@Override
	public Map<String, View> getCardView() {
		return view.getCardView();
	}
}
