/*
 * Loads every message type for the notification settings screen and sets do not disturb per type.
 * getAllMsgType fetches the list under the loading indicator and shows the model's list.
 * setNoDisturb reads the row at pos from that same list, so it relies on a completed fetch.
 */
package com.quaralia.zb.presenter;

import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.INotificationSetting;
import com.quaralia.zb.model.NotificationSettingModel;
import com.google.gson.JsonObject;

import java.util.Map;

public class NotificationSettingPresenter implements INotificationSetting.IPresenter {
    private INotificationSetting.IView view;
    private PageControl pageControl;
    private INotificationSetting.IModel model;

    public NotificationSettingPresenter(INotificationSetting.IView view, PageControl pageControl) {
        this.view = view;
        this.pageControl = pageControl;
        model = new NotificationSettingModel(pageControl.getContext());
    }

    @Override
    public void getAllMsgType() {
        pageControl.showLoading();
        model.requestAllMsgType(new ResponseCallback2() {
            @Override
            public void onResponse(Object result) {
                pageControl.hideLoading();
                view.showAllMsgType(model.getAllMsgType());
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.hideLoading();
                pageControl.toast(errorMsg);
            }
        });
    }

    @Override
    public void setNoDisturb(final Boolean isEnoughDisturb, final int pos) {
        // pos must be a valid index into the model's list from the last fetch.
        Map<String, Object> dataMap = model.getAllMsgType().get(pos);
        // The model is called only when "isenable" equals 1 and isEnoughDisturb is true, or when
        // "isenable" is absent or not 1 and isEnoughDisturb is false. For example, "isenable" = 1
        // with true sends a request.
        if (Boolean.valueOf(dataMap.containsKey("isenable") && NumberUtil.parseInt(dataMap.get("isenable")) == 1) == isEnoughDisturb) {
            pageControl.showLoading();
            model.setNoDisturb(isEnoughDisturb, pos, new ResponseCallback2() {
                @Override
                public void onResponse(Object result) {
                    pageControl.hideLoading();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    pageControl.hideLoading();
                    // On failure the model's list is shown again to reset the switches; unlike the
                    // fetch, no toast is shown.
                    view.showAllMsgType(model.getAllMsgType());
                }
            });
        }
    }
}
