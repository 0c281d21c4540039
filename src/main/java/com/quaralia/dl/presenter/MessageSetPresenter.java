/*
 * Backs the settings screen of one message type, with a pin switch, a do-not-disturb switch and
 * delete. The model is built from the activity's intent; start asks it for local values and then
 * server values, and both successes redraw the switches from the model's local fields. The two
 * setters send a request only when the requested state differs from the stored one, and on failure
 * redraw the switches from the model's stored values.
 */
package com.quaralia.dl.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IMessageSet;
import com.quaralia.dl.model.MessageSetModel;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

public class MessageSetPresenter implements IMessageSet.IPresenter {
    private PageControl control;
    private IMessageSet.IModel model;
    private IMessageSet.IView view;

    public MessageSetPresenter(PageControl control, IMessageSet.IView view) {
        this.control = control;
        this.view = view;
        model = new MessageSetModel(control.getContext(), control.getActivity().getIntent());
    }

    @Override
    public void start() {
        model.getMessageInfoFromLocal(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // isTopLocal 1 means pinned; the second flag is true when isNoDisturbLocal is 0,
                // so stored values 1 and 0 give true, true.
                view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                control.toast(s);
            }
        });
        // The loading indicator covers only the server request; the local read shows none.
        control.showLoading();
        model.getMessageInfoFromServer(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                control.hideLoading();
                view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                control.hideLoading();
                control.toast(s);
            }
        });
    }

    @Override
    public void delete() {
        control.showLoading();
        model.delete(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                control.hideLoading();
                // RESULT_OK tells the calling activity the deletion succeeded before this screen
                // closes.
                control.getActivity().setResult(Activity.RESULT_OK);
                control.getActivity().finish();
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                control.hideLoading();
                control.toast(s);
            }
        });
    }

    @Override
    public void setTopOrNot(Boolean isTop) {
        // For example isTopLocal 1 with isTop true compare equal, so nothing is sent.
        if ((model.getIsTopLocal() == 1) != isTop) {
            control.showLoading();
            model.setTopOrNot(isTop, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    // On success nothing is redrawn here.
                    control.hideLoading();
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                    control.hideLoading();
                    control.toast(s);
                    view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
                }
            });
        }
    }

    @Override
    public void setNoDisturb(Boolean isNoDisturbNew) {
        // The new value is compared with isNoDisturbLocal == 0, the same mapping start uses:
        // stored 0 with true sends nothing.
        if ((model.getIsNoDisturbLocal() == 0) != isNoDisturbNew) {
            control.showLoading();
            model.setNoDisturb(isNoDisturbNew, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    control.hideLoading();
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                    control.hideLoading();
                    control.toast(s);
                    view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
                }
            });
        }
    }
}
