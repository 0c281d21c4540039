/*
 * Backs the per-type message settings screen, which covers pin to top, do not disturb and
 * deletion. start() starts two loads: a read of locally saved settings and a server fetch under
 * the loading indicator. Each success redraws both switches from the model's local flags, so
 * whichever load finishes last sets what the switches show. The toggle methods call the model only
 * when the requested state differs from the stored flag. On failure they redraw both switches from
 * the model so they fall back to the stored state. delete() ends the activity with RESULT_OK.
 */
package com.quaralia.zb.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.IMessageSet;
import com.quaralia.zb.model.MessageSetModel;
import com.google.gson.JsonObject;

public class MessageSetPresenter implements IMessageSet.IPresenter {
    private PageControl control;
    private IMessageSet.IView view;
    private IMessageSet.IModel model;

    public MessageSetPresenter(PageControl control, IMessageSet.IView view) {
        this.control = control;
        this.view = view;
        // The model reads what it needs straight from the launching intent.
        this.model = new MessageSetModel(control.getContext(), control.getActivity().getIntent());
    }

    @Override
    public void start() {
        //获取数据库中已保存的信息
        model.getMessageInfoFromLocal(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The first switch is on when the top flag is 1, and the second is on when the
                // no-disturb flag is 0. For example, top=1 and noDisturb=0 give setStatus(true,
                // true).
                view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                control.toast(errorMsg);
            }
        });

        //从服务端获取最新数据状态
        control.showLoading();
        model.getMessageInfoFromServer(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                control.hideLoading();
                // After the server fetch, the switches are redrawn from the same local getters
                // used for the saved settings.
                view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                control.hideLoading();
                control.toast(errorMsg);
            }
        });
    }

    @Override
    public void delete() {
        control.showLoading();
        model.delete(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                control.hideLoading();
                // The result is set before finish() so the calling screen receives RESULT_OK.
                control.getActivity().setResult(Activity.RESULT_OK);
                control.getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                control.hideLoading();
                control.toast(errorMsg);
            }
        });
    }

    @Override
    public void setTopOrNot(final Boolean isTop) {
        // The request is skipped when nothing would change. For example, a stored top flag of 1
        // with isTop true gives true == true, so no request is sent.
        if ((model.getIsTopLocal() == 1) != isTop) {
            control.showLoading();
            model.setTopOrNot(isTop, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    // On success nothing is redrawn, because the switch already shows the
                    // requested state.
                    control.hideLoading();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    control.hideLoading();
                    control.toast(errorMsg);
                    view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
                }
            });
        }
    }

    @Override
    public void setNoDisturb(final Boolean isEnoughDisturb) {
        // isEnoughDisturb true corresponds to a stored flag of 0. A stored flag of 1 with a
        // request of false gives false == false, so no request is sent.
        if ((model.getIsNoDisturbLocal() == 0) != isEnoughDisturb) {
            control.showLoading();
            model.setNoDisturb(isEnoughDisturb, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    control.hideLoading();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    control.hideLoading();
                    control.toast(errorMsg);
                    view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
                }
            });
        }
    }
}
