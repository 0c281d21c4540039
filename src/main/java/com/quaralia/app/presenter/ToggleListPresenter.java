/*
 * Loads all message types and lets each one be switched. getAllMsgType fetches the list behind a
 * loading indicator and passes it to the view. setNoDisturb sends one item's new state by its list
 * position. On a failed change the whole list is shown again from the model so the switch returns
 * to the stored state.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;

import com.quaralia.app.contract.NotificationSettingContract;
import com.quaralia.app.message.ToggleListModel;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

public class ToggleListPresenter implements NotificationSettingContract.NotificationSettingPresenter {

    private NotificationSettingContract.NotificationSettingCallback view;
    private PageControl control;
    private NotificationSettingContract.NotificationSettingModel model;

    public ToggleListPresenter(NotificationSettingContract.NotificationSettingCallback view, PageControl control) {
        this.view = view;
        this.control = control;
        model = new ToggleListModel(control.getContext());
    }

    @Override
    public void getAllMsgType() {
        control.showLoading();
        model.requestAllMsgType(new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                control.hideLoading();
                view.showAllMsgType(model.getAllMsgType());
            }

            @Override
            public void onFailure(int statusCode, @Nullable String reason, @Nullable JsonObject errorDetail) {
                control.hideLoading();
                control.showToast(reason);
            }
        });
    }

    @Override
    public void setNoDisturb(Boolean isChecked, final int position) {
        final Map<String, Object> data = model.getAllMsgType().get(position);
        // old is true only when the item has "isenable" and that value converts to 1; an absent
        // key counts as false.
        Object old = (data.containsKey("isenable") && (NumberUtil.toInt(data.get("isenable")) == 1));
        // The request goes out only when old equals isChecked; otherwise the method returns
        // without calling the model.
        if (old != isChecked) {
            return;
        }
        control.showLoading();
        model.setNoDisturb(isChecked, position, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                control.hideLoading();
            }

            @Override
            public void onFailure(int statusCode, @Nullable String reason, @Nullable JsonObject errorDetail) {
                control.hideLoading();
                // Showing the model's list again resets the switch that failed to save.
                view.showAllMsgType(model.getAllMsgType());
            }
        });
    }
}
