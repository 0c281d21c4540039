/*
 * Presenter for a list of chat groups and discussion rooms that also serves as the callback for
 * its own data requests. start and updateData ask the model for groups and rooms, and the reply
 * arrives in onResponse or onFailure. Both hide the loading indicator, stop the refresh, and show
 * either the lists or an empty-state page. Create, update and delete events edit the model's group
 * and room lists in place and then redraw the view. Tapping an item builds a goChatting request
 * and sends it through the plugin manager to the model's plugin.
 */
package com.quaralia.zb.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.IChatGroup;
import com.quaralia.zb.model.ChatGroupModel;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupPresenter implements ResponseCallback2, IChatGroup.IPresenter
{
    private PageControl control;// 关联的页面
    private IChatGroup.IModel model;
    private IChatGroup.IView view;

    public ChatGroupPresenter(PageControl control, IChatGroup.IView view) {
        this.control = control;
        this.view = view;
        this.model = new ChatGroupModel(control.getContext());
    }

    @Override
    public void start() {
        updateData();
    }

    @Override
    public void updateData() {
        // The boolean passed here is true, while onGetAllGroupsDone repeats the request with false
        // and the Activity instead of the Context.
        model.requestGroupAndRoomList(control.getContext(), true, this);
    }

    @Override
    public void onGetAllGroupsDone() {
        model.requestGroupAndRoomList(control.getActivity(), false, this);
    }

    @Override
    public void onCreateSuccess(Map<String, String> itemMap) {
        if (itemMap != null) {
            control.getStatusPage().hideStatus();
            // Type "2" adds to the group list and "3" to the room list. Any other type hides the
            // status page but changes nothing.
            if (TextUtils.equals("2", itemMap.get("type"))) {
                // 添加群组
                model.getGroupList().add(itemMap);
                view.showGroupAndRoom(model.getParentList(), model.getMemberList());
            }
            else if (TextUtils.equals("3", itemMap.get("type"))) {
                model.getRoomList().add(itemMap);
                view.showGroupAndRoom(model.getParentList(), model.getMemberList());
            }
        }
    }

    @Override
    public void onUpdate(Map<String, String> itemMap) {
        if (itemMap != null) {
            String type = itemMap.get("type");
            if ("2".equals(type)) {
                String groupid = itemMap.get("groupid");
                String groupName = itemMap.get("groupname");
                String groupIntro = itemMap.get("introduction");
                // Only fields present in itemMap are overwritten, so an update carrying just a new
                // name keeps the old introduction. Only the first entry with a matching id is
                // changed.
                for (Map<String, String> item : model.getGroupList()) {
                    if (TextUtils.equals(item.get("groupid"), groupid)) {
                        if (groupName != null) {
                            item.put("groupname", groupName);
                        }
                        if (groupIntro != null) {
                            item.put("introduction", groupIntro);
                        }
                        notifyGroup();
                        break;
                    }
                }
            }
            else if ("3".equals(type)) {
                String roomid = itemMap.get("roomid");
                String roomName = itemMap.get("roomname");
                String roomIntro = itemMap.get("introduction");
                for (Map<String, String> item : model.getRoomList()) {
                    if (TextUtils.equals(item.get("roomid"), roomid)) {
                        if (roomName != null) {
                            item.put("roomname", roomName);
                        }
                        if (roomIntro != null) {
                            item.put("introduction", roomIntro);
                        }
                        notifyGroup();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDelete(String id, String type) {
        // Delete uses a different code scheme from create and update: "1" is a group and "2" a
        // room. An empty or null type searches groups first and searches rooms only if no group
        // matches.
        if ("1".equals(type) || TextUtils.isEmpty(type)) {
            // 删除群组
            for (Map<String, String> item : model.getGroupList()) {
                if (TextUtils.equals(item.get("groupid"), id)) {
                    // Removing inside the for-each works only because the loop is left right
                    // after; continuing the iteration after remove would risk
                    // ConcurrentModificationException with standard lists.
                    model.getGroupList().remove(item);
                    notifyGroup();
                    return;
                }
            }
        }
        if ("2".equals(type) || TextUtils.isEmpty(type)) {
            // 删除讨论组
            for (Map<String, String> item : model.getRoomList()) {
                if (TextUtils.equals(item.get("roomid"), id)) {
                    model.getRoomList().remove(item);
                    notifyGroup();
                    break;
                }
            }
        }

    }

    @Override
    public void clickItem(int groupPosition, int childPosition) {
        Map<String, String> itemMap = new HashMap<String, String>();
        // Row 0 of the member list holds groups and row 1 holds rooms, matching usertype "2" and
        // "3". The id and name come from groupid/groupname or from roomid/roomname accordingly.
        if (groupPosition == 0) {
            Map<String, String> item=model.getMemberList().get(groupPosition).get(childPosition);
            itemMap.put("method", "goChatting");
            itemMap.put("sequenceid", item.get("groupid"));
            itemMap.put("name", item.get("groupname"));
            itemMap.put("usertype", "2");
        }else if(groupPosition==1){
            Map<String, String> item=model.getMemberList().get(groupPosition).get(childPosition);
            itemMap.put("method", "goChatting");
            itemMap.put("sequenceid", item.get("roomid"));
            itemMap.put("name", item.get("roomname"));
            itemMap.put("usertype", "3");
        }
        PluginManager.getInstance().invoke(
                control.getContext(),
                model.getPluginName(),
                "provider",
                "openNewPage",
                itemMap, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg,
                                          @Nullable JsonObject data) {
                        control.toast(errorMsg);
                    }
                });
    }

    @Override
    public void onResponse(Object data) {
        control.hideLoading();
        // The view is redrawn only when at least one list has entries; otherwise checkNotEmpty has
        // already shown the empty-state page.
        if (checkNotEmpty()) {
            view.showGroupAndRoom(model.getParentList(), model.getMemberList());
        }
        view.stopRefreshing();
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
        control.hideLoading();
        view.stopRefreshing();
        // Falls back to a fixed resource message when the error text is null or empty.
        // checkNotEmpty then decides whether the empty-state page covers the data already held.
        control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.org_im_getgroupsfail)
                : errorMsg);
        checkNotEmpty();
    }

    /**
     * Unlike onResponse, this redraws the view even when both lists are empty, after the
     * empty-state page is shown.
     */
    private void notifyGroup() {
        checkNotEmpty();
        view.showGroupAndRoom(model.getParentList(), model.getMemberList());
    }

    private boolean checkNotEmpty() {
        // The status page is shown only when groups and rooms are both empty and is hidden
        // otherwise. The return value tells onResponse whether to draw.
        if (model.getGroupList().isEmpty() && model.getRoomList().isEmpty()) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg,
                    control.getContext().getString(R.string.org_im_nogroups));
            return false;
        }
        else {
            control.getStatusPage().hideStatus();
            return true;
        }
    }
}
