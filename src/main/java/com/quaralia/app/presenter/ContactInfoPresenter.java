/*
 * Drives a contact-details page: it shows the signed-in user's header from AppConfig, loads form
 * fields through the model and builds one tappable row per contact field into a LinearLayout.
 * start fires two model requests side by side, and only the user-fields callbacks hide the loading
 * indicator, rebinding the header and fields when their reply arrives. Each row carries its source
 * map as a view tag. bindField reads that tag to find a row by key, and the row click listener
 * hands the map and the displayed text back to the view. onFieldChanged submits an edit and
 * refreshes the header on success.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.FormContract;
import com.quaralia.app.message.PersonalPhotoPresenter;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactInfoPresenter implements FormContract.FormPresenter {
    private PageControl control;
    private FormContract.FormCallback view;
    private FormContract.FieldModel model;

    public ContactInfoPresenter(PageControl pageControl, FormContract.FormCallback callback) {
        control = pageControl;
        view = callback;
        model = new PersonalPhotoPresenter(pageControl.getContext());
    }

    @Override
    public void start() {
        // Loading is shown once for both requests and is hidden only by the requestUserFields
        // callbacks, not by requestFields.
        control.showLoading();
        // Binds the stored profile at once so the header is filled before any network reply.
        bindUserInfo();
        model.requestFields(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                view.showFields(model.getFields());
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail) {
                // A failed field request leaves hiding the loading indicator to the second
                // request.
                control.showToast(message);
            }
        });
        model.requestUserFields(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                control.hideLoading();
                // Rebinds the header and redraws the fields when this reply arrives, so both
                // reflect what AppConfig and the model hold at that point.
                bindUserInfo();
                view.showFields(model.getFields());
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail) {
                control.hideLoading();
                control.showToast(message);
            }
        });
    }

    @Override
    public void bindFields(LinearLayout layout, Map<String, String> data) {
        // Five rows are built in a fixed order: mobile, office, short number, home and email; each
        // title comes from a string resource and each key selects its value from data.
        List<Map<String, String>> list = new ArrayList<>();
        list.add(buildContactItem(control.getContext().getString(R.string.contact_mobile_num), data, "mobile"));
        list.add(buildContactItem(control.getContext().getString(R.string.contact_office_num), data, "telephoneoffice"));
        list.add(buildContactItem(control.getContext().getString(R.string.contact_short_num), data, "shortmobile"));
        list.add(buildContactItem(control.getContext().getString(R.string.contact_home_num), data, "telephonehome"));
        list.add(buildContactItem(control.getContext().getString(R.string.contact_mail_address), data, "email"));
        addInfoRows(layout, list);
    }

    @Override
    public void onFormLoad() {
        // Asks the user to confirm and, on the positive button, exits the whole app through
        // AppContext; no listener is passed for the other button.
        DialogUtil.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.prompt),
                control.getContext().getString(R.string.user_quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.getInstance().exitApp((Context) control.getContext());
                    }
                }, null);
    }

    @Override
    public void onFieldChanged(String newValue) {
        control.showLoading();
        // The response body is not read, so the untyped callback is enough; success is shown by a
        // toast and a header rebind.
        model.requestField(newValue, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                control.hideLoading();
                control.showToast(control.getContext().getString(R.string.user_change_success));
                bindUserInfo();
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorDetail) {
                control.hideLoading();
                // Falls back to the user_change_fail string when the server message is null or
                // empty.
                control.showToast(TextUtils.isEmpty(message) ? control.getContext().getString(R.string.user_change_fail) : message);
            }
        });
    }

    @Override
    public void bindField(LinearLayout view, String key, String text) {
        // Without a key or a layout there is nothing to search, so the call does nothing.
        if (TextUtils.isEmpty(key) || view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            // Rows built by addInfoRows carry their item map as tag; rows with no tag are skipped.
            Object child = view.getChildAt(i).getTag();
            // Only the first row whose KEY_TAG equals key is updated, and the loop stops there;
            // rows built from null data have no KEY_TAG and never match.
            if (child != null && TextUtils.equals(key, ((Map<String, String>) child).get("KEY_TAG"))) {
                ((TextView) view.getChildAt(i).findViewById(R.id.tv_value)).setText(text);
                break;
            }
        }
    }

    private void bindUserInfo() {
        // optString yields an empty string for an absent field, so the header receives "" rather
        // than null for name and department.
        JSONObject userInfo = AppConfig.getInstance().getUserInfo();
        String userName = userInfo.optString("displayname");
        String userDept = userInfo.optString("ouname");
        String avatar = AppConfig.getInstance().getUserGuid();
        view.showField(avatar, userName, userDept);
    }

    private void addInfoRows(LinearLayout layout, List<Map<String, String>> list) {
        // Clears earlier rows so a repeated call replaces the list instead of appending to it.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(control.getContext());
        for (int i = 0; i < list.size(); i++) {
            View row = inflater.inflate(R.layout.wpl_textinfo_signline_adapter, null);
            View topLineView = row.findViewById(R.id.toplien);
            View mdLineView = row.findViewById(R.id.middlelien);
            View btLineView = row.findViewById(R.id.bottomlien);
            TextView titleTextView = (TextView) row.findViewById(R.id.tv_title);
            DrawableText valueTextView = (DrawableText) row.findViewById(R.id.tv_value);
            // The first row shows its top line and every later row its middle line, and the last
            // row also shows its bottom line; a single item therefore shows both top and bottom.
            if (i == 0) {
                topLineView.setVisibility(View.VISIBLE);
            } else {
                mdLineView.setVisibility(View.VISIBLE);
            }
            if (i == list.size() - 1) {
                btLineView.setVisibility(View.VISIBLE);
            }
            String titleStr = list.get(i).get("KEY_TITLE");
            String infoStr = list.get(i).get("KEY_INFO");
            // The whole item map becomes the tag; bindField and the click listener below both read
            // it back.
            row.setTag(list.get(i));
            titleTextView.setText(titleStr);
            valueTextView.setText(infoStr);
            valueTextView.setDrawable(R.mipmap.img_arrows_btn, 3, -1, -1);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored until the model holds fields, so a tap before requestFields
                    // completes does nothing.
                    if (model.getFields() == null || view.getTag() == null) {
                        return;
                    }
                    DrawableText valueTextView = (DrawableText) view.findViewById(R.id.tv_value);
                    // Passes the row's item map together with the text currently displayed, which
                    // differs from KEY_INFO once bindField has updated the row.
                    ContactInfoPresenter.this.view.showFieldWithValue((Map<String, String>) view.getTag(), valueTextView.getText().toString());
                }
            });
            layout.addView(row);
        }
    }

    private Map<String, String> buildContactItem(String title, Map<String, String> data, String key) {
        Map<String, String> map = new HashMap<>();
        map.put("KEY_TITLE", title);
        // With null data or key the row gets an empty value and no KEY_TAG, so bindField cannot
        // target it; a key absent from data stores null as KEY_INFO.
        if (data != null && key != null) {
            map.put("KEY_INFO", data.get(key));
            map.put("KEY_TAG", key);
        } else {
            map.put("KEY_INFO", "");
        }
        return map;
    }
}
