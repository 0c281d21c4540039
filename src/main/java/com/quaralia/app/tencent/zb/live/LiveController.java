/*
 * Runs a viewer's stay in a live room through the live SDK and reports outcomes to a
 * LiveStateListener and, when given, a bridge Callback. start() joins the room named by
 * LiveSession, and a successful join is followed by promoteToVideo. stop() clears the video
 * pre-process hook and quits, after which LiveRoomClient exits on a background thread. Each
 * constructor registers the instance with the LiveMessageDispatcher singleton, whose update()
 * feeds processOtherMsg; release() must be called to drop that registration along with the
 * listener and context. Status values passed to the listener come from the LiveConfig singleton.
 */
package com.quaralia.app.tencent.zb.live;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用于逻辑处理
 */
public class LiveController extends LiveBase implements ILiveRoomOption.onRoomDisconnectListener, Observer {

    private final String tag = "LiveHelper";

    public Context context;

    private LiveStateListener listener;
    private boolean joining = false;
    private boolean quitting = false;
    private boolean disconnected = false;


    /**
     * Optional; the two-argument constructor leaves it null, and every use checks for null.
     */
    Callback callback;
    public LiveController(Context context, LiveStateListener listener) {
        this.context = context;
        this.listener = listener;
        // The dispatcher holds this instance as an observer until release() is called.
        LiveMessageDispatcher.getInstance().addObserver(this);
    }
    public LiveController(Context context, LiveStateListener listener,Callback callback) {
        this.context = context;
        this.listener = listener;
        this.callback = callback;
        LiveMessageDispatcher.getInstance().addObserver(this);
    }

