/*
 * Drives a contact's detail page: it reads the user guid and sequence id from the launching
 * intent, loads the profile from local storage and then from the server, and asks the view to
 * redraw after each load. addShortcutMenu and addUserInfo fill the view's containers, and every
 * button and row gets an integer tag with this presenter as its click listener. onClick routes on
 * that tag to dialling, texting, chatting through an IM plugin, composing mail or copying text.
 * One OptionDialog is reused for every pop-up, and each time its title, items and listener are
 * replaced. Placing a call or text records the contact as recent, so finishPage posts a
 * RecentUpdate event before closing the activity.
 */
package com.quaralia.dl.presenter;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.dl.impl.IContactDetail;
import com.quaralia.dl.model.ContactDetailModel;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.call.PhoneCallUtil;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.actionsheet.OptionDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 联系人详情
 */
public class ContactDetailPresenter implements View.OnClickListener, IContactDetail.IPresenter {
    /**
     * 最近联系人更新的事件id
     */
    public static int RecentUpdate = 10;

    /**
     * 点击事件标识
     */
    private int TAG_NONE = -1;
    /**
     * Tags stored on each clickable view by addInfo and getText; onClick reads them back to choose
     * the action, and TAG_NONE marks rows that only offer copying.
     */
    private int TAG_SENDMSG = 0, TAG_CALL = 1, TAG_IM = 2, TAG_EMAIL = 3;

    private PageControl control;
    private IContactDetail.IModel model;
    private IContactDetail.IView iView;
    private OptionDialog actionSheet;
    /**
     * Row position passed to addInfo: ITEM_TOP clears the container before adding, and ITEM_BOTTOM
     * shows the bottom divider instead of the middle one.
     */
    private final int ITEM_TOP = 1, ITEM_BOTTOM = -1, ITEM_MIDDLE = 0;
    /**
     * Set by call once a number has been dialled or texted, and never reset, so a single call
     * during the page's lifetime makes finishPage post the RecentUpdate event.
     */
    private boolean isRecentUpdate = false;

    /**
     * getStringExtra yields null for an absent extra, and that null is handed straight to the
     * model; the dialog built here is shared by every handler in onClick.
     */
    public ContactDetailPresenter(PageControl control, IContactDetail.IView iView) {
        this.control = control;
        this.iView = iView;
        String userguid = control.getActivity().getIntent().getStringExtra("userguid");
        String sequenceid = control.getActivity().getIntent().getStringExtra("sequenceid");
        model = new ContactDetailModel(control.getContext(), userguid, sequenceid);
        actionSheet = new OptionDialog(control.getActivity());
    }

