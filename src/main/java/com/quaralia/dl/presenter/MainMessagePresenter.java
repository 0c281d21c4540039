/*
 * Presents the message tab, which shows two lists held by the model: centre messages and IM
 * conversations. Network results, push events and pull-to-refresh all end in model updates whose
 * success callbacks call refreshView. refreshView recomputes the empty-state page and the divider,
 * redraws one or both lists and then schedules a debounced tips refresh. Item clicks open history
 * or chat pages, and long presses offer delete, pin and notification actions that act on a list
 * position. The pop-up menu for scanning and group creation is built once and then cached.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.dl.impl.IMainMessage;
import com.quaralia.dl.model.MainMessageModel;
import com.quaralia.dl.view.MessageHistoryActivity;
import com.quaralia.dl.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.menu.PopMenu;
import com.quaralia.ui.widget.menu.PopMenuListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页消息Tab页的presenter类
 */

public class MainMessagePresenter implements IMainMessage.IPresenter {
    private PageControl control;
    private IMainMessage.IView view;
    private IMainMessage.IModel model;

    /**
     * Built lazily on the first showPopMenu call and reused afterwards, so its items reflect the
     * plugin state at that first call.
     */
    private PopMenu popMenu;

    public MainMessagePresenter(PageControl control, IMainMessage.IView view) {
        this.control = control;
        this.view = view;
        // The model is built with the page context and is the single store of both lists, which
        // every handler below reads by position.
        model = new MainMessageModel(control.getContext());
    }

