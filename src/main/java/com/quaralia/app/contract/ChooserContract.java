/*
 * Declares an option chooser's model, view callback and presenter. The model fetches options and
 * submits the choice through ResponseCallback2<JsonObject> callbacks and exposes the option list,
 * selection, title and hint; the callback shows an empty state or dismisses; the presenter binds a
 * DrawableText, image, title and layouts and checks validity.
 */
package com.quaralia.app.contract;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface ChooserContract {

    interface ChooserModel {
        Map<String, String> getSelectedOption();
        void requestSubmit(ResponseCallback2<JsonObject> callback);
        void requestOptions(ResponseCallback2<JsonObject> callback);
        List<Map<String, String>> getOptionList();
        String getTitle();
        void clearSelection();
        String getHint();
    }

    interface ChooserCallback {
        void showEmpty();
        void dismiss();
    }

    interface ChooserPresenter extends BasePresenter {
        void bindViews(DrawableText drawableText, ImageView targetIv, TextView titleTv, LinearLayout parentLl);
        void bindLayout(LinearLayout layoutLl);

        boolean isValid();
    }
}
