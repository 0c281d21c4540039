/*
 * Fills the personal-info page: a header with avatar URL, display name and unit name, and a list
 * of contact rows the user can tap to edit. start draws the header from AppConfig, then asks the
 * model for local data and for server data, and each answer redraws the detail info. addUserInfo
 * builds five rows from a field map. Each row view is tagged with its item map, so clicks and
 * later updateInfo calls can find the row by its field key. The presenter also uploads a new
 * avatar and confirms logout through a dialog.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.IPersonalInfo;
import com.quaralia.dl.model.PersonalInfoModel;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoPresenter implements IPersonalInfo.IPresenter {
    /**
     * Keys of each row's item map, which getItemMap builds and the row view keeps as its tag:
     * KEY_TITLE holds the label, KEY_INFO the shown value, and KEY_TAG the field key used to
     * locate the row later.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_INFO = "KEY_INFO";
    public static final String KEY_TAG = "KEY_TAG";

    private PageControl pageControl;
    private IPersonalInfo.IView iView;
    private IPersonalInfo.IModel model;

    public PersonalInfoPresenter(PageControl control, IPersonalInfo.IView iView) {
        this.pageControl = control;
        this.iView = iView;
        this.model = new PersonalInfoModel(control.getContext());
    }

    @Override
    public void start() {
        // The loading indicator is hidden only in the server-data callbacks, so it stays up after
        // the local answer and lasts until the server replies.
        pageControl.showLoading();
        // The header is drawn at once from AppConfig, before either model request answers.
        showMyName();
        model.getLocalData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Both success callbacks redraw from model.getUserDetailInfo(), so the answer that
                // arrives last decides what is shown.
                iView.showUserInfo(model.getUserDetailInfo());
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.toast(errorMsg);
            }
        });
        model.getServerData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                pageControl.hideLoading();
                showMyName();
                iView.showUserInfo(model.getUserDetailInfo());
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.hideLoading();
                pageControl.toast(errorMsg);
            }
        });
    }

    @Override
    public void addUserInfo(LinearLayout containerView, Map<String, String> map) {
        // The order of these adds is the display order. The first row gets the top divider and the
        // last the bottom divider in the private addUserInfo. A null map still gives five rows,
        // but with empty values and no KEY_TAG, so updateInfo cannot match them.
        List<Map<String, String>> lists = new ArrayList<>();
        // 初步配置
        lists.add(getItemMap(pageControl.getContext().getString(R.string.contact_mobile_num), map, "mobile"));
        lists.add(getItemMap(pageControl.getContext().getString(R.string.contact_office_num), map, "telephoneoffice"));
        lists.add(getItemMap(pageControl.getContext().getString(R.string.contact_short_num), map, "shortmobile"));
        lists.add(getItemMap(pageControl.getContext().getString(R.string.contact_home_num), map, "telephonehome"));
        lists.add(getItemMap(pageControl.getContext().getString(R.string.contact_mail_address), map, "email"));
        // Calls the private overload, because the argument is a List rather than a Map.
        addUserInfo(containerView, lists);
    }

    @Override
    public void quitLogin() {
        DialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext()
                .getString(R.string.prompt), pageControl.getContext().getString(R.string.user_quit), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout runs only inside the dialog listener, so nothing changes until the user
                // confirms.
                AppContext.getInstance().logout(pageControl.getContext());
            }
        }, null);
    }

    @Override
    public void updatePhoto(String fileName) {
        pageControl.showLoading();
        // The callback is raw, so the success value arrives as Object and is not used.
        model.updateHead(fileName, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                pageControl.hideLoading();
                pageControl.toast(pageControl.getContext().getString(R.string.user_change_success));
                // After a successful upload, showMyName reads the avatar URL from AppConfig again
                // to redraw the header; the detail rows are left as they are.
                showMyName();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                pageControl.hideLoading();
                pageControl.toast(TextUtils.isEmpty(errorMsg) ? pageControl.getContext().getString(R.string.user_change_fail) : errorMsg);
            }
        });
    }

    @Override
    public void updateInfo(LinearLayout llInfo, String key, String text) {
        // Finds the row whose tag map has a KEY_TAG equal to key and replaces its value text. Only
        // the first match changes, and an empty key, a null layout or an unknown key leaves the
        // list as it is. For example, key "email" updates the fifth row built by addUserInfo.
        if (!TextUtils.isEmpty(key) && llInfo != null) {
            for (int i = 0; i < llInfo.getChildCount(); i++) {
                Object tag = llInfo.getChildAt(i).getTag();
                // Each child is expected to carry a Map tag, as set in the private addUserInfo; a
                // child without a tag is skipped.
                if (tag != null && TextUtils.equals(key, ((Map<String, String>) tag).get(KEY_TAG))) {
                    ((TextView) llInfo.getChildAt(i).findViewById(R.id.tv_value)).setText(text);
                    return;
                }
            }
        }
    }

    /**
     * 显示我的姓名
     */
    private void showMyName() {
        // optString gives an empty string rather than failing when "displayname" or "ouname" is
        // absent.
        JSONObject userInfo = AppConfig.getInstance().getUserInfo();
        iView.showUserInfo(AppConfig.getInstance().getHeadUrl(), userInfo.optString("displayname"), userInfo
                .optString("ouname"));
    }

    private void addUserInfo(LinearLayout containerView, List<Map<String, String>> lists) {
        // Existing rows are removed first, so calling this again rebuilds the list instead of
        // appending a second set.
        containerView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        // 添加模块
        for (int i = 0; i < lists.size(); i++) {
            View view = inflater.inflate(R.layout.wpl_textinfo_signline_adapter, null);
            View lineTop = view.findViewById(R.id.toplien);
            View lineMid = view.findViewById(R.id.middlelien);
            View lineBottom = view.findViewById(R.id.bottomlien);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            DrawableText tvTxt = (DrawableText) view.findViewById(R.id.tv_value);

            // The first row shows the top line and every later row the middle line; the last row
            // also shows the bottom line, so a single row gets top and bottom. For five rows: row
            // 0 gets top, rows 1 to 4 get middle, and row 4 also gets bottom.
            if (i == 0) {
                lineTop.setVisibility(View.VISIBLE);
            } else {
                lineMid.setVisibility(View.VISIBLE);
            }
            if (i == lists.size() - 1) {
                lineBottom.setVisibility(View.VISIBLE);
            }
            CharSequence title = lists.get(i).get(PersonalInfoPresenter.KEY_TITLE);
            CharSequence valueText = lists.get(i).get(PersonalInfoPresenter.KEY_INFO);
            // The item map is kept as the view tag; the click handler and updateInfo read it back
            // from there.
            view.setTag(lists.get(i));
            tvTitle.setText(title);
            tvTxt.setText(valueText);
            tvTxt.setDrawable(com.quaralia.ui.R.mipmap.img_arrows_btn, 3, -1, -1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until the model holds user details. The current text is read
                    // from the row at click time, so it includes any value that updateInfo has
                    // set.
                    if (model.getUserDetailInfo() != null && v.getTag() != null) {
                        DrawableText tvTxt = (DrawableText) v.findViewById(R.id.tv_value);
                        iView.editInfo((Map<String, String>) v.getTag(), tvTxt.getText().toString());
                    }
                }
            });
            containerView.addView(view);
        }
    }

    private Map<String, String> getItemMap(String title, Map<String, String> map, String key) {
        Map<String, String> item = new HashMap<>();
        item.put(KEY_TITLE, title);
        // Without a map or a key, the row gets an empty value and no KEY_TAG; a key missing from a
        // non-null map stores null as KEY_INFO.
        if (map != null && (key != null)) {
            item.put(KEY_INFO, map.get(key));
            item.put(KEY_TAG, key);
        } else {
            item.put(KEY_INFO, "");
        }
        return item;
    }

}
