/*
 * Drives the message screen, which shows two lists held by MainMessageModel: message-center
 * entries and IM conversations. Model requests run asynchronously and report through
 * ResponseCallback2. Loads and deletions that succeed go through refreshView, which updates the
 * empty-state page, the divider and the affected list, then schedules a delayed tip refresh on the
 * handler. Long-press dialogs and the navigation pop menu turn choices into model calls or into
 * page launches through PluginManager, using the IM plugin named by the model. Positions passed in
 * index the model's current lists, so the view must show those same lists.
 */
package com.quaralia.zb.presenter;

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
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.popmenu.PopMenu;
import com.quaralia.ui.widget.popmenu.PopMenuListener;
import com.quaralia.zb.impl.IMainMessage;
import com.quaralia.zb.model.MainMessageModel;
import com.quaralia.zb.view.MessageHistoryActivity;
import com.quaralia.zb.widget.chooseperson.ChoosePersonActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMessagePresenter implements IMainMessage.IPresenter {

	private PopMenu popMenu;
	private PageControl control;
	private IMainMessage.IView view;
	private IMainMessage.IModel model;

	/**
	 * Gives a debounced tip refresh: refreshView removes any pending message 0 and posts a new one
	 * 500 ms later, so several refreshes close together cause one refreshTip call. The no-argument
	 * Handler binds to the constructing thread's Looper, so the presenter must be created on such
	 * a thread. The view must also implement TipsView for the cast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (view != null) {
				((IMainMessage.IView.TipsView) view).refreshTip(model.getTips());
			}
		}
	};

	public MainMessagePresenter(PageControl control, IMainMessage.IView view) {
		this.control = control;
		this.view = view;

		// The model gets only the Context and never the view, so every screen update passes
		// through this presenter.
		this.model = new MainMessageModel(control.getContext());
	}

	@Override
	public void start() {
		// The add button that opens the pop menu is shown only when the model reports a non-empty
		// IM plugin name.
		if (!TextUtils.isEmpty(model.getIMPluginName())) {
			control.getNbBar().getViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);
			control.getNbBar().getViewHolder().nbRightImages[0].setImageResource(R.mipmap.img_add_nav_btn);
		}

		//注册推送
		model.registerMessagePush(new ResponseCallback2() {
			// A successful push registration needs no UI change. A failure is toasted, with a
			// default text when the server message is empty.
			@Override
			public void onResponse(Object data) {

			}


			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
				control.toast(TextUtils.isEmpty(msg) ? control.getContext().getString(R.string.msg_registerpush_fail) : msg);
			}
		});

		// Only the center list is requested here; IM conversations load through updateIMMsg, which
		// dealReceivedMessage triggers.
		updateMsgCenter();
	}

	@Override
	public void showPopMenu() {
		// The menu is built once and reused, so the video-meeting conditions are read only on the
		// first call. Titles are collected as resource ids and resolved below, keeping titles and
		// icons index-aligned.
		if (popMenu == null) {
			List<Integer> titleList = new ArrayList<>();
			List<Object> iconList = new ArrayList<>();

			titleList.add(com.quaralia.ui.R.string.scan_title);
			iconList.add(R.mipmap.img_icon_scan);

			titleList.add(R.string.org_im_creategroup);
			iconList.add(R.mipmap.img_found_flock_btn);

			titleList.add(R.string.org_im_createroom);
			iconList.add(R.mipmap.img_found_group_btn);

			// A fourth item exists only for the "qim" plugin with "qimvideo" enabled, so position
			// 3 below is reachable only in that case.
			if ("qim".equals(model.getIMPluginName()) && AppConfig.getInstance().isPluginEnabled("qimvideo")) {
				titleList.add(R.string.org_videomeeting);
				iconList.add(R.mipmap.img_video_meeting_btn);
			}
			String[] titles = new String[titleList.size()];
			Object[] icons = new Object[iconList.size()];
			for (int i = 0; i < titleList.size(); i++) {
				titles[i] = control.getContext().getString(titleList.get(i));
				icons[i] = iconList.get(i);
			}
			popMenu = new PopMenu(control.getContext(), control.getNbBar().getViewHolder().nbRightLayout, titles, icons, new PopMenuListener() {
				@Override
				public void onClick(int pos) {
					if (pos == 0) {//扫一扫
						ScanCaptureActivity.go(control.getFragment());
					} else if (pos == 1) {//创建讨论组
						Map<String, String> map = new HashMap<>();
						// "qim" gets its own goCreateGroup method. Any other plugin gets
						// goCreateGroupOrRoom with chattype "2"; position 2 sends "3".
						if ("qim".equals(model.getIMPluginName())) {
							map.put("method", "goCreateGroup");
						} else {
							map.put("method", "goCreateGroupOrRoom");
							map.put("chattype", "2");
						}
						PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", map, null);
					} else if (pos == 2) {//创建群组
						if ("qim".equals(model.getIMPluginName())) {
							// For "qim", the person chooser opens directly and is given a
							// one-element JSON array string holding the current user's sequenceid.
							JsonArray array = new JsonArray();
							JsonObject obj = new JsonObject();
							obj.addProperty("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
							array.add(obj);
							ChoosePersonActivity.go(control.getFragment(), false, null, array.toString(), 1);
						} else {
							Map<String, String> map = new HashMap<>();
							map.put("method", "goCreateGroupOrRoom");
							map.put("chattype", "3");
							PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", map, null);
						}
					} else if (pos == 3) {//与自已聊天
						Map<String, String> map = new HashMap<>();

						// Opens a chat addressed to the current user's own sequenceid and display
						// name, with usertype "6".
						map.put("method", "goChatting");
						map.put("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
						map.put("name", AppConfig.getInstance().getUserInfo().optString("displayname"));
						map.put("usertype", "6");

						PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", map, null);
					}
				}
			});
		}
		popMenu.show();
	}

	//更新消息中心信息
	@Override
	public void updateMsgCenter() {
		// Success goes through refreshView(1) so the empty state and divider are recomputed too.
		// Failure must still stop the swipe spinner and loading indicator itself.
		model.updateCenterMsg(new ResponseCallback2() {
			@Override
			public void onResponse(Object data) {
				refreshView(1);
			}

			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
				view.stopSwipeRefresh();
				control.hideLoading();
				control.toast(TextUtils.isEmpty(msg) ? control.getContext().getString(com.quaralia.ui.R.string.toast_data_get_error) : msg);
			}
		});
	}

	@Override
	public void onRefresh() {
		// The three requests start independently and may finish in any order.
		updateMsgCenter();
		updateHeadPhoto(true);

		//获取离线推送信息
		model.getOfflineMsg();
	}

	@Override
	public void dealReceivedMessage(MessageEvent2 msg) {
		// Event types are matched by value: 4098 reloads the center list, 8193 clears or reloads
		// conversations, and 4099 is routed by its "topic" entry. Other types are ignored.
		if (4098 == msg.type) {
			updateMsgCenter();
		} else if (8193 == msg.type) {                              //更新IM频道内容
			if (msg.data == null) {               //清空
				// A null payload empties the IM list locally with no request. Only that list is
				// redrawn; the empty state and divider are not recomputed.
				model.getIMMsgList().clear();
				view.refreshIMMsg(model.getIMMsgList());
			} else {
				updateIMMsg();
			}
		} else if (4099 == msg.type) {
			if (msg.data != null) {
				String topic = msg.data.get("topic").toString();
				if (topic.startsWith("topic-common-message-")) {//公共消息
					updateMsgCenter();
				} else if ("EpointMsgClientTopic".equals(topic)) {//IM消息
					updateIMMsg();
				}
			}
		}
	}

	//更新IM的头像
	@Override
	public void updateHeadPhoto(boolean isAsync) {
		// On success only the head photos are redrawn. A failure toasts msg as given, with no
		// default text.
		model.requestHeadUrl(isAsync, new ResponseCallback2() {
			@Override
			public void onResponse(Object data) {
				view.updateIMHeadPhoto();
			}

			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
				control.toast(msg);
			}
		});
	}

	@Override
	public void onMsgItemClick(int position) {
		// Ignores taps while the center list is empty. A missing typeid or typename is passed on
		// as an empty string.
		if (model.getCenterMsgList().isEmpty()) {
			return;
		}
		Map<String, Object> map = model.getCenterMsgList().get(position);

		String typeid = map.containsKey("typeid") ? map.get("typeid").toString() : "";
		String typename = map.containsKey("typename") ? map.get("typename").toString() : "";
		MessageHistoryActivity.go(control.getContext(), typeid, typename);
	}

	@Override
	public void onMsgItemLongClick(int position) {
		Map<String, Object> map = model.getCenterMsgList().get(position);

		String title = map.containsKey("typename") ? map.get("typename").toString() : "";
		// Only a parsed value of exactly 1 counts as set. Any other result selects the "set top"
		// and "open notification" labels.
		boolean isTop = NumberUtil.parseInt(map.get("istop")) == 1;
		boolean isEnable = NumberUtil.parseInt(map.get("isenable")) == 1;

		String[] items = new String[3];
		items[0] = control.getContext().getString(R.string.msg_remove);
		items[1] = isTop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top);
		items[2] = isEnable ? control.getContext().getString(R.string.msg_notification_close) : control.getContext().getString(R.string.msg_notification_open);
		// which matches the items array: 0 deletes, 1 toggles top and 2 toggles notifications,
		// each acting on the position captured at long-press.
		DialogUtil.showListDialog(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					deleteMessage(true, position);
				} else if (which == 1) {
					setTopOrNotMessage(true, position);
				} else if (which == 2) {
					setEnable(position);
				}
			}
		});
	}

	@Override
	public void onIMItemClick(int position) {
		// chatid, title and chattype become the plugin's sequenceid, name and usertype, so the
		// item must carry all three.
		Map<String, Object> item = model.getIMMsgList().get(position);
		Map<String, String> map = new HashMap<>();
		map.put("method", "goChatting");
		map.put("sequenceid", item.get("chatid").toString());
		map.put("name", item.get("title").toString());
		map.put("usertype", item.get("chattype").toString());

		PluginManager.getInstance().invoke(control.getContext(), model.getIMPluginName(), "provider", "openNewPage", map, null);
	}

	@Override
	public void onIMItemLongClick(int position) {
		Map<String, Object> map = model.getIMMsgList().get(position);

		String title = map.containsKey("title") ? map.get("title").toString() : "";
		boolean isTop = NumberUtil.parseInt(map.get("istop")) == 1;

		String[] items;
		// The ignore entry appears only when the parsed tips value is not 0, so which == 2 occurs
		// only for conversations with tips.
		if (NumberUtil.parseInt(map.get("tips")) == 0) {
			items = new String[2];
			items[0] = control.getContext().getString(R.string.msg_remove);
			items[1] = isTop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top);
		} else {
			items = new String[3];
			items[0] = control.getContext().getString(R.string.msg_remove);
			items[1] = isTop ? control.getContext().getString(R.string.msg_cancel_top) : control.getContext().getString(R.string.msg_top);
			items[2] = control.getContext().getString(R.string.msg_ingnore);
		}

		DialogUtil.showListDialog(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					deleteMessage(false, position);
				} else if (which == 1) {
					setTopOrNotMessage(false, position);
				} else if (which == 2) {
					// Of the IM actions, only ignore shows a loading indicator; on success just
					// the IM list is redrawn.
					control.showLoading();
					model.ignoreIM(position, new ResponseCallback2() {
						@Override
						public void onResponse(Object data) {
							control.hideLoading();
							view.refreshIMMsg(model.getIMMsgList());
						}

						@Override
						public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
							control.hideLoading();
							control.toast(msg);
						}
					});
				}
			}
		});
	}

	/**
	 * Both successes go through refreshView so the empty state and divider match the shorter list.
	 * For example, deleting the last conversation while center entries remain hides the divider.
	 */
	private void deleteMessage(boolean isCenterMessage, int position) {
		if (isCenterMessage) {
			model.delete(position, new ResponseCallback2<JsonObject>() {
				@Override
				public void onResponse(JsonObject data) {
					refreshView(1);
				}

				@Override
				public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
					control.hideLoading();
					control.toast(msg);
				}
			});
		} else {
			model.deleteIM(position, new ResponseCallback2() {
				@Override
				public void onResponse(Object data) {
					refreshView(2);
				}

				@Override
				public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
					control.hideLoading();
					control.toast(msg);
				}
			});
		}
	}

	/**
	 * Toggling top keeps the item count, so success redraws only the affected list and leaves the
	 * empty state and divider alone.
	 */
	private void setTopOrNotMessage(boolean isCenterMessage, int position) {
		control.showLoading();
		if (isCenterMessage) {
			model.setTopOrNot(position, new ResponseCallback2<JsonObject>() {
				@Override
				public void onResponse(JsonObject data) {
					control.hideLoading();
					view.refreshCenterMsg(model.getCenterMsgList());
				}

				@Override
				public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
					control.hideLoading();
					control.toast(msg);
				}
			});
		} else {
			model.setTopOrNotIM(position, new ResponseCallback2() {
				@Override
				public void onResponse(Object data) {
					control.hideLoading();
					view.refreshIMMsg(model.getIMMsgList());
				}

				@Override
				public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
					control.hideLoading();
					control.toast(msg);
				}
			});
		}
	}

	/**
	 * Applies to center messages only; after setNoDisturb succeeds, the center list is redrawn
	 * from the model.
	 */
	private void setEnable(int position) {
		control.showLoading();
		model.setNoDisturb(position, new ResponseCallback2<JsonObject>() {
			@Override
			public void onResponse(JsonObject data) {
				control.hideLoading();
				view.refreshCenterMsg(model.getCenterMsgList());
			}

			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
				control.hideLoading();
				control.toast(msg);
			}
		});
	}

	@Override
	public void updateIMMsg() {
		// Passing 2 redraws only the IM list, while the empty state and divider still account for
		// both lists.
		model.updateIMMsg(new ResponseCallback2() {
			@Override
			public void onResponse(Object data) {
				refreshView(2);
			}

			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject error) {
				control.hideLoading();
				view.stopSwipeRefresh();
				control.toast(TextUtils.isEmpty(msg) ? control.getContext().getString(com.quaralia.ui.R.string.toast_data_get_error) : msg);
			}
		});
	}

	private void refreshView(int whichView) {
		// Callbacks can return after the activity began finishing; returning early avoids updating
		// a closing page.
		if (control.getActivity().isFinishing()) {
			return;
		}
		control.hideLoading();
		view.stopSwipeRefresh();
		// The empty state needs both lists empty, and the divider needs both non-empty. For
		// example, 0 center entries and 3 conversations hide both the status page and the divider.
		if (model.getCenterMsgList().isEmpty() && model.getIMMsgList().isEmpty()) {
			control.getStatusPage().showStatus(R.mipmap.img_msg_none_bg, control.getContext().getString(R.string.msg_empty));
		} else {
			control.getStatusPage().hideStatus();
		}

		if (!model.getCenterMsgList().isEmpty() && !model.getIMMsgList().isEmpty()) {
			view.showDivide();
		} else {
			view.hideDivide();
		}

		// 1 redraws the center list, 2 the IM list, and any other value both.
		if (whichView == 1) {
			view.refreshCenterMsg(model.getCenterMsgList());
		} else if (whichView == 2) {
			view.refreshIMMsg(model.getIMMsgList());
		} else {
			view.refreshCenterMsg(model.getCenterMsgList());
			view.refreshIMMsg(model.getIMMsgList());
		}

		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 500);
	}
}
