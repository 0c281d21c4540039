/*
 * Declares a form's model, callback and presenter. FieldModel adds a per-field request to
 * ChooserModel, so one model serves both a chooser and form fields; fields travel as String maps.
 */
package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.Map;

public interface FormContract {

    /**
     * Extending ChooserModel means an implementation must also supply every chooser method.
     */
    interface FieldModel extends ChooserContract.ChooserModel {
        void requestField(String fieldName, ResponseCallback2 callback);
    }


    interface FormCallback {
        void showFields(Map<String, String> fields);

        void showField(String fieldName, String fieldDesc, String fieldValue);

        void showFieldWithValue(Map<String, String> fields, String value);

    }

    interface FormPresenter extends BasePresenter {
        void bindFields(LinearLayout parentLl, Map<String, String> fields);
        void bindField(LinearLayout parentLl, String fieldName, String fieldValue);
        void onFormLoad();
        void onFieldChanged(String fieldName);
    }
}