    private void logoutAsync() {
        // exitRoom runs on a new thread, so the SDK callback that calls this returns without
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LiveRoomClient.getInstance().exitRoom();
            }
        }).start();
    }

    public void release() {
        // Listener and context are cleared but callback is kept, so SDK results still pending can
        // reach the callback while listener calls are skipped by their null checks.
        listener = null;
        context = null;
        LiveMessageDispatcher.getInstance().deleteObserver(this);
    }

    public void reset() {
    }

    public void start() {
        enterRoom();
    }

    private void quitRoom() {
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(tag, "ILVB-SXB|quitRoom->success");
                // On success the stored SDK app id is reset to 0, the callback is told first, the
                // room exit is started, and only then the listener gets onRoomInfo.
                LiveSession.setSdkAppId(0);
                if (callback != null) callback.applySuccess();
                logoutAsync();
                if (listener != null) {
                    listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveLog.d(tag, "ILVB-SXB|quitRoom->failed:" + module + "|" + errCode + "|" + errMsg);
                if (callback != null) callback.applyFail(errMsg);
                if (listener != null) {
                    listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
                }
            }
        });
    }

    public void stop() {
        // The local video pre-process callback is cleared first, then quitRoom() starts the
        // asynchronous leave.
        ILiveSDK.getInstance().getAvVideoCtrl().setLocalVideoPreProcessCallback(null);

        quitRoom();
    }

    /**
     * 房间连接断开
     */
    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        // A dropped room connection is passed on as onRoomInfo with the current status and no room
        // data.
        if (listener != null) {
            listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
            return;
        }
    }


    private void processTextMsg(LiveMessageDispatcher.MessageEvent event) {

    }

    private void processCustomMsg(LiveMessageDispatcher.MessageEvent event) {

    }

    private void processOtherMsg(LiveMessageDispatcher.MessageEvent event) {
        if (event.payload instanceof TIMMessage) {
            TIMMessage timMessage = (TIMMessage) event.payload;
            // Group messages whose peer differs from LiveSession's room id text are ignored. With
            // roomId 1234, a message from group "5678" returns here, while messages without a
            // conversation or peer, or not of group type, go on.
            if (timMessage.getConversation() != null
                    && timMessage.getConversation().getPeer() != null
                    && timMessage.getConversation().getType() == TIMConversationType.Group
                    && !LiveSession.getRoomIdText().equals(timMessage.getConversation().getPeer())) {
                return;
            }
            // Each non-null element is handled on its own, so one message can both report the
            // group's deletion and carry an action.
            for (int i = 0; i < timMessage.getElementCount(); ++i) {
                if (null != timMessage.getElement(i)) {
                    TIMElem elem = timMessage.getElement(i);
                    TIMElemType elemType = elem.getType();
                    LiveLog.debug(tag, "LiveHelper->otherMsg type:" + elemType);
                    if (elemType == TIMElemType.GroupSystem) {
                        TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                        if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == groupSystemElem.getSubtype()) {
                            //群被解散
                            if (listener != null) listener.onHostLeft("host", null);
                        }
                    } else if (elemType == TIMElemType.Custom) {
                        TIMCustomElem customElem = (TIMCustomElem) elem;
                        String text = null;
                        try {
                            // Custom data is read as UTF-8 text. Any failure below (from decoding,
                            // a text too short, JSON that is not an object, or a missing "data"
                            // object) is swallowed by the empty catch, and the element is skipped.
                            text = new String(customElem.getData(), "UTF-8");
                            String actionprompt = "__ACTION__";
                            if (text.startsWith(actionprompt)) {
                                // The JSON starts one character after the prefix: "__ACTION__" is
                                // 10 characters, so parsing begins at index 11, skipping one
                                // separator character.
                                JSONObject jsonObject = (JSONObject) new JSONTokener(text.substring(actionprompt.length() + 1)).nextValue();
                                String action = jsonObject.optString("action", "");

                                if (action.equals("force_exit_room") || action.equals("force_disband_room")) {
                                    JSONObject dataObj = jsonObject.getJSONObject("data");
                                    String roomNum = dataObj.optString("room_num", "");
                                    LiveLog.debug(tag, "processOtherMsg->action:" + action + ", room_num:" + roomNum);
                                    // room_num is compared as text with the room id held by
                                    // ILiveRoomManager, not LiveSession, so data
                                    // {"room_num":"1234"} matches only while that manager is in
                                    // room 1234.
                                    if (roomNum.equals(String.valueOf(ILiveRoomManager.getInstance().getRoomId())) && listener != null) {
                                        //主播已解散房间
                                        listener.onForceExit(context.getString(R.string.str_tips_force_exit));
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } else {
            // Other-message events are expected to carry a TIMMessage, as
            // LiveMessageDispatcher.onNewOtherMsg builds them; anything else is only logged.
            LiveLog.warn(tag, "processOtherMsg->wrong object:" + event.payload);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Runs on whatever thread calls the dispatcher's notifyObservers. The argument is cast
        // without a check, so only MessageEvent objects may be posted to the dispatcher. Types
        // other than the three constants fall through the switch and do nothing.
        LiveMessageDispatcher.MessageEvent event = (LiveMessageDispatcher.MessageEvent) arg;
        switch (event.type) {
            case LiveMessageDispatcher.MessageEvent.MSG_TYPE_TEXT:
                processTextMsg(event);
                break;
            case LiveMessageDispatcher.MessageEvent.MSG_TYPE_CUSTOM:
                processCustomMsg(event);
                break;
            case LiveMessageDispatcher.MessageEvent.MSG_TYPE_NO_RND:
                processOtherMsg(event);
                break;
        }
    }


    private void checkEnterResult(int error) {
        // joinRoom's synchronous return is checked here; 0 leaves the outcome to its callbacks.
        // Any other code is reported to the listener at once, or for 8010 once the quit below
        // finishes, whether it succeeds or fails.
        if (error != 0) {
            ILiveLog.d(tag, "ILVB-Suixinbo|checkEnterReturn->enter room failed:" + error);
            if (8010 == error) {    // 错误码8010时先退出房间再回调
                ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (listener != null) {
                            listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (listener != null) {
                            listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
                        }
                    }
                });
            } else if (listener != null) {
                listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
            }
        }
    }

    private void enterRoom() {
        // The room is entered with IM, camera and mic off and the "FSD" control role, the same
        // role downToNorMember returns to. The host id and room id come from LiveSession, so they
        // must be set before start().
        ILVLiveRoomOption option = (ILVLiveRoomOption) new ILVLiveRoomOption(LiveSession.getHostId())
                .imsupport(false)
                .autoCamera(false)
                .roomDisconnectListener(this)
                .videoMode(0)
                .controlRole("FSD");
        option.videoRecvMode(1);
        option.autoMic(false);
        // On success the role upgrade runs before onEnterResult, so the bridge callback hears of
        // success only through promoteToVideo's result, while a join error reaches it directly.
        int code = ILVLiveManager.getInstance().joinRoom(LiveSession.getRoomId(), option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(tag, "ILVB-Suixinbo|startEnterRoom->join room sucess");
                promoteToVideo();
                if (listener != null) {
                    listener.onEnterResult(LiveConfig.getInstance().getStatus(), true);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) callback.applyFail( errMsg);
                ILiveLog.d(tag, "ILVB-Suixinbo|startEnterRoom->join room failed:" + module + "|" + errCode + "|" + errMsg);
                ILiveLog.d(tag, "ILVB-SXB|createRoom->create room failed:" + module + "|" + errCode + "|" + errMsg);
                if (listener != null) {
                    listener.onRoomInfo(LiveConfig.getInstance().getStatus(), true, null);
                }
            }
        });
        checkEnterResult(code);
        LiveLog.info(tag, "joinLiveRoom startEnterRoom ");

    }


    public void promoteToVideo() {
        // Moves to the "LiveGuest" role; its outcome goes to the bridge callback only, not to the
        // listener.
        ILVLiveManager.getInstance().upToVideoMember("LiveGuest", true, true, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) callback.applySuccess();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) callback.applyFail( errMsg);
            }
        });

    }

    /**
     * Goes back from the video role to the member role the room is entered with.
     */
    public void downToNorMember() {
        // Results are only logged; neither the listener nor the callback hears of them.
        ILVLiveManager.getInstance().downToNorMember("FSD", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(tag, "ILVB-SXB|downToNorMember->success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveLog.d(tag, "ILVB-SXB|downToNorMember->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * Sends command cmd with param to the room's group.
     */
    public void sendGroupCmd(int cmd, String param) {
        ILVCustomCmd customCmd = new ILVCustomCmd();
        customCmd.setCmd(cmd);
        customCmd.setParam(param);
        // The target is the room id as text, e.g. "1234" for room 1234, matching the group peer
        // checked in processOtherMsg.
        customCmd.setDestId(LiveSession.getRoomIdText());
        ILVLiveManager.getInstance().sendCustomCmd(customCmd, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(tag, "ILVB-SXB|sendGroupCmd->success:" + cmd);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveLog.d(tag, "ILVB-SXB|sendGroupCmd->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * Links the current room with room roomId of user id, signed with sign.
     */
    public void linkRoom(String sign, String id, String roomId) {
        // roomId must be decimal text: a non-numeric value throws NumberFormatException here,
        // before the SDK is called. Otherwise the result is only logged.
        ILiveRoomManager.getInstance().linkRoom(Integer.parseInt(roomId), id, sign, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(tag, "ILVB-SXB|linkRoom->success:" + id + "|" + roomId);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveLog.d(tag, "ILVB-SXB|linkRoom->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    public void onSendMsg(String name, String id, String value) {

    }

    public int filterMessage(int sendtype, String skey) {
        return 1;
    }


}
