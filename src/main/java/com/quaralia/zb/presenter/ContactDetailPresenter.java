/*
 * Runs the contact detail page. The constructor reads userguid and sequenceid from the launching
 * intent to build the model, and start() shows the shortcut bar, renders cached data and then
 * refreshes from the server. addUserInfo and addShortcutMenu build tappable views whose integer
 * tags send every tap through onClick to dialing, SMS, the IM plugin, a mail page or copying. One
 * shared OptionDialog serves every menu. A completed call or SMS sets isRecentUpdate, which
 * finishPage reads to decide whether to announce the change over EventBus.
 */
package com.quaralia.zb.presenter;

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
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.phone.PhoneCallUtil;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.actionsheet.OptionDialog;
import com.quaralia.zb.impl.IContactDetail;
import com.quaralia.zb.model.ContactDetailModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ContactDetailPresenter implements View.OnClickListener, IContactDetail.IPresenter {

    /**
     * Event code that finishPage posts on EventBus when the user called or messaged someone from
     * this page; it is public, static and not final, so any class can read or reassign it.
     */
    public static int RecentUpdate = 10;

    private PageControl control;
    private IContactDetail.IView iView;
    private IContactDetail.IModel model;

    /**
     * One dialog instance is reused for the number picker, the row menu and the copy menu, so each
     * use sets title, items and listener again before show().
     */
    private OptionDialog actionSheet;
    /**
     * These values are stored on clickable views with setTag and read back in onClick to choose
     * the action; TAG_NONE rows only offer copying their text.
     */
    private int TAG_NONE = -1;
    private int TAG_SENDMSG = 0;
    private int TAG_CALL = 1;
    private int TAG_IM = 2;
    private int TAG_EMAIL = 3;

    /**
     * Passed to addInfo to pick the separator line for a row; ITEM_TOP also clears the layout
     * first.
     */
    private final int ITEM_TOP = 1;
    private final int ITEM_BOTTOM = -1;
    private final int ITEM_MIDDLE = 0;

    /**
     * Set by call() after dialing or texting, and read only by finishPage.
     */
    private boolean isRecentUpdate = false;

    public ContactDetailPresenter(PageControl control, IContactDetail.IView iView) {
        this.control = control;
        this.iView = iView;
        // getStringExtra returns null when the extra is absent, so the model may be built with
        // null identifiers.
        String userguid = control.getActivity().getIntent().getStringExtra("userguid");
        String sequenceid = control.getActivity().getIntent().getStringExtra("sequenceid");
        model = new ContactDetailModel(control.getContext(), userguid, sequenceid);
        actionSheet = new OptionDialog(control.getActivity());
    }

    @Override
    public void start() {
        // The shortcut bar is added before any data arrives, which is why onClick checks for a
        // null detail map.
        iView.showShortcutMenu();
        // Success and failure both render whatever the model holds and then fetch from the server,
        // so a missing local cache still leads to the network request.
        model.getLocalData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                iView.showUserInfo();
                getServerData();
            }

            @Override
            public void onFailure(int errorcode, @Nullable String message,
                                  @Nullable JsonObject data) {
                control.toast(message);
                iView.showUserInfo();
                getServerData();
            }
        });
    }

    private void getServerData() {
        // Every showLoading here is matched by hideLoading in both callbacks; on failure the
        // earlier rendering stays on screen.
        control.showLoading();
        model.getServerData(new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                control.hideLoading();
                iView.showUserInfo();
            }

            @Override
            public void onFailure(int errorcode, @Nullable String message,
                                  @Nullable JsonObject data) {
                control.hideLoading();
                // A server failure without a message falls back to a generic localized error text.
                control.toast(
                        TextUtils.isEmpty(message) ? control.getContext().getString(R.string.status_server_error) : message);
            }
        });
    }


    @Override
    public void addUserInfo(DrawableText userNameView, ImageView headImageView, TextView headNameView, LinearLayout layout) {
        // A null map means no detail is loaded yet; the method then leaves the layout untouched.
        Map<String, String> map = model.getUserDetailInfo();
        if (map == null) {
            return;
        }
        String UserName = map.get("displayname");
        String Sex = map.get("sex");
        String Photourl = map.get("photourl");
        String OuName = map.get("ouname");
        String BaseOuName = map.get("baseouname");
        String Mobile = map.get("mobile");
        String HomePhone = map.get("telephonehome");
        String OfficePhone = map.get("telephoneoffice");
        String Email = map.get("email");
        String Duty = map.get("title");

        userNameView.setText(UserName);
        // Icon size is 18dp converted to pixels for the current screen density.
        int w = DensityUtil.dp2px(control.getContext(), 18);
        // Sex is compared with the localized "man" and "woman" strings; any other value, including
        // null, gets no gender icon.
        if (TextUtils.equals(control.getContext().getString(R.string.contact_man), Sex)) {
            userNameView.setDrawable(R.mipmap.img_boy_tag, 3, w, w);
        } else if (TextUtils.equals(control.getContext().getString(R.string.contact_woman), Sex)) {
            userNameView.setDrawable(R.mipmap.img_girl_tag, 3, w, w);
        }

        // A null display name is replaced by a placeholder for the avatar only; the photo path is
        // expanded to a full URL through AppConfig.
        AvatarLoader.loadAvatar(headImageView, headNameView, UserName == null ? control.getContext().getString(R.string.contact_no_net_username) : UserName,
                AppConfig.getInstance().getFullUrl(Photourl));


        // Example: baseouname "Sales" and ouname "East" give "Sales-East"; if only one is
        // non-empty it is used alone, and two nulls give "".
        String dept = "";
        if (!TextUtils.isEmpty(BaseOuName) && !TextUtils.isEmpty(OuName)) {
            dept = BaseOuName + "-" + OuName;
        } else {
            dept = (BaseOuName == null ? "" : BaseOuName) + (OuName == null ? "" : OuName);
        }
        // The first row uses ITEM_TOP, which clears the layout, so the second call after the
        // server refresh replaces the rows instead of appending duplicates.
        addInfo(layout, ITEM_TOP, control.getContext().getString(R.string.contact_mobile_num), Mobile, TAG_CALL);
        addInfo(layout, ITEM_MIDDLE, control.getContext().getString(R.string.contact_office_num), OfficePhone, TAG_CALL);
        addInfo(layout, ITEM_MIDDLE, control.getContext().getString(R.string.contact_home_num), HomePhone, TAG_CALL);
        addInfo(layout, ITEM_MIDDLE, control.getContext().getString(R.string.contact_mail_address), Email, TAG_NONE);
        addInfo(layout, ITEM_MIDDLE, control.getContext().getString(R.string.contact_dept), dept, TAG_NONE);
        // Each secondary department adds one more row under the same "department" label.
        List<Map<String, String>> secondOUList = model.getSecondOUList();
        if (secondOUList != null && !secondOUList.isEmpty()) {
            for (Map<String, String> item : secondOUList) {
                addInfo(layout, ITEM_MIDDLE, control.getContext().getString(R.string.contact_dept), item.get("secondouname"), TAG_NONE);
            }
        }
        // Duty is always the last row and the only one that shows the bottom separator.
        addInfo(layout, ITEM_BOTTOM, control.getContext().getString(R.string.contact_duty), Duty, TAG_NONE);
    }

    @Override
    public void addShortcutMenu(LinearLayout layout) {
        // Message and phone buttons always appear; IM needs a non-null plugin name and mail needs
        // a non-empty send URL.
        layout.addView(getText(control.getContext().getString(R.string.contact_message), R.mipmap.img_note_address_btn, TAG_SENDMSG));
        layout.addView(getText(control.getContext().getString(R.string.contact_phone), R.mipmap.img_phone_address_btn, TAG_CALL));
        if (model.getIMPluginName() != null) {
            layout.addView(getText(control.getContext().getString(R.string.contact_im), R.mipmap.img_micro_msg_address_btn, TAG_IM));
        }
        if (!TextUtils.isEmpty(model.getMailSendUrl())) {
            layout.addView(getText(control.getContext().getString(R.string.contact_mail), R.mipmap.img_email_address_btn, TAG_EMAIL));
        }
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener gets an Integer tag from getText or addInfo, so
        // the unboxing cast holds for them.
        int tag = (int) v.getTag();
        // Call and SMS taps come from two kinds of views: shortcut buttons (TextViews), which pick
        // from all numbers, and info-row containers (LinearLayouts), which act on that row's
        // number.
        if (tag == TAG_CALL || tag == TAG_SENDMSG) {
            if (v instanceof TextView) {
                if (tag == TAG_CALL) {
                    // When the permission is missing it is requested and the tap ends here; the
                    // user has to tap again after granting it.
                    if (!PermissionUtil.checkPermission(control.getContext(), PermissionUtil.PERMISSION_CALL_PHONE)) {
                        PermissionUtil.requestPermission(control.getContext(), PermissionUtil.PERMISSION_CALL_PHONE, PermissionUtil.REQUEST_CALL_PHONE);
                        return;
                    }
                }
                if (tag == TAG_SENDMSG) {
                    if (!PermissionUtil.checkPermission(control.getContext(), PermissionUtil.PERMISSION_SEND_SMS)) {
                        PermissionUtil.requestPermission(control.getContext(), PermissionUtil.PERMISSION_SEND_SMS, PermissionUtil.REQUEST_SEND_SMS);
                        return;
                    }
                }
                // numbers containing "*" are masked and cannot be dialed
                List<String> phoneNums = new ArrayList<>();
                // The map is null until the detail has loaded, while the shortcut bar is shown from
                // the start, so a tap before then does nothing.
                Map<String, String> map = model.getUserDetailInfo();
                if (map == null) {
                    return;
                }
                // Numbers are collected in the order mobile, office, home, which is also their
                // order in the picker.
                String mobile = map.get("mobile");
                String office = map.get("telephoneoffice");
                String home = map.get("telephonehome");
                if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) {
                    phoneNums.add(mobile);
                }
                if (!TextUtils.isEmpty(office) && !office.contains("*")) {
                    phoneNums.add(office);
                }
                if (!TextUtils.isEmpty(home) && !home.contains("*")) {
                    phoneNums.add(home);
                }
                final String[] array = phoneNums.toArray(new String[phoneNums.size()]);
                // Example: a dialable mobile, a masked office number containing "*" and an empty
                // home number leave one entry, which is used at once; two or more open a picker,
                // and none does nothing.
                if (array.length > 1) {
                    actionSheet.setTitle(control.getContext().getString(R.string.contact_select_num));
                    actionSheet.setItems(array);
                    actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            call(tag, array[position]);
                        }
                    });
                    actionSheet.show();
                } else if (array.length == 1) {
                    call(tag, array[0]);
                }
            } else if (v instanceof LinearLayout) {
                // The number is read back from the row's visible text, trimmed; masked or empty
                // values open no menu.
                final String phoneNum = ((TextView) (v.findViewById(R.id.tv_info))).getText().toString().trim();
                if (!phoneNum.contains("*") && !TextUtils.isEmpty(phoneNum)) {
                    actionSheet.setTitle(phoneNum);
                    // Item positions 0, 1 and 2 match the call, copy and add-contact branches in
                    // the listener below.
                    actionSheet.setItems(control.getContext().getString(R.string.contact_call_phone),
                            control.getContext().getString(R.string.copy),
                            control.getContext().getString(R.string.contact_add_contact));
                    actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            if (position == 0) {
                                call(tag, phoneNum);
                            } else if (position == 1) {
                                ClipboardUtil.copy(control.getContext(), phoneNum);
                                control.toast(control.getContext().getString(R.string.copy_success));
                            } else if (position == 2) {
                                // The name is read from the detail map when the item is tapped and
                                // goes to the system insert screen with the row's number.
                                addToContacts(model.getUserDetailInfo().get("displayname"), phoneNum);
                            }
                        }
                    });
                    actionSheet.show();
                }
            }

        } else if (tag == TAG_IM) {
            Map<String, String> map = model.getUserDetailInfo();
            // The data-error toast is shown whenever the method does not reach the plugin call,
            // for example when the map or sequenceid is missing.
            String message = control.getContext().getString(R.string.status_data_error);
            if (map != null) {
                String sequenceId = map.get("sequenceid");
                if (!TextUtils.isEmpty(sequenceId)) {
                    // Only for the "fastmsg" plugin, opening a chat with one's own sequenceid is
                    // blocked with a warning instead.
                    if ("fastmsg".equals(model.getIMPluginName()) && TextUtils.equals(sequenceId, AppConfig.getInstance().getUserInfo().optString("sequenceid"))) {
                        message = control.getContext().getString(R.string.contact_chatto_self_warning);
                    } else {
                        // Request map for the IM plugin's openNewPage provider call, naming the
                        // chat partner by sequenceid and display name.
                        Map<String, String> data = new HashMap<>();
                        data.put("method", "goChatting");
                        data.put("sequenceid", sequenceId);
                        data.put("name", map.get("displayname"));
                        data.put("usertype", "1");
                        PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", data, new ResponseCallback2<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject o) {
                                // Once the plugin has opened the chat page, this detail page is
                                // closed.
                                control.getActivity().finish();
                            }

                            @Override
                            public void onFailure(int i, @Nullable String s, @Nullable JsonObject o) {
                                control.toast(s);
                            }
                        });
                        // Returning here skips the trailing toast, which is meant only for the
                        // error and self-chat cases.
                        return;
                    }
                }
            }
            control.toast(message);
        } else if (tag == TAG_EMAIL) {
            // Mail needs both userguid and displayname; a missing map ends silently, while a
            // missing field shows a data-error toast.
            if (model.getUserDetailInfo() == null) {
                return;
            }
            String userguid = model.getUserDetailInfo().get("userguid");
            String username = model.getUserDetailInfo().get("displayname");
            if (TextUtils.isEmpty(userguid) || TextUtils.isEmpty(username)) {
                control.toast(control.getContext().getString(R.string.status_data_error));
            } else {
                String url = model.getMailSendUrl();
                // Example: "send.html" becomes "send.html?touserguid=G&tousername=N", while
                // "send.html?a=1" gets "&" so its existing query is kept.
                url += url.contains("?") ? "&" : "?";
                url += "touserguid=" + userguid + "&tousername=" + username;
                Map<String, String> data = new HashMap<>();
                data.put("pageurl", url);
                PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", data, null);
            }
        } else if (tag == TAG_NONE) {
            // Rows without an action (email, department, duty) offer a one-item copy menu; empty
            // text opens nothing.
            TextView infoView = (TextView) (v.findViewById(R.id.tv_info));
            final String text = infoView.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            actionSheet.setTitle(text);
            actionSheet.setItems(control.getContext().getString(R.string.copy));
            actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    if (position == 0) {
                        ClipboardUtil.copy(control.getContext(), text);
                        control.toast(control.getContext().getString(R.string.copy_success));
                    }
                }
            });
            actionSheet.show();
        }
    }

    /**
     * TAG_CALL dials and any other tag sends an SMS; either way the contact is saved as recent and
     * the flag for finishPage is set.
     */
    private void call(int type, String num) {
        if (type == TAG_CALL) {
            PhoneCallUtil.call(control.getContext(), num);
        } else {
            DeviceUtil.sendSms(control.getContext(), num);
        }
        model.addCurrentContact();
        isRecentUpdate = true;
    }

    /**
     * Builds one shortcut button with a 40dp icon and 10dp vertical padding, tagged and wired to
     * this listener so onClick can dispatch it.
     */
    private DrawableText getText(String str, int drawableId, int tag) {
        int size = DensityUtil.dp2px(control.getContext(), 40);
        DrawableText text = new DrawableText(control.getContext(), str, drawableId, 1, size, size);
        int padding = DensityUtil.dp2px(control.getContext(), 10);
        text.setCompoundDrawablePadding(10);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(control.getContext().getResources().getColor(R.color.text_grey));
        text.setTag(tag);
        text.setOnClickListener(this);
        text.setBackgroundResource(com.quaralia.ui.R.drawable.frm_click_listitem_bg);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        return text;
    }

    /**
     * Inflates one title/value row; the click listener and tag go on the ll_btn child, which
     * onClick searches for tv_info to read the value.
     */
    private void addInfo(LinearLayout layout, int position, String title, String value, int tag) {
        View view = View.inflate(control.getContext(), R.layout.wpl_textinfo_adapter, null);
        View btnView = view.findViewById(R.id.ll_btn);
        View middleLineView = view.findViewById(R.id.ll_line_middle);
        View bottomLineView = view.findViewById(R.id.ll_line_bottom);
        TextView titleView = (TextView) (view.findViewById(R.id.tv_title));
        TextView infoView = (TextView) (view.findViewById(R.id.tv_info));
        titleView.setText(title == null ? "" : title);
        infoView.setText(value == null ? "" : value);
        btnView.setTag(tag);
        btnView.setOnClickListener(this);
        if (position == ITEM_TOP) {
            layout.removeAllViews();
            middleLineView.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.GONE);
        } else if (position == ITEM_BOTTOM) {
            middleLineView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.VISIBLE);
        } else {
            middleLineView.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.GONE);
        }
        layout.addView(view);
    }

    /**
     * Opens the system insert-contact screen prefilled with name and number; the contact is stored
     * only if the user saves it there.
     */
    private void addToContacts(String name, String num) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, uri);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, num);
        control.getContext().startActivity(intent);
    }

    @Override
    public boolean finishPage() {
        // The recent-list event is posted only if a call or SMS was made during this visit, then
        // the activity is finished.
        if (isRecentUpdate) {
            MessageEvent2 event = new MessageEvent2(RecentUpdate);
            EventBus.getDefault().post(event);
        }
        control.getActivity().finish();
        return false;
    }
}
