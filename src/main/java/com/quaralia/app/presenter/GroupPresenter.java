/*
 * Runs a contact-group page with two tabs selected by the mode field, and every list read picks
 * the "my" or "public" lists by that mode. Loads go through updateData with the presenter as the
 * callback: onResponse hides loading and redraws when updateEmptyState finds data, and onFailure
 * shows a toast and then reuses onResponse. Creating, renaming and deleting groups and removing
 * members use their own callbacks, and on success these always redraw the "my" lists. Adding
 * members goes through ChoosePersonActivity with request code 0, and intentResult later parses the
 * chosen people and calls addGroupMember with this presenter as the callback.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.contract.GroupContract;
import com.quaralia.app.message.GroupModel;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Mode 0 shows getMyGroupList with getMyGroupMemberList, and mode 1 shows getPublicGroupList with
 * getPublicGroupMemberList. The presenter is its own callback for loads and for adding members.
 */
public class GroupPresenter implements GroupContract.GroupPresenter, ResponseCallback2 {
    private GroupContract.GroupCallback view;
    private GroupContract.GroupModel model;
    private PageControl control;
    /**
     * 0 or 1; with any other value updateData requests nothing and changeTab's switch draws
     * nothing.
     */
    private int mode = 0;

    public GroupPresenter(PageControl control, GroupContract.GroupCallback view) {
        this.control = control;
        this.view = view;
        model = new GroupModel(control.getContext());
    }

    @Override
    public void start() {
        updateData();
    }

    @Override
    public void changeTab(int mode, boolean reload) {
        // Selecting the current mode again returns early, so there is no animation, no reload and
        // no redraw.
        if (this.mode == mode) return;
        // changeTabAnim receives the old mode, then the new one, before the field changes.
        view.changeTabAnim(this.mode, mode);
        this.mode = mode;
        // With reload the mode's data is requested again and redrawn in onResponse; without it
        // only the empty state is checked against cached lists.
        if (reload) {
            control.getStatusPage().hide();
            updateData();
        } else {
            updateEmptyState();
        }
        // The cached lists for the new mode are drawn at once, even when a reload was requested;
        // onResponse draws again once the new data arrives.
        switch (this.mode) {
            case 0:
                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                break;
            case 1:
                view.showPublicGroup(model.getPublicGroupList(), model.getPublicGroupMemberList());
                break;
        }
    }


    @Override
    public void updateData() {
        if (mode == 0) {
            // Passing this sends the result to this class's onResponse or onFailure.
            model.requestMyGroupList(this);
        } else if (mode == 1) {
            model.requestPublicGroupList(this);
        }
    }

