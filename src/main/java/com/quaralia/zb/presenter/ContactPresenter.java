/*
 * Drives a contact list fragment whose "type" argument picks the mode: 0 browses the organization
 * from the top, 1 starts at the user's own department, and 2 lists recent contacts. In the
 * organization modes the model's parent-OU list acts as a breadcrumb stack: start() seeds it, and
 * updateData() loads the children of its last entry. The presenter is itself the callback for
 * every model request, so onResponse and onFailure choose the view update and the empty-status
 * page from type.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IContact;
import com.quaralia.zb.model.ContactModel;
import com.quaralia.zb.view.ContactDetailActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ContactPresenter implements ResponseCallback2, IContact.IPresenter {

    private IContact.IView contactView;
    private IContact.IModel model;
    private int type;
    private PageControl control;

    public ContactPresenter(PageControl control, IContact.IView contactView) {
        this.control = control;
        this.contactView = contactView;
        this.model = new ContactModel(control.getContext());
        // A missing "type" argument defaults to 0, the top-level organization view.
        this.type = control.getFragment().getArguments().getInt("type", 0);
    }

    @Override
    public void start() {
        // Seeds the breadcrumb with the root (empty ouguid) for type 0 or with the user's own
        // department for type 1; type 2 needs no seed.
        if (type == 0) {
            Map<String, String> map = new HashMap<>();
            map.put("ouguid", "");
            map.put("ouname", control.getContext().getString(R.string.org_topou));
            model.getParentOUList().add(map);
        } else if (type == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("ouguid", AppConfig.getInstance().getUserInfo().optString("ouguid"));
            map.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
            model.getParentOUList().add(map);
        }
    }

    @Override
    public void updateData() {
        if (type == 2) {
            model.requestRecentContact(this);
        } else {
            // The last breadcrumb entry is the current OU; an empty list passes null to the model.
            Map<String, String> parentOUMap = model.getParentOUList().isEmpty() ? null :
                    model.getParentOUList().get(model.getParentOUList().size() - 1);
            model.requestOUAndUserList(parentOUMap, this);
        }
    }

    @Override
    public void updateRecent() {
        if (type == 2) {
            model.requestRecentContact(this);
        }
    }

    @Override
    public void locate2OU(Map<String, String> parentOUMap) {
        // A null OU map is ignored and no request is sent.
        if (parentOUMap == null) {
            return;
        }
        model.requestOUAndUserList(parentOUMap, this);
    }

    @Override
    public void longClickRecentContact(final int positon) {
        // Dialog item 0 deletes and item 1 opens the detail page; positon indexes the model's
        // OU/user list, which holds the recent contacts in this mode.
        DialogUtil.showListDialog(control.getContext(), "", true,
                new String[]{control.getContext().getString(R.string.delete), control.getContext().getString(R.string.contact_show_detail)},
                new DialogInterface.OnClickListener() {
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

    @Override
    public void onResponse(Object data) {
        // Responses that arrive while the activity is finishing are dropped so the view is not
        // touched.
        if (control.getActivity().isFinishing()) {
            return;
        }
        // With data, the full list and breadcrumb are shown; with an empty result in organization
        // mode only the breadcrumb is refreshed, so the user can still navigate back.
        if (checkNotEmpty()) {
            if (type == 0 || type == 1) {
                contactView.showOrganization(model.getParentOUList(), model.getOUAndUserList());
            } else if (type == 2) {
                contactView.showRecentContact(model.getOUAndUserList());
            }
        } else {
            if (type == 0 || type == 1) {
                contactView.refreshParentOUAdapter(model.getParentOUList());
            }
        }
        contactView.stopRefreshing();
    }

    @Override
    public void onFailure(int errorcode, @Nullable String message, @Nullable JsonObject data) {
        contactView.stopRefreshing();
        // Called for its side effect of showing or hiding the empty-status page for whatever data
        // the model still holds.
        checkNotEmpty();
        control.toast(TextUtils.isEmpty(message) ? control.getContext().getString(com.quaralia.ui.R.string.toast_data_get_error) : message);
    }

    /**
     * Returns false and shows a type-specific empty image and message when the list is empty in
     * modes 0 to 2; otherwise it hides the status page and returns true.
     */
    private boolean checkNotEmpty() {
        if ((type == 0 || type == 1) && model.getOUAndUserList().isEmpty()) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_user_empty));
            return false;
        } else if (type == 2 && model.getOUAndUserList().isEmpty()) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_recent_empty));
            return false;
        } else {
            control.getStatusPage().hideStatus();
            return true;
        }
    }
}
