/*
 * Shows and changes the settings of one message type: a pin flag and a notification flag. start
 * first shows the locally stored values, then requests the server values behind a loading
 * indicator and shows them again. The toggles call the model only when the requested value differs
 * from the stored one. On failure they reapply the stored values so the switches snap back. delete
 * finishes the Activity with RESULT_OK.
 */
package com.quaralia.app.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.MessageSetContract;
import com.quaralia.app.message.SecuritySettingModel;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

public class MessageSetPresenter implements MessageSetContract.MessageSetPresenter
{
    private PageControl control;
    private MessageSetContract.MessageSetCallback view;
    private MessageSetContract.MessageSetModel model;

    public MessageSetPresenter(PageControl pageControl, MessageSetContract.MessageSetCallback callback)
    {
        control = pageControl;
        view = callback;
        model = new SecuritySettingModel(pageControl.getContext(), pageControl.getActivity().getIntent());
    }

    @Override
    public void start()
    {
        model.getMessageInfoFromLocal(new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                // The first flag is true when isTopLocal is 1; the second is true when
                // isNoDisturbLocal is 0, so isNoDisturbLocal 1 shows as false.
                view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
            {
                control.showToast(message);
            }
        });
        control.showLoading();
        model.getMessageInfoFromServer(new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                control.hideLoading();
                // Once the server call returns, the view is refreshed from the same local getters
                // as above.
                view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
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
    public void delete()
    {
        control.showLoading();
        model.delete(new ResponseCallback2<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                control.hideLoading();
                // RESULT_OK with no data tells the caller the type was deleted.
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
    public void setTopOrNot(Boolean isTop)
    {
        // Skips the request when the switch already matches the stored value, e.g. isTopLocal 1
        // and isTop true.
        if ((model.getIsTopLocal() == 1) != isTop)
        {
            control.showLoading();
            model.setTopOrNot(isTop, new ResponseCallback2<JsonObject>()
            {
                @Override
                public void onResponse(JsonObject response)
                {
                    // On success the switch is left as the user set it.
                    control.hideLoading();
                }

                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail)
                {
                    control.hideLoading();
                    control.showToast(message);
                    // On failure the view gets the stored values again, which reverts the switch
                    // the user flipped.
                    view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
                }
            });
        }
    }

    @Override
    public void setNoDisturb(Boolean isNoDisturb)
    {
        // Same inverse mapping as setStatus: isNoDisturb true corresponds to isNoDisturbLocal 0.
        if ((model.getIsNoDisturbLocal() == 0) != isNoDisturb)
        {
            control.showLoading();
            model.setNoDisturb(isNoDisturb, new ResponseCallback2<JsonObject>()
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
                    view.setStatus(model.getIsTopLocal() == 1, model.getIsNoDisturbLocal() == 0);
                }
            });
        }
    }
}