    /**
     * The shortcut menu is shown at once, and the server request starts only after the local read
     * has finished, on success or failure alike, so cached data is drawn before the server copy
     * replaces it.
     */
    @Override
    public void start() {
        iView.showShortcutMenu();
        model.getLocalData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                iView.showUserInfo();
                //加载服务器数据
                getServerData();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
                // A failed local read still redraws the view and still goes on to the server load.
                control.showToast(msg);
                iView.showUserInfo();
                //加载服务器数据
                getServerData();
            }
        });
    }

    /**
     * 当用户详情各种按钮点击时
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every view wired by addInfo or getText carries an Integer tag, which is unboxed here to
        // pick the branch.
        int tag = (int) v.getTag();
        if (tag == TAG_CALL || tag == TAG_SENDMSG) {
            // A TextView here is a shortcut button; any other view is treated as an info row, and
            // only a LinearLayout row opens the action sheet.
            if (!(v instanceof TextView)) {
                //点击信息行时，弹出拨号、复制、添加联系人选项
                if (v instanceof LinearLayout) {
                    // The row's number is read back from its tv_info text, and an empty value or
                    // one containing an asterisk is ignored.
                    final String phonenum = ((TextView) v.findViewById(R.id.tv_info)).getText().toString().trim();
                    if (phonenum.contains("*") || TextUtils.isEmpty(phonenum)) {
                        return;
                    }
                    actionSheet.setTitle(phonenum);
                    // Three items in fixed order: position 0 dials or texts according to the row's
                    // tag, 1 copies the number, 2 opens the system insert-contact screen.
                    actionSheet.setItems(control.getContext().getString(R.string.contact_call_phone), control.getContext().getString(R.string.copy), control.getContext().getString(R.string.contact_add_contact));
                    actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            if (position == 0) {
                                call(tag, phonenum);
                            } else if (position == 1) {
                                ClipboardUtil.copy(control.getContext(), phonenum);
                                control.showToast(control.getContext().getString(R.string.copy_success));
                            } else if (position == 2) {
                                addToContacts(model.getUserDetailInfo().get("displayname"), phonenum);
                            }
                        }
                    });
                    actionSheet.show();
                }
                // Row clicks end here whether or not the sheet was shown, so they never reach the
                // permission checks below.
                return;
            }
            // When the permission is missing it is requested and this click is dropped, so the
            // user has to tap again after granting it.
            if (tag == TAG_CALL && !PermissionUtil.checkPermission(control.getContext(), PermissionUtil.PERMISSION_CALL_PHONE)) {
                PermissionUtil.requestPermission(control.getContext(), PermissionUtil.PERMISSION_CALL_PHONE, PermissionUtil.PERMISSION_CALL_PHONE_TIP);
                return;
            }
            if (tag == TAG_SENDMSG && !PermissionUtil.checkPermission(control.getContext(), PermissionUtil.PERMISSION_SEND_SMS)) {
                PermissionUtil.requestPermission(control.getContext(), PermissionUtil.PERMISSION_SEND_SMS, PermissionUtil.PERMISSION_SEND_SMS_TIP);
                return;
            }
            // The usable numbers are gathered in the order mobile, office, home, skipping empty
            // ones and any that contain an asterisk.
            List<String> list = new ArrayList<>();
            Map<String, String> userInfo = model.getUserDetailInfo();
            String mobile = userInfo.get("mobile");
            String telOffice = userInfo.get("telephoneoffice");
            String telHome = userInfo.get("telephonehome");

            if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) {
                list.add(mobile);
            }
            if (!TextUtils.isEmpty(telOffice) && !telOffice.contains("*")) {
                list.add(telOffice);
            }
            if (!TextUtils.isEmpty(telHome) && !telHome.contains("*")) {
                list.add(telHome);
            }

            final String[] menus = list.toArray(new String[list.size()]);
            // Example: with mobile and office set and home empty the list has two entries, so a
            // picker is shown; exactly one entry acts at once, and none does nothing.
            if (menus.length > 1) {
                actionSheet.setTitle(control.getContext().getString(R.string.contact_select_num));
                actionSheet.setItems(menus);
                actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // menus is captured by the listener, so position indexes the same array
                        // that was shown as items.
                        ContactDetailPresenter.this.call(tag, menus[position]);
                    }
                });
                actionSheet.show();
            } else if (menus.length == 1) {
                call(tag, menus[0]);
            }
        } else if (tag == TAG_IM) {
            // errorinfo starts as the data-error text and is toasted whenever no chat page is
            // opened: user info missing, sequence id empty, or a self-chat blocked.
            String sequenceid = null;
            String errorinfo = control.getContext().getString(R.string.status_data_error);
            Map<String, String> userInfo = model.getUserDetailInfo();
            if (userInfo != null) {
                sequenceid = userInfo.get("sequenceid");
                if (!TextUtils.isEmpty(sequenceid)) {
                    //使用fastmsg插件时，不能与自己聊天
                    if (!"fastmsg".equals(model.getIMPluginName()) || !TextUtils.equals(sequenceid,
                            AppConfig.getInstance().getUser().optString("sequenceid"))) {
                        // Arguments for the IM plugin's openNewPage provider, asking it to open a
                        // chat with this user; usertype is passed as the string "1".
                        Map<String, Object> map = new HashMap<>();
                        map.put("method", "goChatting");
                        map.put("sequenceid", sequenceid);
                        map.put("name", userInfo.get("displayname"));
                        map.put("usertype", "1");
                        PluginManager.getInstance().callProvider(control.getContext(), model.getIMPluginName(),
                                "provider", "openNewPage", map,
                                new ResponseCallback2<JsonObject>() {
                                    @Override
                                    public void onResponse(JsonObject response) {
                                        // The detail page closes only after the plugin reports
                                        // that the chat page opened.
                                        control.getActivity().finish();
                                    }

                                    @Override
                                    public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
                                        control.showToast(msg);
                                    }
                                });

                        // Returning here skips the error toast below.
                        return;
                    } else {
                        errorinfo = control.getContext().getString(R.string.contact_chatto_self_warning);
                    }
                }
            }
            control.showToast(errorinfo);
        } else if (tag == TAG_EMAIL) {
            // Nothing at all happens when the model has no user info.
            if(model.getUserDetailInfo() != null){
                String toUserguid = model.getUserDetailInfo().get("userguid");
                String toUsername = model.getUserDetailInfo().get("displayname");
                if (!TextUtils.isEmpty(toUserguid) && !TextUtils.isEmpty(toUsername)) {
                    String url = model.getMailSendUrl();
                    // The parameters are joined with '?' or '&' depending on whether the base URL
                    // already has a query, so "page?x=1" becomes
                    // "page?x=1&touserguid=...&tousername=...".
                    url += url.contains("?") ? "&" : "?";
                    url += "touserguid=" + toUserguid + "&" + "tousername=" + toUsername;
                    Map<String, String> param = new HashMap<>();
                    param.put("pageurl", url);
                    // The plugin is called by path with a null callback, so no outcome comes back
                    // to this page.
                    PluginManager.getInstance().callByPath(control.getContext(), "ejs.provider.openNewPage", param, null);
                } else {
                    control.showToast(control.getContext().getString(R.string.status_data_error));
                }
            }
        } else if (tag == TAG_NONE) {
            // TAG_NONE rows (email, department, title) offer only copying of their displayed text;
            // an empty row does nothing.
            final String text = ((TextView) v.findViewById(R.id.tv_info)).getText().toString();
            if (!TextUtils.isEmpty(text)) {
                actionSheet.setTitle(text);
                // setItems replaces the reused dialog's items, so copy is the only item; position 0
                // copies.
                actionSheet.setItems(control.getContext().getString(R.string.copy));
                actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        if (position == 0) {
                            ClipboardUtil.copy(control.getContext(), text);
                            control.showToast(control.getContext().getString(R.string.copy_success));
                        }
                    }
                });
                actionSheet.show();
            }
        }
    }

    /**
     * Fills the header (name, gender icon, avatar) and rebuilds the info rows from the model's
     * current detail map, and does nothing when the map is null. Because the first row is added
     * with ITEM_TOP, which clears the container, a repeated call replaces the rows instead of
     * appending them.
     */
    @Override
    public void addUserInfo(DrawableText tvName, ImageView profileImage, TextView tvProfile, LinearLayout container) {
        Map<String, String> userInfo = model.getUserDetailInfo();
        if (userInfo != null) {
            String userName = userInfo.get("displayname");
            String sex = userInfo.get("sex");
            String photoPath = userInfo.get("photourl");
            String ouName = userInfo.get("ouname");
            String ouNameParent = userInfo.get("baseouname");
            String mobile = userInfo.get("mobile");
            String telHome = userInfo.get("telephonehome");
            String telOffice = userInfo.get("telephoneoffice");
            String email = userInfo.get("email");
            String title = userInfo.get("title");

            tvName.setText(userName);
            int sexSize = DensityUtil.dp2px(control.getContext(), 18);
            // Gender is matched against the localized man and woman strings; any other value adds
            // no icon.
            if (TextUtils.equals(control.getContext().getString(R.string.contact_man), sex)) {
                tvName.setDrawable(R.mipmap.img_boy_tag, 3, sexSize, sexSize);
            } else if (TextUtils.equals(control.getContext().getString(R.string.contact_woman), sex)) {
                tvName.setDrawable(R.mipmap.img_girl_tag, 3, sexSize, sexSize);
            }
            // A null display name is replaced by a placeholder string for the avatar loader.
            AvatarLoader.load(profileImage, tvProfile, userName == null ? control.getContext().getString(R.string.contact_no_net_username) : userName,
                    AppConfig.getInstance().getPhotoUrl(photoPath));
            //联系部门显示上级部门-当前部门
            String ouNameShow = "";
            // Example: parent "Sales" and unit "East" give "Sales-East"; if either is missing,
            // nulls become empty strings and the other shows alone, and with both missing the row
            // is empty.
            if (!TextUtils.isEmpty(ouNameParent) && !TextUtils.isEmpty(ouName)) {
                ouNameShow = ouNameParent + "-" + ouName;
            } else {
                ouNameParent = ouNameParent == null ? "" : ouNameParent;
                ouName = ouName == null ? "" : ouName;
                ouNameShow = ouNameParent + ouName;
            }

            // Rows are added in a fixed order, and every phone row is tagged TAG_CALL, so choosing
            // position 0 in a row's sheet dials and never texts.
            addInfo(container, ITEM_TOP, control.getContext().getString(R.string.contact_mobile_num), mobile, TAG_CALL);
            addInfo(container, ITEM_MIDDLE, control.getContext().getString(R.string.contact_office_num), telOffice, TAG_CALL);
            addInfo(container, ITEM_MIDDLE, control.getContext().getString(R.string.contact_home_num), telHome, TAG_CALL);
            addInfo(container, ITEM_MIDDLE, control.getContext().getString(R.string.contact_mail_address), email, TAG_NONE);
            addInfo(container, ITEM_MIDDLE, control.getContext().getString(R.string.contact_dept), ouNameShow, TAG_NONE);

            // Each secondary department adds one more department row between the primary
            // department row and the title row.
            List<Map<String, String>> secondList = model.getSecondOUList();
            if (secondList != null && !secondList.isEmpty()) {
                for (Map<String, String> map : secondList) {
                    addInfo(container, ITEM_MIDDLE, control.getContext().getString(R.string.contact_dept), map.get("secondouname"), TAG_NONE);
                }
            }
            // The title is always the last row, drawn with the bottom divider.
            addInfo(container, ITEM_BOTTOM, control.getContext().getString(R.string.contact_duty), title, TAG_NONE);
        }
    }

    /**
     * 点击文本框时打电话或发短信
     */
    private void call(int tag, String numStr) {
        // Any tag other than TAG_CALL sends an SMS; onClick only ever passes TAG_CALL or
        // TAG_SENDMSG.
        if (tag == TAG_CALL) {
            PhoneCallUtil.call(control.getContext(), numStr);
        } else {
            DeviceUtil.sendSms(control.getContext(), numStr);
        }

        // After either action the contact is recorded as recent and the flag read by finishPage is
        // raised.
        model.addCurrentContact();
        isRecentUpdate = true;
    }

    /**
     * The message and phone buttons are always added; IM appears only when a plugin name is set,
     * and mail only when the send URL is non-empty.
     */
    @Override
    public void addShortcutMenu(LinearLayout container) {
        container.addView(getText(control.getContext().getString(R.string.contact_message), R.mipmap.img_note_address_btn, TAG_SENDMSG));
        container.addView(getText(control.getContext().getString(R.string.contact_phone), R.mipmap.img_phone_address_btn, TAG_CALL));
        if (model.getIMPluginName() != null) {
            container.addView(getText(control.getContext().getString(R.string.contact_im), R.mipmap.img_micro_msg_address_btn, TAG_IM));
        }
        if (!TextUtils.isEmpty(model.getMailSendUrl())) {
            container.addView(getText(control.getContext().getString(R.string.contact_mail), R.mipmap.img_email_address_btn, TAG_EMAIL));
        }
    }

    /**
     * 页面结束时调用
     */
    @Override
    public boolean finishPage() {
        // Observers are notified only if this page placed a call or sent a text.
        if (isRecentUpdate) {
            MessageEvent2 msg = new MessageEvent2(RecentUpdate);
            EventBus.getDefault().post(msg);
        }

        control.getActivity().finish();
        // The activity is finished here, and the return value is false in every case.
        return false;
    }

    /**
     * The loading indicator is dismissed on both outcomes; on success the view redraws from the
     * refreshed model, and on failure an empty message is replaced by the server-error text.
     */
    private void getServerData() {
        control.showLoading();
        model.getServerData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                control.dismissLoading();
                iView.showUserInfo();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
                control.dismissLoading();
                control.showToast(TextUtils.isEmpty(msg) ? control.getContext().getString(R.string.status_server_error) : msg);
            }
        });
    }

    /**
     * Inflates one label/value row, tags its clickable part and sets this presenter as its
     * listener; null name or text shows as empty, and gravity decides which divider is visible.
     */
    private void addInfo(LinearLayout parent, int gravity, String name, String text, int tag) {
        View item = View.inflate(control.getContext(), R.layout.wpl_textinfo_adapter, null);
        View parentView = item.findViewById(R.id.ll_btn);
        View middleLine = item.findViewById(R.id.ll_line_middle);
        View bottomLine = item.findViewById(R.id.ll_line_bottom);
        TextView tvName = (TextView) item.findViewById(R.id.tv_title);
        TextView tvInfo = (TextView) item.findViewById(R.id.tv_info);

        tvName.setText(name == null ? "" : name);
        tvInfo.setText(text == null ? "" : text);
        parentView.setTag(tag);
        parentView.setOnClickListener(this);
        if (gravity == ITEM_TOP) {
            // A top row empties the parent first, so each pass of addUserInfo rebuilds the whole
            // list.
            parent.removeAllViews();
            middleLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        } else if (gravity == ITEM_BOTTOM) {
            middleLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            middleLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        }
        parent.addView(item);
    }

    /**
     * Builds one shortcut button with a 40dp icon and 10dp top and bottom padding; the drawable
     * padding of 10 is in raw pixels, not dp.
     */
    private DrawableText getText(String text, int drawableId, int tag) {
        int size = DensityUtil.dp2px(control.getContext(), 40);
        DrawableText btn = new DrawableText(control.getContext(),
                text, drawableId, 1, size, size);
        int paddingTop = DensityUtil.dp2px(control.getContext(), 10);
        btn.setCompoundDrawablePadding(10);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        btn.setTextColor(control.getContext().getResources().getColor(R.color.text_grey));
        btn.setTag(tag);
        btn.setOnClickListener(this);
        btn.setBackgroundResource(com.quaralia.ui.R.drawable.frm_click_listitem_bg);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, paddingTop, 0, paddingTop);
        return btn;
    }

    /**
     * Opens the system insert screen for a new contact, prefilled through the "name" and "phone"
     * extras.
     */
    private void addToContacts(String displayname, String phonenum) {
        Uri insertUri;
        insertUri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);

        intent.putExtra("name", displayname);
        intent.putExtra("phone", phonenum);
        control.getContext().startActivity(intent);
    }
}
