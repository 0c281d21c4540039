/*
 * Manages a two-tab contact-group screen: tab 0 holds the user's own groups and tab 1 holds public
 * groups. The presenter is itself the ResponseCallback2 for list loads and member additions, so
 * those all end in onResponse(). That method hides loading, shows either an empty state or the
 * current tab's lists, and stops the view's refreshing; onFailure() toasts the error and then
 * takes the same path. Creating, renaming and deleting groups and removing members use their own
 * callbacks, which toast a result and redraw tab 0 from the model's lists. Groups are maps with
 * "groupguid" and "groupname", and a member list may hold an entry whose "objectguid" is "add",
 * standing for the add-member tile.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IGroup;
import com.quaralia.dl.model.GroupModel;
import com.quaralia.dl.view.ContactDetailActivity;
import com.quaralia.dl.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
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
     * Current tab: 0 means the user's groups and 1 means public groups. updateData(),
     * checkNotEmpty() and onResponse() pick their lists by this value.
     */
    private int pageIndex = 0;

    public GroupPresenter(PageControl control, IGroup.IView view) {
        this.control = control;
        this.view = view;
        model = new GroupModel(control.getContext());
    }

    @Override
    public void start() {
        updateData();
    }

    @Override
    public void changeTab(int newPageIndex, boolean isFirst) {
        // Selecting the tab already shown does nothing, so no reload happens.
        if (pageIndex == newPageIndex) {
            return;
        }
        // The animation needs the old index, so pageIndex is updated only after this call.
        view.changeTabAnim(pageIndex, newPageIndex);
        pageIndex = newPageIndex;
        // When isFirst is true, the new tab's data is requested from the network; otherwise the
        // cached lists decide between the empty state and content.
        if (isFirst) {
            control.getStateView().hideState();
            updateData();
        } else {
            checkNotEmpty();
        }
        // The tab is drawn at once from whatever the model holds. On a first visit it is drawn
        // again when the request completes in onResponse().
        switch (pageIndex) {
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
        // Each request reports back to this presenter. An index other than 0 or 1 sends no
        // request.
        if (pageIndex == 0) {
            model.requestMyGroupList(this);
        } else if (pageIndex == 1) {
            model.requestPublicGroupList(this);
        }
    }

    @Override
    public void createGroup() {
        // The name field accepts at most 50 characters.
        final EditText et = new EditText(control.getContext());
        et.setHint("请输入分组名称");
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        DialogUtil.showInputDialog(control.getContext(), "新建分组", true, et, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed, so input of only spaces counts as empty and sends no
                // request.
                String name = et.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    control.showToast("名称不能为空");
                } else {
                    control.showLoading();
                    model.createGroup(name, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object response) {
                            // Tab 0 is redrawn from the model's lists as they are after the call.
                            control.showToast("新建成功");
                            view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject
                                extraData) {
                            String tip = TextUtils.isEmpty(errorInfo) ? "新建失败" : errorInfo;
                            control.showToast(tip);
                            control.hideLoading();
                        }
                    });
                }
            }
        }, null);
    }

    @Override
    public void clickItem(int groupPosition, int childPosition) {
        // The member map comes from the current tab's lists; an "add" entry means the add-member
        // tile rather than a person.
        String objectguid = (pageIndex == 0 ? model.getMyGroupMemberList() : model.getPublicGroupMemberList())
                .get(groupPosition).get(childPosition).get("objectguid");
        if (TextUtils.equals(objectguid, "add")) {
            // The group's existing member guids, minus the "add" entry, are passed to the person
            // picker as a JSON array string, for example ["u1","u2"]. This branch reads the tab-0
            // lists.
            List<Map<String, String>> list = model.getMyGroupMemberList().get(groupPosition);
            JsonArray array = new JsonArray();
            for (Map<String, String> item : list) {
                if (!"add".equals(item.get("objectguid"))) {
                    array.add(item.get("objectguid"));
                }
            }
            // The target group guid is stored in the model before the picker opens, because
            // intentResult() later passes only the chosen users to addGroupMember.
            model.setAddMemberGroup(model.getMyGroupList().get(groupPosition).get("groupguid"));
            // Request code 0 is the code that intentResult() checks for.
            ChoosePersonActivity.go(control.getBaseActivity(), false, null, array.toString(), 0);
        } else {
            // Any other entry opens that contact's detail screen by its guid.
            ContactDetailActivity.go(control.getContext(), objectguid);
        }
    }

    @Override
    public void longClickItem(int groupPosition, int childPosition) {
        // A negative childPosition marks a long click on a group header. Both the group branch and
        // the member branch read the tab-0 lists.
        if (childPosition < 0) {
            Map<String, String> map = model.getMyGroupList().get(groupPosition);
            final String groupname = map.get("groupname");
            final String groupguid = map.get("groupguid");
            // Item 0 renames the group and item 1 deletes it, matching the which values checked
            // below.
            DialogUtil.showListDialog(control.getContext(), groupname, true, new String[]{"修改名称",
                            "删除分组"},
                    new DialogInterface.OnClickListener() {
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
            Map<String, String> map = model.getMyGroupMemberList().get(groupPosition).get(childPosition);
            final String userguid = map.get("objectguid");
            final String groupguid = map.get("groupguid");
            final String objectname = map.get("objectname");
            // The "add" tile cannot be removed, so long-pressing it does nothing.
            if (!"add".equals(userguid)) {
                DialogUtil.showConfirmDialog(control.getContext(), "删除成员", "确认是否删除" +
                        objectname + "?", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        control.showLoading();
                        // Removal sends both the member's guid and its group's guid, both read
                        // from the same member map.
                        model.deleteGroupMember(groupguid, userguid, new ResponseCallback2() {
                            @Override
                            public void onResponse(Object response) {
                                control.showToast("删除成功");
                                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                control.hideLoading();
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject
                                    extraData) {
                                String tip = TextUtils.isEmpty(errorInfo) ? "删除失败" : errorInfo;
                                control.showToast(tip);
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
        // Only a result for request code 0 with non-null data is handled. "resultData" holds a
        // JSON array of user maps.
        if (requestCode == 0 && data != null) {
            String resultData = data.getStringExtra("resultData");
            if (!TextUtils.isEmpty(resultData)) {
                control.showLoading();
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                // List<Map<String, String>>.
                java.lang.reflect.Type type = new TypeToken<List<Map<String, String>>>() {
                }.getType();
                List<Map<String, String>> list = gson.fromJson(resultData, type);
                if (list != null) {
                    // Each guid is followed by ";", so users a and b give "a;b;".
                    String resultString = "";
                    for (Map<String, String> map : list) {
                        resultString += map.get("userguid") + ";";
                    }
                    // this is passed as the callback, so the result arrives in onResponse(), which
                    // hides loading and redraws the current tab.
                    model.addGroupMember(resultString, this);
                }
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // Shared ending for list loads, member additions and failures. response is never read; the
        // model's lists are used instead.
        control.hideLoading();
        // If the current tab has no groups, the empty placeholder is shown and the lists are not
        // redrawn.
        if (checkNotEmpty()) {
            if (pageIndex == 0) {
                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
            } else if (pageIndex == 1) {
                view.showPublicGroup(model.getPublicGroupList(), model.getPublicGroupMemberList());
            }
        }
        // Refreshing is stopped in every case, including the empty state.
        view.stopRefreshing();
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject extraData) {
        // Reusing onResponse(null) resets loading, the state view and refreshing just as success
        // does.
        control.showToast(errorInfo);
        onResponse(null);
    }

    private void editGroup(final String groupguid, String groupname) {
        final EditText et = new EditText(control.getContext());
        et.setText(groupname);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // The cursor goes to the end of the prefilled current name.
        et.setSelection(groupname.length());
        DialogUtil.showInputDialog(control.getContext(), "修改名称", true, et, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = et.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    control.showToast("名称不能为空");
                } else {
                    control.showLoading();
                    // The group guid and the trimmed new name are sent, and tab 0 is redrawn on
                    // success.
                    model.editGroup(groupguid, name, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object response) {
                            control.showToast("修改成功");
                            view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                            control.hideLoading();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject
                                extraData) {
                            String tip = TextUtils.isEmpty(errorInfo) ? "修改失败" : errorInfo;
                            control.showToast(tip);
                            control.hideLoading();
                        }
                    });
                }
            }
        }, null);
    }

    private void deleteGroup(final String groupid, final String groupname) {
        DialogUtil.showConfirmDialog(control.getContext(), "删除分组", "确认是否删除" + groupname + "?", true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        control.showLoading();
                        // Only the group guid is sent; the name is used just for the confirm text.
                        model.deleteGroup(groupid, new ResponseCallback2() {
                            @Override
                            public void onResponse(Object response) {
                                control.showToast("删除成功");
                                view.showMyGroup(model.getMyGroupList(), model.getMyGroupMemberList());
                                control.hideLoading();
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject
                                    extraData) {
                                String tip = TextUtils.isEmpty(errorInfo) ? "删除失败" : errorInfo;
                                control.showToast(tip);
                                control.hideLoading();
                            }
                        });
                    }
                }, null);
    }

    /**
     * Returns false and shows the empty placeholder when the current tab's group list is empty;
     * otherwise it hides any state view and returns true. An index other than 0 or 1 also returns
     * true.
     */
    private boolean checkNotEmpty() {
        if ((pageIndex == 0 && model.getMyGroupList().isEmpty()) || (pageIndex == 1 && model
                .getPublicGroupList().isEmpty())) {
            control.getStateView().showEmpty(R.mipmap.img_person_none_bg, "无分组人员");
            return false;
        } else {
            control.getStateView().hideState();
            return true;
        }
    }
}