    @Override
    public void createGroup() {
        final EditText input = new EditText(control.getContext());
        input.setHint("请输入分组名称");
        // LengthFilter(50) caps the name at 50 characters while typing.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        DialogUtil.showInputDialog(control.getContext(),
                "新建分组",
                true,
                input,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so input of only spaces counts as empty and no
                        // request is sent.
                        String groupName = input.getText().toString().trim();
                        if (TextUtils.isEmpty(groupName)) {
                            control.toast("名称不能为空");
                        } else {
                            control.showLoading();
                            model.createGroup(groupName, new ResponseCallback2() {
                                @Override
                                public void onResponse(Object result) {
                                    control.toast("新建成功");
                                    // The "my" lists are redrawn whichever tab is current.
                                    view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                    control.hideLoading();
                                }

                                @Override
                                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                                    // TextUtils.isEmpty also treats null as empty, so a null or
                                    // empty server message falls back to the fixed failure text.
                                    String message = TextUtils.isEmpty(errorMsg) ? "新建失败" : errorMsg;
                                    control.toast(message);
                                    control.hideLoading();
                                }
                            });
                        }
                    }
                },
                null);
    }

    @Override
    public void clickItem(int groupIndex, int personIndex) {
        // The row is read from getMyGroupMemberList in mode 0 and from getPublicGroupMemberList in mode 1;
        // an objectguid of "add" marks the add-member entry rather than a person.
        String userGuid = (mode == 0 ? model.getMyGroupMemberList() : model.getPublicGroupMemberList()).get(groupIndex).get(personIndex).get("objectguid");
        // Tapping the add entry opens the person picker; any other row opens that person's detail
        // page by guid.
        if (TextUtils.equals(userGuid, "add")) {
            List<Map<String, String>> currentMembers = (mode == 0 ? model.getMyGroupMemberList() : model.getPublicGroupMemberList()).get(groupIndex);
            JsonArray jsonArray = new JsonArray();
            // Gathers the guids of existing members except the add entry; for example members with
            // guids a, b and "add" give ["a","b"], which the picker receives as a JSON string.
            for (Map<String, String> memberMap : currentMembers) {
                if (!"add".equals(memberMap.get("objectguid")))
                    jsonArray.add(memberMap.get("objectguid"));
            }
            // The group guid is stored with setAddMemberGroup before the picker opens; request code 0 is
            // the one intentResult checks.
            model.setAddMemberGroup((mode == 0 ? model.getMyGroupList() : model.getPublicGroupList()).get(groupIndex).get("groupguid"));
            //用此方式进行人员选择
            ChoosePersonActivity.go(control.getPage(), false, null, jsonArray.toString(), 0);
        } else {
            ContactDetailActivity.go(control.getContext(), userGuid);
        }
    }


    @Override
    public void longClickItem(final int groupIndex, final int personIndex) {
        final String groupName;
        final String groupGuid;
        //函数参数传递的index为负时，为"修改名称,删除分组"弹框操作
        if (personIndex < 0) {
            // groupIndex selects from getMyGroupList; personIndex is not used in this branch.
            Map<String, String> result = model.getMyGroupList().get(groupIndex);
            groupName = result.get("groupname");
            groupGuid = result.get("groupguid");
            DialogUtil.showListDialog(control.getContext(),
                    groupName,
                    true,
                    new String[]{
                            "修改名称",
                            "删除分组"
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showRenameDialog(groupGuid, groupName);
                            } else if (which == 1) {
                                showDeleteGroupDialog(groupGuid, groupName);

                            }
                        }
                    });
        } else {
            // Members are taken from getMyGroupMemberList in mode 0 and from getPublicGroupMemberList in mode 1.
            Map<String, String> groupMap = (mode == 0 ? model.getMyGroupMemberList() : model.getPublicGroupMemberList()).get(groupIndex).get(personIndex);
            // Member rows are maps keyed by objectguid, groupguid and objectname.
            final String userguid = groupMap.get("objectguid");
            groupGuid = groupMap.get("groupguid");
            final String username = groupMap.get("objectname");

            // A long press on the add entry does nothing.
            if (!"add".equals(userguid)) {
                DialogUtil.showTitledConfirmDialog(control.getContext(),
                        "删除成员",
                        "确认是否删除" + username + "?",
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                control.showLoading();
                                // The group guid is taken from the member row itself, not from a
                                // group list.
                                model.deleteGroupMember(groupGuid, userguid, new ResponseCallback2() {
                                    @Override
                                    public void onResponse(Object result) {
                                        control.toast("删除成功");
                                        // As with the other edits, the "my" lists are redrawn
                                        // after removal whichever tab is current.
                                        view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                        control.hideLoading();
                                    }

                                    @Override
                                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                                        String message = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                                        control.toast(message);
                                        control.hideLoading();
                                    }
                                });
                            }
                        },
                        null);
            }


        }
    }


    @Override
    public void intentResult(int requestCode, Intent result) {
        // Only request code 0, the one clickItem passes to the picker, is handled; other codes and
        // a null result are ignored.
        if (requestCode == 0) {
            if (result != null) {
                String person = result.getStringExtra("resultData");

                // An empty result returns before showLoading, so no loading is left showing.
                if (!TextUtils.isEmpty(person)) {
                    control.showLoading();

                    // The picker's resultData is parsed as a JSON array of string maps.
                    List<Map<String, String>> pers = new Gson().fromJson(person, new TypeToken<List<Map<String, String>>>() {
                    }.getType());

                    if (pers != null) {
                        // Joins each userguid followed by a semicolon; for example u1 and u2 give
                        // "u1;u2;".
                        String userCodes = "";
                        for (Map<String, String> per : pers) {
                            userCodes = userCodes + per.get("userguid") + ";";
                        }
                        // With this as the callback, onResponse hides the loading shown above and
                        // redraws the current tab.
                        model.addGroupMember(userCodes, this);
                    }

                }
            }
        }
    }

    @Override
    public void onResponse(Object result) {
        // Hides loading for every path that reaches here, including a member add started from
        // intentResult and a failure passed on by onFailure.
        control.hideLoading();
        // Lists are redrawn only when the current mode has data; stopRefreshing is called in every case.
        if (updateEmptyState()) {
            if (mode == 0) {
                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
            } else if (mode == 1) {
                view.showPublicGroup(model.getPublicGroupList(), model.getPublicGroupMemberList());
            }
        }
        view.stopRefreshing();
    }


    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
        control.toast(errorMsg);
        // Reusing onResponse on failure means loading is hidden, the empty state is checked and
        // refreshing stops just as on success.
        onResponse(null);
    }

    private void showRenameDialog(final String groupGuid, final String groupName) {
        final EditText input = new EditText(control.getContext());
        input.setText(groupName);
        //editText限制输入
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // Puts the cursor after the current name so typing adds to its end.
        input.setSelection(groupName.length());
        DialogUtil.showInputDialog(control.getContext(), "修改名称",
                true,
                input,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString().trim();
                        if (TextUtils.isEmpty(newName)) {
                            control.toast("名称不能为空");
                        } else {
                            control.showLoading();
                            model.editGroup(groupGuid, newName, new ResponseCallback2() {
                                @Override
                                public void onResponse(Object result) {
                                    control.toast("修改成功");
                                    view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                    control.hideLoading();
                                }

                                @Override
                                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                                    String message = TextUtils.isEmpty(errorMsg) ? "修改失败" : errorMsg;
                                    control.toast(message);
                                    control.hideLoading();
                                }
                            });
                        }
                    }
                }, null);
    }


    private void showDeleteGroupDialog(final String groupGuid, String groupName) {
        DialogUtil.showTitledConfirmDialog(control.getContext(),
                "删除分组",
                "确认是否删除" + groupName + "?",
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        control.showLoading();
                        // Deletes by group guid only; the name is used just for the dialog text.
                        model.deleteGroup(groupGuid, new ResponseCallback2() {
                            @Override
                            public void onResponse(Object result) {
                                control.toast("删除成功");
                                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                control.hideLoading();
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                                String message = TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg;
                                control.toast(message);
                                control.hideLoading();
                            }
                        });
                    }
                },
                null);
    }

    // Shows the empty page when the current tab has no data, otherwise hides it
    private boolean updateEmptyState() {
        // Returns true when the current tab has data, which lets onResponse redraw; a mode other
        // than 0 or 1 also hides the page and returns true.
        if ((mode == 0 && model.getMyGroupList().isEmpty())
                || (mode == 1 && model.getPublicGroupList().isEmpty())) {
            control.getStatusPage().show(R.mipmap.img_person_none_bg,"无分组人员");
            return false;
        }
        control.getStatusPage().hide();
        return true;
    }
}
