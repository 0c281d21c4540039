/*
 * Loads all message types for the notification settings list and changes one type's no-disturb
 * flag by list index. Loading shows an indicator and hands the model's list to the view; a failed
 * change redraws the list from the model.
 */
package com.quaralia.dl.presenter;

import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.dl.impl.INotificationSetting;
import com.quaralia.dl.model.NotificationSettingModel;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

public class NotificationSettingPresenter implements INotificationSetting.IPresenter {

    private INotificationSetting.IView view;
    private INotificationSetting.IModel model;
    private PageControl pageControl;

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
            public void onResponse(Object obj) {
                pageControl.hideLoading();
                view.showAllMsgType(model.getAllMsgType());
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                pageControl.hideLoading();
                pageControl.toast(s);
            }
        });
    }

    @Override
    public void setNoDisturb(final Boolean noDisturbNew, final int index) {
        // index must be within the loaded list; objMap comes from the model's last successful
        // load.
        Map<String, Object> objMap = model.getAllMsgType().get(index);
        boolean isnodisturblocal = false;
        if (objMap.containsKey("isenable")) {
            // Only isenable equal to 1 makes the local flag true; a missing key or any other
            // number leaves it false.
            int temp = NumberUtil.toInt(objMap.get("isenable"));
            if (temp == 1) {
                isnodisturblocal = true;
            }
        }
        // A request goes out only when that flag equals noDisturbNew: isenable 1 with true sends
        // one, isenable 0 with true sends nothing.
        if (Boolean.valueOf(isnodisturblocal) == noDisturbNew) {
            pageControl.showLoading();
            model.setNoDisturb(noDisturbNew, index, new ResponseCallback2() {
                @Override
                public void onResponse(Object obj) {
                    pageControl.hideLoading();
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                    pageControl.hideLoading();
                    view.showAllMsgType(model.getAllMsgType());
                }
            });
        }
    }
}
