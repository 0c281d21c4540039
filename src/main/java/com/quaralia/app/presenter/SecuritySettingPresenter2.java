package com.quaralia.app.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.SwitchContract;
import com.quaralia.app.message.SecuritySettingModel;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

public class SecuritySettingPresenter2 implements SwitchContract.SwitchPresenter
{
    private PageControl control;
    private SwitchContract.SwitchCallback view;
    private SwitchContract.SwitchModel model;

    public SecuritySettingPresenter2(PageControl pageControl, SwitchContract.SwitchCallback callback)
    {
        control = pageControl;
        view = callback;
        model = new SecuritySettingModel(pageControl.getContext(), pageControl.getActivity().getIntent());
    }

    @Override
    public void start()
    {
        model.requestReset(new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                view.applySwitch(model.getSwitchState() == 1, model.getDefaultState() == 0);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
            {
                control.showToast(message);
            }
        });
        control.showLoading();
        model.requestDefault(new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                control.hideLoading();
                view.applySwitch(model.getSwitchState() == 1, model.getDefaultState() == 0);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
            {
                control.hideLoading();
                control.showToast(message);
            }
        });
    }

    @Override
    public void onToggle()
    {
        control.showLoading();
        model.requestState(new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                control.hideLoading();
                control.getActivity().setResult(Activity.RESULT_OK);
                control.getActivity().finish();
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
            {
                control.hideLoading();
                control.showToast(message);
            }
        });
    }

    @Override
    public void onSwitchChanged(Boolean isChecked)
    {
        if ((model.getSwitchState() == 1) != isChecked)
        {
            control.showLoading();
            model.requestSwitchFlag(isChecked, new ResponseCallback2<JsonObject>()
            {
                @Override
                public void onResponse(JsonObject response)
                {
                    control.hideLoading();
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
                {
                    control.hideLoading();
                    control.showToast(message);
                    view.applySwitch(model.getSwitchState() == 1, model.getDefaultState() == 0);
                }
            });
        }
    }

    @Override
    public void onSwitchLocked(Boolean isLocked)
    {
        if ((model.getDefaultState() == 0) != isLocked)
        {
            control.showLoading();
            model.requestSwitch(isLocked, new ResponseCallback2<JsonObject>()
            {
                @Override
                public void onResponse(JsonObject response)
                {
                    control.hideLoading();
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
                {
                    control.hideLoading();
                    control.showToast(message);
                    view.applySwitch(model.getSwitchState() == 1, model.getDefaultState() == 0);
                }
            });
        }
    }
}
