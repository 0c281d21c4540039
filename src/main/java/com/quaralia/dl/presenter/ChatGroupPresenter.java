/*
 * Keeps the chat group and chat room lists on a page in step with the model. start and updateData
 * load both lists through the model, which reports back to this object as a ResponseCallback2. The
 * create, update and delete events edit the model's group or room lists in place before the view
 * redraws. checkNotEmpty reads those two lists to switch the page between an empty placeholder and
 * the content, and a tapped entry becomes a request map sent to the plugin the model names.
 */
package com.quaralia.dl.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IChatGroup;
import com.quaralia.dl.model.ChatGroupModel;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupPresenter implements ResponseCallback2, IChatGroup.IPresenter {

    private PageControl control;

    private IChatGroup.IView view;

    /**
     * Built in the constructor from the page's context; all list state lives here.
     */
    private IChatGroup.IModel model;

    public ChatGroupPresenter(PageControl control, IChatGroup.IView view) {
        this.control = control;
        this.view = view;
        model = new ChatGroupModel(control.getContext());
    }

    @Override
    public void start() {
        updateData();
    }

    @Override
    public void updateData() {
        // Passes this presenter as the callback, so the result arrives in onResponse or onFailure.
        model.requestGroupAndRoomList(control.getContext(), true, this);
    }

    @Override
    public void onGetAllGroupsDone() {
        // Requests the lists again with the flag false, using the activity instead of the context.
        model.requestGroupAndRoomList(control.getActivity(), false, this);
    }

    @Override
    public void onCreateSuccess(Map<String, String> result) {
        // A null result is ignored. Type 2 appends to the group list and type 3 to the room list.
        // Any other type only hides the status page and draws nothing.
        if (result != null) {
            control.getStatusPage().hideStatus();
            if (TextUtils.equals("2", result.get("type"))) {
                model.getGroupList().add(result);
                view.showGroupAndRoom(model.getParentList(), model.getMemberList());
            } else if (TextUtils.equals("3", result.get("type"))) {
                model.getRoomList().add(result);
                view.showGroupAndRoom(model.getParentList(), model.getMemberList());
            }
        }
    }

    @Override
    public void onUpdate(Map<String, String> result) {
        if (result != null) {
            String type = result.get("type");
            // Finds the entry by id and overwrites only the name and introduction that the result
            // carries; a null field keeps the old value. Only the first match changes, and when no
            // entry has the id, the view is not redrawn.
            if ("2".equals(type)) {
                String groupId = result.get("groupid");
                String newName = result.get("groupname");
                String newIntro = result.get("introduction");
                for (Map<String, String> map : model.getGroupList()) {
                    if (TextUtils.equals(map.get("groupid"), groupId)) {
                        if (newName != null) {
                            map.put("groupname", newName);
                        }
                        if (newIntro != null) {
                            map.put("introduction", newIntro);
                        }
                        notifyGroup();
                        break;
                    }
                }
            } else if ("3".equals(type)) {
                String roomId = result.get("roomid");
                String newName = result.get("roomname");
                String newIntro = result.get("introduction");
                for (Map<String, String> map : model.getRoomList()) {
                    if (TextUtils.equals(map.get("roomid"), roomId)) {
                        if (newName != null) {
                            map.put("roomname", newName);
                        }
                        if (newIntro != null) {
                            map.put("introduction", newIntro);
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
        // Here type 1 means groups and 2 means rooms. An empty type searches groups first and then
        // rooms, removing the first entry with the id.
        if ("1".equals(type) || TextUtils.isEmpty(type)) {
            for (Map<String, String> map : model.getGroupList()) {
                if (TextUtils.equals(map.get("groupid"), id)) {
                    // Returning right after the removal leaves the loop before the iterator
                    // touches the changed list, which would otherwise raise
                    // ConcurrentModificationException.
                    model.getGroupList().remove(map);
                    notifyGroup();
                    return;
                }
            }
        }
        if ("2".equals(type) || TextUtils.isEmpty(type)) {
            for (Map<String, String> map : model.getRoomList()) {
                if (TextUtils.equals(map.get("roomid"), id)) {
                    model.getRoomList().remove(map);
                    notifyGroup();
                    return;
                }
            }
        }
    }

    @Override
    public void clickItem(int section, int position) {
        Map<String, String> contactMap = new HashMap<>();
        // Section 0 holds groups and section 1 rooms, as indexed in getMemberList. A group sends
        // usertype 2 with its groupid and groupname, and a room sends usertype 3 with its roomid
        // and roomname. Any other section sends an empty map.
        if (section == 0) {
            Map<String, String> groupInfoMap = (Map<String, String>) ((List) model.getMemberList().get(section)).get(position);
            contactMap.put("method", "goChatting");
            contactMap.put("sequenceid", groupInfoMap.get("groupid"));
            contactMap.put("name", groupInfoMap.get("groupname"));
            contactMap.put("usertype", "2");
        } else if (section == 1) {
            Map<String, String> roomInfoMap = (Map<String, String>) ((List) model.getMemberList().get(section)).get(position);
            contactMap.put("method", "goChatting");
            contactMap.put("sequenceid", roomInfoMap.get("roomid"));
            contactMap.put("name", roomInfoMap.get("roomname"));
            contactMap.put("usertype", "3");
        }
        // Only failure has an effect: its message is shown as a toast.
        PluginManager.getInstance().invoke(control.getContext(), model.getPluginName(), "provider", "openNewPage", contactMap, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject attachData) {
                control.toast(msg);
            }
        });
    }

    @Override
    public void onResponse(Object result) {
        control.hideLoading();
        // The lists are drawn only when at least one is non-empty; otherwise checkNotEmpty has
        // already shown the placeholder. Refreshing stops either way.
        if (checkNotEmpty()) {
            view.showGroupAndRoom(model.getParentList(), model.getMemberList());
        }
        view.stopRefreshing();
    }

    @Override
    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject attachData) {
        control.hideLoading();
        view.stopRefreshing();
        // Falls back to a built-in message when none is given. It then updates the empty
        // placeholder from whatever lists the model still holds.
        control.toast(TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.org_im_getgroupsfail) : errorMsg);
        checkNotEmpty();
    }

    private void notifyGroup() {
        // Unlike onResponse, this redraws even when both lists are empty, so removed entries
        // disappear from the view.
        checkNotEmpty();
        view.showGroupAndRoom(model.getParentList(), model.getMemberList());
    }

    private boolean checkNotEmpty() {
        if (model.getGroupList().isEmpty() && model.getRoomList().isEmpty()) {
            control.getStatusPage().showStatus(R.mipmap.img_person_none_bg, control.getContext().getString(R.string.org_im_nogroups));
            return false;
        } else {
            control.getStatusPage().hideStatus();
            return true;
        }
    }
}
