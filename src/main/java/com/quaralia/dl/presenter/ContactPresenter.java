/*
 * Runs the address-book list page in one of the modes read from the fragment's "type" argument: 0
 * and 1 browse departments and users, and 2 lists recent contacts. The model keeps a stack of
 * parent departments along with the current list of departments and users. start seeds that stack,
 * updateData reloads either the recent list or the department on top of the stack, and locate2OU
 * loads a chosen department. The presenter is its own callback for every model request, and
 * onResponse picks which view method to call and whether the empty page shows.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.IContact;
import com.quaralia.dl.model.ContactModel;
import com.quaralia.dl.view.ContactDetailActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录列表页
 */
public class ContactPresenter implements ResponseCallback2, IContact.IPresenter {
    private PageControl control;
    private IContact.IModel model;
    private IContact.IView contactView;
    /**
     * Page mode: 0 and 1 show departments and users, 2 shows recent contacts; any other value
     * seeds no parent entry and draws no list.
     */
    private int type;

    public ContactPresenter(PageControl control, IContact.IView contactView) {
        this.control = control;
        this.contactView = contactView;
        model = new ContactModel(control.getContext());
        Bundle bundle = control.getFragment().getArguments();
        // getInt falls back to 0 when the key is absent.
        type = bundle.getInt("type", 0);
    }

    @Override
    public void start() {
        //初始化上级部门列表
        if (type == 0) {
            // Mode 0 starts from a root entry whose ouguid is an empty string.
            Map<String, String> map = new HashMap<>();
            map.put("ouguid", "");
            map.put("ouname", control.getContext().getString(R.string.org_topou));
            model.getParentOUList().add(map);
        } else if (type == 1) {
            Map<String, String> map = new HashMap<>();
            // Mode 1 starts from the signed-in user's own department as held by AppConfig.
            map.put("ouguid", AppConfig.getInstance().getUser().optString("ouguid"));
            map.put("ouname", AppConfig.getInstance().getUser().optString("ouname"));
            model.getParentOUList().add(map);
        }
    }

    /**
     * 更新所有数据
     */
    @Override
    public void updateData() {
        // Mode 2 ignores the department stack entirely.
        if (type == 2) {
            model.requestRecentContact(this);
        } else {
            Map<String, String> parentOU = null;
            if (!model.getParentOUList().isEmpty()) {
                // The last entry of the parent list is the department being shown; with an empty
                // list, null is passed to the model.
                parentOU = model.getParentOUList().get(model.getParentOUList().size() - 1);
            }
            model.requestOUAndUserList(parentOU, this);
        }
    }

    @Override
    public void updateRecent() {
        if (type == 2) {
            model.requestRecentContact(this);
        }
    }

    /**
     * 定位到某个部门
     */
    @Override
    public void locate2OU(Map<String, String> parentOU) {
        // A null department is ignored rather than sent to the model.
        if (parentOU == null) {
            return;
        }
        model.requestOUAndUserList(parentOU, this);
    }

    @Override
    public void longClickRecentContact(final int positon) {
        // Item 0 deletes the recent entry at this position, and item 1 opens its detail page using
        // the userguid at the same index of the current list.
        DialogUtil.showItemsDialog(control.getContext(), "", true, new String[]{control.getContext().getString(R.string.delete), control.getContext().getString(R.string.contact_show_detail)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    model.deleteRecentContact(positon, ContactPresenter.this);
                } else if (which == 1) {
                    ContactDetailActivity.go(control.getContext(), model.getOUAndUserList().get(positon).get("userguid"));
                }
            }
        });
    }

    /**
     * 请求成功
     */
    @Override
    public void onResponse(Object response) {
        // A response that arrives after the activity has started finishing is dropped, so no view
        // is touched, including the refresh indicator.
        if (control.getActivity().isFinishing()) {
            return;
        }
        // checkNotEmpty also shows or hides the empty page as a side effect.
        if (checkNotEmpty()) {
            if (type == 0 || type == 1) {
                //显示通讯录列表
                contactView.showOrganization(model.getParentOUList(), model.getOUAndUserList());
            } else if (type == 2) {
                //显示最近联系人
                contactView.showRecentContact(model.getOUAndUserList());
            }
        } else {
            // Even with no entries, the parent-department bar is refreshed with the current stack.
            if (type == 0 || type == 1) {
                //刷新上级部门列表
                contactView.refreshParentOUAdapter(model.getParentOUList());
            }
        }
        contactView.stopRefreshing();
    }


    /**
     * 请求失败
     *
     * @param message
     */
    @Override
    public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject errorData) {
        //请求失败，停止刷新
        contactView.stopRefreshing();
        //同时判断有没有数据，以显示空页面
        checkNotEmpty();
        // An empty message is replaced by a generic data-error text.
        control.showToast(TextUtils.isEmpty(message) ? control.getContext().getString(com.quaralia.ui.R.string.toast_data_get_error) : message);
    }

    /**
     * 检查联系人列表是否有数据，以决定显示正常页面或是显示数据为空的页面
     *
     * @return false:显示空页面，true：显示正常内容页面
     */
    private boolean checkNotEmpty() {
        // Modes 0 and 1 share one empty message and mode 2 has its own; a non-empty list, or an
        // unknown mode, hides the empty page and returns true.
        if ((type == 0 || type == 1) && model.getOUAndUserList().isEmpty()) {
            control.getEmptyView().show(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_user_empty));
            return false;
        } else if (type == 2 && model.getOUAndUserList().isEmpty()) {
            control.getEmptyView().show(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_recent_empty));
            return false;
        } else {
            control.getEmptyView().hide();
            return true;
        }
    }
}
