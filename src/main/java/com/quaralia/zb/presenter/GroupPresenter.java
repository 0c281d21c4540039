/*
 * Drives a two-tab contact-group screen: tab 0 shows the user's own groups and tab 1 shows public
 * groups. pageIndex records the active tab and decides which model request runs and which view
 * method draws. Load requests pass this presenter as their callback, so onResponse and onFailure
 * update the status page, the list and the refresh indicator. Own groups can be created, renamed
 * and deleted, and their members added or removed; each edit has its own callback that toasts the
 * outcome and redraws the own-group list from the model. Adding members goes out to a person
 * chooser and comes back through intentResult.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IGroup;
import com.quaralia.zb.model.GroupModel;
import com.quaralia.zb.view.ContactDetailActivity;
import com.quaralia.zb.widget.chooseperson.ChoosePersonActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GroupPresenter implements ResponseCallback2, IGroup.IPresenter {

    private PageControl control;
    private IGroup.IView view;
    private IGroup.IModel model;

    /**
     * Active tab: 0 for own groups, 1 for public groups; any other value makes updateData request
     * nothing and onResponse skip the list redraw.
     */
    private int pageIndex = 0;

    public GroupPresenter(PageControl control, IGroup.IView view) {
        this.control = control;
        this.view = view;
        // The model is built from the page context and holds the group and member lists that every
        // view update below reads through its getters.
        this.model = new GroupModel(control.getContext());
    }

    @Override
    public void start() {
        // start loads only the current tab, which is tab 0 on a new presenter.
        updateData();
    }

    @Override
    public void changeTab(int index, boolean reload) {
        // Selecting the tab already shown does nothing, so no animation or request is repeated.
        if (pageIndex == index) {
            return;
        }
        // The animation runs before pageIndex changes because it needs both the old and the new
        // index.
        view.changeTabAnim(pageIndex, index);
        pageIndex = index;
        // With reload the status page is hidden and a request is sent, which leaves the
        // empty-state decision to onResponse; without reload the empty state is decided now from
        // the cached lists.
        if (reload) {
            control.getStatusPage().hideStatus();
            updateData();
        } else {
            checkNotEmpty();
        }

        // In both cases the cached lists for the new tab are drawn at once, so a reload shows the
        // earlier data until its response arrives.
        switch (pageIndex) {
            case 0:
                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                break;
            case 1:
                view.showPublicGroup(model.getPublicGroupList(), model.getPublicGroupMemberList());
                break;
            default:
                break;
        }
    }

    @Override
    public void updateData() {
        if (pageIndex == 0) {
            // The model is given this presenter as its callback, so the result lands in onResponse
            // or onFailure below.
            model.requestMyGroupList(this);
        } else if (pageIndex == 1) {
            model.requestPublicGroupList(this);
        }
    }

    @Override
    public void createGroup() {
        final EditText et = new EditText(control.getContext());
        et.setHint("请输入分组名称");
        // The length filter caps the typed name at 50 characters.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        DialogUtil.showEditDialog(control.getContext(), "新建分组", true, et, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed, so a blank name is refused with a toast and no
                // request is sent.
                String val = et.getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    control.toast("名称不能为空");
                } else {
                    // Loading is shown before the request and hidden in both callbacks; a failure
                    // without a message falls back to a fixed text.
                    control.showLoading();
                    model.createGroup(val, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object o) {
                            control.toast("新建成功");
                            view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                            String msg = TextUtils.isEmpty(errorMsg) ? "新建失败" : errorMsg;
                            control.toast(msg);
                            control.hideLoading();
                        }
                    });
                }
            }
        }, null);
    }

    @Override
    public void clickItem(int groupIndex, int childIndex) {
        // Member lists are lists of lists indexed by group, so groupIndex picks the group and
        // childIndex the member; the active tab decides which set is read.
        List<Map<String, String>> memberList = pageIndex == 0 ? model.getMyGroupMemberList().get(groupIndex) : model.getPublicGroupMemberList().get(groupIndex);
        String uid = memberList.get(childIndex).get("objectguid");
        // An entry whose objectguid is the literal "add" is a placeholder that opens the person
        // chooser instead of a contact page.
        if (TextUtils.equals(uid, "add")) {
            List<Map<String, String>> list = model.getMyGroupMemberList().get(groupIndex);
            JsonArray array = new JsonArray();
            // The ids of current members, without the placeholder, go to the chooser as a JSON
            // array string; for example, members u1 and u2 plus the add entry give ["u1","u2"].
            for (Map<String, String> item : list) {
                if (!"add".equals(item.get("objectguid"))) {
                    array.add(item.get("objectguid"));
                }
            }
            // The target group's guid is stored in the model before leaving, because the later
            // addGroupMember call in intentResult passes only the chosen user ids.
            model.setAddMemberGroup(model.getMyGroupList().get(groupIndex).get("groupguid"));
            // Request code 0 here is the code that intentResult checks for.
            ChoosePersonActivity.go(control.getFragment(), false, null, array.toString(), 0);
        } else {
            ContactDetailActivity.go(control.getContext(), uid);
        }
    }

    @Override
    public void longClickItem(int groupIndex, int childIndex) {
        // A negative child index means the group row itself was long-pressed; the list dialog then
        // offers rename (item 0) or delete (item 1) for that own group.
        if (childIndex < 0) {
            Map<String, String> map = model.getMyGroupList().get(groupIndex);
            final String groupname = map.get("groupname");
            final String groupguid = map.get("groupguid");

            DialogUtil.showListDialog(control.getContext(), groupname, true, new String[]{"修改名称", "删除分组"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        editGroup(groupguid, groupname);
                    } else if (which == 1) {
                        deleteGroup(groupguid, groupname);
                    }
                }
            });
        } else {
            // For a member row the group guid comes from the member's own map, and the add
            // placeholder gets no dialog.
            List<Map<String, String>> list = model.getMyGroupMemberList().get(groupIndex);
            Map<String, String> map = list.get(childIndex);
            final String objectguid = map.get("objectguid");
            final String groupguid = map.get("groupguid");
            String objectname = map.get("objectname");
            if (!"add".equals(objectguid)) {
                // The member is deleted only after confirmation; success toasts and redraws the
                // own-group list.
                DialogUtil.showConfirmDialog(control.getContext(), "删除成员", "确认是否删除" + objectname + "?", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        control.showLoading();
                        model.deleteGroupMember(groupguid, objectguid, new ResponseCallback2() {
                            @Override
                            public void onResponse(Object o) {
                                control.toast("删除成功");
                                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                control.hideLoading();
                            }

                            @Override
                            public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                                String msg = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                                control.toast(msg);
                                control.hideLoading();
                            }
                        });
                    }
                }, null);
            }
        }
    }

    @Override
    public void intentResult(int requestCode, Intent data) {
        // Only results for request code 0 that carry data are handled; the chooser's selection
        // arrives as a JSON list under resultData.
        if (requestCode == 0 && data != null) {
            String resultData = data.getStringExtra("resultData");
            if (!TextUtils.isEmpty(resultData)) {
                control.showLoading();
                List<Map<String, String>> members = new Gson().fromJson(resultData, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (members != null) {
                    // Each user guid is followed by a semicolon; for example, users a and b give
                    // "a;b;".
                    String userguids = "";
                    for (Map<String, String> item : members) {
                        userguids += item.get("userguid") + ";";
                    }
                    // The presenter itself is the callback, so completion goes through onResponse,
                    // which hides the loading shown above and redraws the current tab.
                    model.addGroupMember(userguids, this);
                }
            }
        }
    }

    @Override
    public void onResponse(Object bean) {
        // Loading is hidden first, since several paths show it before reaching here.
        control.hideLoading();
        // When the active tab has no groups, the status page shows the empty image and the list is
        // not redrawn; the refresh indicator stops in every case.
        if (checkNotEmpty()) {
            if (pageIndex == 0) {
                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
            } else if (pageIndex == 1) {
                view.showPublicGroup(model.getPublicGroupList(), model.getPublicGroupMemberList());
            }
        }
        view.stopRefreshing();
    }

    @Override
    public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
        // The error text is toasted, then the success path is reused, so loading, the status page
        // and refreshing end the same way using whatever lists the model holds.
        control.toast(errorMsg);
        onResponse(null);
    }

    private void editGroup(final String groupguid, final String groupname) {
        final EditText et = new EditText(control.getContext());
        et.setText(groupname);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // The current name is prefilled and the cursor is placed after its last character.
        et.setSelection(groupname.length());
        DialogUtil.showEditDialog(control.getContext(), "修改名称", true, et, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same rule as in createGroup applies: the trimmed name must not be empty.
                String val = et.getText().toString().trim();
                if (TextUtils.isEmpty(val)) {
                    control.toast("名称不能为空");
                } else {
                    control.showLoading();
                    model.editGroup(groupguid, val, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object o) {
                            control.toast("修改成功");
                            view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                            String msg = TextUtils.isEmpty(errorMsg) ? "修改失败" : errorMsg;
                            control.toast(msg);
                            control.hideLoading();
                        }
                    });
                }
            }
        }, null);
    }

    private void deleteGroup(final String groupguid, String groupname) {
        // The group name appears in the confirmation question, and the delete request starts only
        // when the user confirms.
        DialogUtil.showConfirmDialog(control.getContext(), "删除分组", "确认是否删除" + groupname + "?", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                control.showLoading();
                model.deleteGroup(groupguid, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object o) {
                        control.toast("删除成功");
                        view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                        control.hideLoading();
                    }

                    @Override
                    public void onFailure(int code, @Nullable String errorMsg, @Nullable JsonObject rdata) {
                        String msg = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                        control.toast(msg);
                        control.hideLoading();
                    }
                });
            }
        }, null);
    }

    private boolean checkNotEmpty() {
        // Only the active tab's group list is checked, not its members; a tab index other than 0
        // or 1 counts as not empty and hides the status page.
        if ((pageIndex == 0 && model.getMyGroupList().isEmpty()) || (pageIndex == 1 && model.getPublicGroupList().isEmpty())) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, "无分组人员");
            return false;
        } else {
            control.getStatusPage().hideStatus();
            return true;
        }
    }
}
