/*
 * Drives a personal-info page: it fills the header from stored user config, loads user details
 * first from local storage and then from the server, and builds one clickable row per contact
 * field. start shows the loading indicator, and only the server callback hides it; both callbacks
 * redraw the detail rows through the view. Each row view carries its item map as its tag, holding
 * title, value and source field name, so updateInfo and the row click handler find rows and fields
 * without any other shared state. Photo upload, logout confirmation and row editing go through the
 * model, DialogUtil and the view.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IPersonalInfo;
import com.quaralia.zb.model.PersonalInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonalInfoPresenter implements IPersonalInfo.IPresenter {

    /**
     * Keys of each row's item map: the title shown, the source field name used to match rows, and
     * the value displayed.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_TAG = "KEY_TAG";
    public static final String KEY_INFO = "KEY_INFO";
    private PageControl pageControl;
    private IPersonalInfo.IView iView;
    private IPersonalInfo.IModel model;

    public PersonalInfoPresenter(PageControl pageControl, IPersonalInfo.IView iView) {
        this.pageControl = pageControl;
        this.iView = iView;
        // Every data load and photo upload goes through this model, which is built from the page
        // context.
        model = new PersonalInfoModel(pageControl.getContext());

    }

    @Override
    public void start() {
        // The indicator stays up through the local read and is hidden only when the server request
        // ends, on success or on failure.
        pageControl.showLoading();
        // The header is filled from cached config before either request returns, so name and unit
        // show at once.
        showMyName();
        model.getLocalData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Local data redraws only the detail rows; the header is left as set above.
                iView.showUserInfo(model.getUserDetailInfo());
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                pageControl.toast(s);
            }
        });
        model.getServerData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                pageControl.hideLoading();
                // After the server reply, the header is redrawn from AppConfig as well as the
                // detail rows.
                showMyName();
                iView.showUserInfo(model.getUserDetailInfo());
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                pageControl.hideLoading();
                pageControl.toast(s);
            }
        });

    }

    @Override
    public void addUserInfo(LinearLayout llPhoneInfo, Map<String, String> userInfo) {
        List<Map<String, String>> infoList = new ArrayList<>();
        // Row order is fixed: mobile, office, short, home, email. Each field name becomes the
        // row's KEY_TAG so updateInfo can find the row later.
        infoList.add(getItemMap(pageControl.getContext().getString(R.string.contact_mobile_num), userInfo, "mobile"));
        infoList.add(getItemMap(pageControl.getContext().getString(R.string.contact_office_num), userInfo, "telephoneoffice"));
        infoList.add(getItemMap(pageControl.getContext().getString(R.string.contact_short_num), userInfo, "shortmobile"));
        infoList.add(getItemMap(pageControl.getContext().getString(R.string.contact_home_num), userInfo, "telephonehome"));
        infoList.add(getItemMap(pageControl.getContext().getString(R.string.contact_mail_address), userInfo, "email"));
        // The private overload clears the layout first, so calling this again replaces the rows
        // instead of appending to them.
        addUserInfo(llPhoneInfo, infoList);
    }

    @Override
    public void quitLogin() {
        DialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext()
                        .getString(R.string.user_quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button logs out; the other listener is null, so that
                        // button just closes the dialog.
                        FrmApplication.getInstance().logout(pageControl.getContext());
                    }
                }, null);
    }

    @Override
    public void updatePhoto(String localUrl) {
        pageControl.showLoading();
        model.updateHead(localUrl, new ResponseCallback2() {
            @Override
            public void onResponse(Object object) {
                pageControl.hideLoading();
                pageControl.toast(pageControl.getContext().getString(R.string.user_change_success));
                showMyName();
                // The header refresh always runs, but detail rows are redrawn only when the model
                // holds details.
                if (model.getUserDetailInfo() != null) {
                    iView.showUserInfo(model.getUserDetailInfo());
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                pageControl.hideLoading();
                // Falls back to the generic failure text when the server message is null or empty.
                pageControl.toast(TextUtils.isEmpty(s)?pageControl.getContext().getString(R.string.user_change_fail):s);
            }
        });
    }

    @Override
    public void updateInfo(LinearLayout ll_info, String tag, String newValue) {
        if (TextUtils.isEmpty(tag) || ll_info == null)
            return;
        // Scans the rows in order and skips any without a tag; the first row whose KEY_TAG equals
        // tag gets the new text, then the scan stops. With no match the layout is unchanged.
        for (int i = 0; i < ll_info.getChildCount(); i++) {
            Object objTag = ll_info.getChildAt(i).getTag();
            if (objTag == null)
                continue;
            // Tags are expected to be the item maps set by addUserInfo; a tag of another type
            // would throw ClassCastException here.
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) objTag;
            if (TextUtils.equals(tag, map.get(KEY_TAG))) {
                TextView tv_value = ((TextView) ll_info.getChildAt(i).findViewById(R.id.tv_value));
                tv_value.setText(newValue);
                return;
            }
        }
    }

    /**
     * 初始化用户基本信息
     *
     */
    private void showMyName() {

        // optString returns an empty string for a missing key, so an absent name or unit shows as
        // blank.
        JSONObject obj = AppConfig.getInstance().getUserInfo();
        iView.showUserInfo(AppConfig.getInstance().getHeadUrl(), obj.optString("displayname"),
                obj.optString("ouname"));
    }

    /**
     * Removes every existing child, then inflates one row per map in list order, wiring each row's
     * title, value, dividers, tag and click handler.
     */
    private void addUserInfo(LinearLayout ll_info, List<Map<String, String>> mapList) {
        ll_info.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        for (int i = 0; i < mapList.size(); i++) {
            View convertView = inflater.inflate(R.layout.wpl_textinfo_signline_adapter, null);
            View toplien = convertView.findViewById(R.id.toplien);
            View middlelien = convertView.findViewById(R.id.middlelien);
            View bottomlien = convertView.findViewById(R.id.bottomlien);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            DrawableText tv_value = (DrawableText) convertView.findViewById(R.id.tv_value);
            // Divider rule: the first row shows its top line, every later row shows its middle
            // line as a separator, and the last row also shows its bottom line. A single row gets
            // top and bottom.
            if (i == 0) toplien.setVisibility(View.VISIBLE);
            else middlelien.setVisibility(View.VISIBLE);
            if (i == mapList.size() - 1) bottomlien.setVisibility(View.VISIBLE);
            String key = mapList.get(i).get(KEY_TITLE);
            String value = mapList.get(i).get(KEY_INFO);
            // The whole item map is the tag, so the click handler and updateInfo can read its
            // field name.
            convertView.setTag(mapList.get(i));
            tv_title.setText(key);
            tv_value.setText(value);
            tv_value.setDrawable(com.quaralia.ui.R.mipmap.img_arrows_btn, 3, -1, -1);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until the model holds detail info, so editing is
                    // unavailable before a load succeeds.
                    if (model.getUserDetailInfo() == null || v.getTag() == null)
                        return;
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) v.getTag();
                    TextView tv_value = (TextView) v.findViewById(R.id.tv_value);
                    // Passes the text now shown, which after updateInfo can differ from the map's
                    // KEY_INFO.
                    iView.editInfo(map, tv_value.getText().toString());
                }
            });
            ll_info.addView(convertView);
        }
    }

    /**
     * A null source map or field name gives an empty value and no KEY_TAG, so updateInfo can never
     * match that row. A field missing from the map gives a null value. Example: title "Mobile",
     * map {mobile=123}, field "mobile" gives {KEY_TITLE=Mobile, KEY_INFO=123, KEY_TAG=mobile}.
     */
    private Map<String, String> getItemMap(String title, Map<String, String> map, String fieldName) {
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put(KEY_TITLE, title);
        if (map == null || fieldName == null) {
            itemMap.put(KEY_INFO, "");
        }
        else {
            itemMap.put(KEY_INFO, map.get(fieldName));
            itemMap.put(KEY_TAG, fieldName);
        }
        return itemMap;
    }
}