    @Override
    public void start() {
        // Shows the first right nav button with the add icon only when the model reports an IM
        // plugin name; otherwise its visibility is left unchanged.
        if (!TextUtils.isEmpty(model.getIMPluginName())) {
            control.getNavBar().getViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
            control.getNavBar().getViewHolder().rightButtons[0].setImageResource(R.mipmap.img_add_nav_btn);
        }
        model.registerMessagePush(new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                // Falls back to a localized message when the failure carries no debug text;
                // success needs no action.
                control.toast(TextUtils.isEmpty(debugInfo) ? control.getContext().getString(R.string.msg_registerpush_fail) : debugInfo);
            }
        });
        // The centre list is fetched on every start, whatever the result of the push registration.
        updateMsgCenter();
    }

    @Override
    public void showPopMenu() {
        if (popMenu == null) {
            // titles and icons are parallel lists. An entry's position in them becomes the index
            // passed to onClick, so the branches below must follow this order: 0 scan, 1 group
            // chat, 2 multi-person meeting, 3 video meeting.
            List<Integer> titles = new ArrayList<Integer>();
            List<Integer> icons = new ArrayList<Integer>();
            titles.add(com.quaralia.ui.R.string.scan_title);
            icons.add(R.mipmap.img_icon_scan);
            titles.add(R.string.org_im_creategroup);
            icons.add(R.mipmap.img_found_flock_btn);
            titles.add(R.string.org_im_createroom);
            icons.add(R.mipmap.img_found_group_btn);
            // The video meeting entry exists only for the qim plugin with qimvideo enabled, so
            // index 3 can be clicked only in that case.
            if ("qim".equals(model.getIMPluginName()) && AppConfig.getInstance().isPluginEnabled("qimvideo")) {
                titles.add(R.string.org_videomeeting);
                icons.add(R.mipmap.img_video_meeting_btn);
            }
            String[] titleStrings = new String[titles.size()];
            Object[] drawableResIds = new Object[icons.size()];
            for (int i = 0; i < titles.size(); i++) {
                titleStrings[i] = control.getContext().getString(titles.get(i));
                drawableResIds[i] = icons.get(i);
            }
            popMenu = new PopMenu(control.getContext(), control.getNavBar().getViewHolder().rootView, titleStrings, drawableResIds, new PopMenuListener() {

                @Override
                public void onClick(int index) {
                    if (index == 0) {// 扫码
                        ScanCaptureActivity.go(control.getFragment());
                    } else if (index == 1) { // 创建群聊
                        Map<String, String> params = new HashMap<>();
                        // The qim plugin has its own group creation method; other plugins share
                        // goCreateGroupOrRoom and choose the kind through chattype, 2 here and 3
                        // for the meeting entry.
                        if ("qim".equals(model.getIMPluginName())) {
                            params.put("method", "goCreateGroup");
                        } else {
                            params.put("method", "goCreateGroupOrRoom");
                            params.put("chattype", "2");
                        }
                        PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", params, null);
                    } else if (index == 2) { // 创建多人会议
                        if ("qim".equals(model.getIMPluginName())) {
                            // For qim the meeting starts from the person picker, seeded with a
                            // one-element JSON array that holds the current user's sequenceid, for
                            // example [{"sequenceid":"abc"}].
                            JsonArray array = new JsonArray();
                            JsonObject obj = new JsonObject();
                            obj.addProperty("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
                            array.add(obj);
                            ChoosePersonActivity.go(control.getFragment(), false, null, array.toString(), 1);
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("method", "goCreateGroupOrRoom");
                            params.put("chattype", "3");
                            PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", params, null);
                        }
                    } else if (index == 3) { // 创建视频会议
                        Map<String, String> params = new HashMap<>();
                        params.put("method", "goChatting");
                        // Opens a chat using the current user's own sequenceid and display name,
                        // with usertype 6.
                        params.put("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
                        params.put("name", AppConfig.getInstance().getUserInfo().optString("displayname"));
                        params.put("usertype", "6");
                        PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", params, null);
                    }
                }
            });
        }
        // Shown on every call, whether the menu was just built or came from the cache.
        popMenu.show();
    }

    /**
     * 获取消息列表
     */
    @Override
    public void updateMsgCenter() {
        // Success goes through refreshView(1), which redraws only the centre list but still
        // recomputes the empty state and the divider from both lists.
        model.updateCenterMsg(new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {
                refreshView(1);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                // On failure the swipe spinner and the loading dialog are cleared here, because
                // refreshView is never reached.
                view.stopSwipeRefresh();
                control.hideLoading();
                control.toast(TextUtils.isEmpty(debugInfo) ? control.getContext().getString(com.quaralia.ui.R.string.toast_data_get_error) : debugInfo);
            }
        });
    }

    @Override
    public void onRefresh() {
        updateMsgCenter();
        // Of these three calls, only updateMsgCenter redraws the list and stops the swipe spinner
        // through its callbacks; getOfflineMsg takes no callback.
        updateHeadPhoto(true);
        model.getOfflineMsg();
    }

    @Override
    public void dealReceivedMessage(MessageEvent2 event) {
        if (4098 == event.type) {// 中台消息推送刷新
            updateMsgCenter();
        } else if (8193 == event.type) {
            // With a null payload the IM list is emptied locally and redrawn without a network
            // call; with any payload a fresh IM fetch starts instead.
            if (event.data == null) {
                model.getIMMsgList().clear();
                view.refreshIMMsg(model.getIMMsgList());
            } else {
                updateIMMsg();
            }
        } else if (4099 == event.type) {
            if (event.data != null) {
                // Expects a non-null topic entry in the data map. Topics with the common message
                // prefix reload the centre list, one fixed topic name reloads the IM list, and any
                // other topic is ignored.
                String topicName = event.data.get("topic").toString();
                if (topicName.startsWith("topic-common-message-")) {
                    updateMsgCenter();
                } else if ("EpointMsgClientTopic".equals(topicName)) {
                    updateIMMsg();
                }
            }

        }
    }

    @Override
    public void updateHeadPhoto(boolean force) {
        // Success asks the view to redraw the IM head photo; the force flag is passed to the model
        // unchanged.
        model.requestHeadUrl(force, new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {
                view.updateIMHeadPhoto();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                control.toast(debugInfo);
            }
        });
    }

    // View点击一条消息的事件
    @Override
    public void onMsgItemClick(int i) {
        // A click while the centre list is empty does nothing.
        if (model.getCenterMsgList().isEmpty()) {
            return;
        }
        Map<String, Object> map = model.getCenterMsgList().get(i);
        // A missing typeid or typename is passed on as an empty string.
        String typeid = "";
        if (map.containsKey("typeid")) {
            typeid = map.get("typeid").toString();
        }
        String typename = "";
        if (map.containsKey("typename")) {
            typename = map.get("typename").toString();
        }
        MessageHistoryActivity.go(control.getContext(), typeid, typename);
    }

    // 长按一条中台消息的事件
    @Override
    public void onMsgItemLongClick(final int position) {
        // There is no empty-list check here, so position must index an existing centre item.
        Map<String, Object> map = model.getCenterMsgList().get(position);
        String typename = "";
        if (map.containsKey("typename")) {
            typename = map.get("typename").toString();
        }
        // NumberUtil.parseInt reads istop and isenable, and only the value 1 counts as set. For
        // example, istop 1 offers cancel-pin and any other value offers pin.
        boolean istop = NumberUtil.parseInt(map.get("istop")) == 1;
        boolean isenable = NumberUtil.parseInt(map.get("isenable")) == 1;
        // 删除 置顶/ 接收/取消接收该类型推送
        String[] items = new String[]{
                control.getContext().getString(R.string.msg_remove),
                istop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top),
                isenable ? control.getContext().getString(R.string.msg_notification_close) : control.getContext().getString(R.string.msg_notification_open)
        };
        // Dialog item positions match the array above: 0 delete, 1 pin toggle, 2 notification
        // toggle.
        DialogUtil.showListDialog(control.getContext(), typename, true, items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {//删除中台消息
                    deleteMessage(true, position);
                } else if (which == 1) {//置顶或取消置顶
                    setTopOrNotMessage(true, position);
                } else if (which == 2) {//开启或关闭消息接收
                    setEnable(position);
                }
            }
        });
    }

    // View点击一条IM消息的事件
    @Override
    public void onIMItemClick(int i) {
        Map<String, Object> map = model.getIMMsgList().get(i);
        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        // chatid, title and chattype must all be present, since toString is called on each value
        // without a check.
        params.put("sequenceid", map.get("chatid").toString());
        params.put("name", map.get("title").toString());
        params.put("usertype", map.get("chattype").toString());
        PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", params, null);
    }

    // 长按一条IM消息的事件
    @Override
    public void onIMItemLongClick(final int position) {
        Map<String, Object> map = model.getIMMsgList().get(position);
        String title = "";
        if (map.containsKey("title")) {
            title = map.get("title").toString();
        }
        boolean istop = NumberUtil.parseInt(map.get("istop")) == 1;
        // When tips equals 0 only two items are built, so which can reach 2, the ignore action,
        // only when tips is non-zero.
        String[] items;
        // tips为0时不提供忽略功能
        if (NumberUtil.parseInt(map.get("tips")) == 0) {
            items = new String[]{
                    control.getContext().getString(R.string.msg_remove),
                    istop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top)
            };
        } else {
            items = new String[]{
                    control.getContext().getString(R.string.msg_remove),
                    istop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top),
                    control.getContext().getString(R.string.msg_ingnore)
            };
        }
        DialogUtil.showListDialog(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {//删除IM消息
                    deleteMessage(false, position);
                } else if (which == 1) {//置顶或取消置顶IM消息
                    setTopOrNotMessage(false, position);
                } else if (which == 2) {//忽略IM消息未读
                    control.showLoading();
                    // ignoreIM redraws just the IM list on success and leaves the empty state and
                    // divider as they were.
                    model.ignoreIM(position, new ResponseCallback2() {
                        @Override
                        public void onResponse(Object o) {
                            control.hideLoading();
                            view.refreshIMMsg(model.getIMMsgList());
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                            control.hideLoading();
                            control.toast(debugInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * 删除消息
     */
    private void deleteMessage(final boolean isCenter, final int position) {
        // Deletion shows no loading dialog itself. Success goes through refreshView with 1 for
        // centre or 2 for IM, because removing an item can empty a list and change the status page
        // and the divider.
        if (isCenter) {
            model.delete(position, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    refreshView(1);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                    control.hideLoading();
                    control.toast(debugInfo);
                }
            });
        } else {
            model.deleteIM(position, new ResponseCallback2() {
                @Override
                public void onResponse(Object o) {
                    refreshView(2);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                    control.hideLoading();
                    control.toast(debugInfo);
                }
            });
        }
    }

    /**
     * 设置消息置顶或取消
     */
    private void setTopOrNotMessage(final boolean isCenter, final int position) {
        // The success paths redraw the affected list directly instead of going through
        // refreshView, so the empty state, the divider and the tips are not recomputed.
        control.showLoading();
        if (isCenter) {
            model.setTopOrNot(position, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    control.hideLoading();
                    view.refreshCenterMsg(model.getCenterMsgList());
                }

                @Override
                public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                    control.hideLoading();
                    control.toast(debugInfo);
                }
            });
        } else {
            model.setTopOrNotIM(position, new ResponseCallback2() {
                @Override
                public void onResponse(Object o) {
                    control.hideLoading();
                    view.refreshIMMsg(model.getIMMsgList());
                }

                @Override
                public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                    control.hideLoading();
                    control.toast(debugInfo);
                }
            });
        }
    }

    /**
     * Toggles notification for a centre message through setNoDisturb; only option 2 of the centre
     * long-press dialog reaches this.
     */
    private void setEnable(int position) {
        control.showLoading();
        model.setNoDisturb(position, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                control.hideLoading();
                view.refreshCenterMsg(model.getCenterMsgList());
            }

            @Override
            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                control.hideLoading();
                control.toast(debugInfo);
            }
        });
    }

    // 更新IM消息
    @Override
    public void updateIMMsg() {
        // Mirrors updateMsgCenter for the IM list: success calls refreshView(2), and failure
        // clears loading and the swipe spinner, then shows a fallback toast when debugInfo is
        // empty.
        model.updateIMMsg(new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {
                refreshView(2);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String debugInfo, @Nullable JsonObject object) {
                control.hideLoading();
                view.stopSwipeRefresh();
                control.toast(TextUtils.isEmpty(debugInfo) ? control.getContext().getString(com.quaralia.ui.R.string.toast_data_get_error) : debugInfo);
            }
        });
    }

    /**
     * 用来分别刷新消息列表中的一部分
     *
     * @param type 1 只刷新中台消息；2 只刷新IM消息；其他值全部刷新
     */
    private void refreshView(int type) {
        // Returns without touching any views once the activity is finishing, since callbacks may
        // land after the page closes.
        if (control.getActivity().isFinishing()) {
            return;
        }
        control.hideLoading();
        view.stopSwipeRefresh();
        // The empty-state page shows only when both lists are empty, and the divider shows only
        // when both lists have items, so one empty list hides it.
        if (model.getCenterMsgList().isEmpty() && model.getIMMsgList().isEmpty()) {
            control.getStatusPage().showStatus(R.mipmap.img_msg_none_bg, control.getContext().getString(R.string.msg_empty));
        } else {
            control.getStatusPage().hideStatus();
        }

        if (model.getCenterMsgList().isEmpty() || model.getIMMsgList().isEmpty()) {
            view.hideDivide();
        } else {
            view.showDivide();
        }

        if (type == 1) {
            view.refreshCenterMsg(model.getCenterMsgList());
        } else if (type == 2) {
            view.refreshIMMsg(model.getIMMsgList());
        } else {
            view.refreshCenterMsg(model.getCenterMsgList());
            view.refreshIMMsg(model.getIMMsgList());
        }
        // Removing any pending message 0 before posting a new one debounces the tips refresh. For
        // example, refreshView(1) at 0 ms and refreshView(2) at 200 ms lead to a single refreshTip
        // at 700 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Handles any message by refreshing the tips from model.getTips(). The view must also
     * implement IMainMessage.IView.TipsView, or the cast throws ClassCastException.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                ((IMainMessage.IView.TipsView)view).refreshTip(model.getTips());
            }
        }
    };

}
