/*
 * Static bridge methods, each taking a host, a web view, JSON parameters and a Callback. Login and
 * token calls are forwarded to the "sso.provider.serverOperation" plugin action. Collection calls
 * run CollectionDao on a new thread per request, scoped to the user guid in AppConfig's stored
 * user info. Payment and live-room calls hand off to the payment and live SDKs. Results go back
 * through applySuccess or applyFail, but setFrmConfig, quitLogin, openMobileshield and
 * voiceQuestion1 never call the callback.
 */
package com.quaralia.app.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quaralia.app.AppApplication;
import com.quaralia.app.R;
import com.quaralia.app.constant.RequestCodes;
import com.quaralia.app.db.CollectionDao;
import com.quaralia.app.message.CollectionBean2;
import com.quaralia.app.tencent.zb.live.LiveConfig;
import com.quaralia.app.tencent.zb.live.LiveController;
import com.quaralia.app.tencent.zb.live.LiveListenerProvider;
import com.quaralia.app.tencent.zb.live.LiveSession;
import com.quaralia.app.tencent.zb.views.LivePlayer;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.tb.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomConfig;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.widget.dialog.RationaleDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBEJSApi implements IBridgeImpl {
    public static String RegisterName = "tbejsapi";

    /**
     * 获取Token
     */
    public static void getToken(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String extraParams = param.optString("extraParams");
        Gson gson = new Gson();
        // optString returns "" for a missing extraParams, and Gson yields null for empty input, so
        // the null check below then skips the merge.
        Map<String, String> extraParamMap = gson.fromJson(extraParams, new HashMap<String, String>().getClass());
        String loginid = param.optString("loginId");
        String userPwd = param.optString("pwd");
        Map<String, String> params = new HashMap<>();
        params.put("method", "getToken");
        params.put("loginid", loginid);
        params.put("loginid", loginid);
        params.put("password", userPwd);
        // Extra entries are merged after the fixed keys, so an extra entry named method, loginid
        // or password replaces the value set above.
        if (extraParamMap != null) {
            params.putAll(extraParamMap);
        }

        // The response object is cast to JsonObject, but its contents are never read.
        PluginManager.getInstance().invoke(ejsWebView.getContext(), "sso.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject response) {
                // The login flag is set only on success; on failure just errorMsg reaches the
                // page, and errorCode and errorData are dropped.
                AppConfig.getInstance().setLogin(true);
                callback.applySuccess();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                callback.applyFail(errorMsg);
            }
        });
    }


    /**
     * 更新UserInfo
     *
     * @param ejsHost
     * @param ejsWebView
     * @param param      根据key取值
     * @param callback
     */
    public static void saveUserInfo(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String userInfo = param.optString("userInfo");
        // The string is stored as given, without parsing; an absent key stores an empty string.
        AppConfig.getInstance().setUserInfo(userInfo);
        callback.applySuccess();
    }

    /**
     * 更新Token
     */
    public static void refreshToken(EJSHost ejsHost, final EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "refreshToken");
        // The page's camel-case isAutoLogOut value is forwarded under the lower-case key
        // isautologout.
        params.put("isautologout", param.optString("isAutoLogOut"));
        PluginManager.getInstance().invoke(ejsWebView.getContext(), "sso.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject response) {
                callback.applySuccess();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                callback.applyFail(errorMsg);
            }
        });
    }


    /**
     * 强制重新登录
     */
    public static void loginOut(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        // usertype is reset to "0" in the core config before logout runs with the host's activity.
        com.quaralia.core.config.AppConfig.setConfigValue("usertype", "0");
        AppApplication.getInstance().logout(ejsHost.getPageControl().getActivity());
        callback.applySuccess();
    }

    /**
     * 刷新主页面
     */
    public static void refushHomepage(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        // Any subscriber to MessageEvent2 on the default EventBus receives
        // RequestCodes.requestCode; success is reported as soon as the event is posted.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent2(RequestCodes.requestCode));
        callback.applySuccess();
    }

    /**
     * 打开直播功能
     */
    public static void gotoLiveActivity(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String url = param.optString("url");

        // The url extra goes to LivePlayer unchecked; a missing url arrives as an empty string.
        Intent intent = new Intent(ejsWebView.getContext(), LivePlayer.class);
        intent.putExtra("url", url);
        ejsWebView.getContext().startActivity(intent);
        callback.applySuccess();
    }

    public static void getCollections(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        // With the keys absent the page size is 20 and the page index is 1.
        final int pageSize = param.optInt("pageSize", 20);
        final int pageIndex = param.optInt("pageIndex", 1);
        Runnable getThread = new Runnable() {
            @Override
            public void run() {
                // The list is scoped to the user guid read from the stored user info at run time.
                String userGuid = AppConfig.getInstance().getUserInfo().optString("userguid") == null ? "" : AppConfig.getInstance().getUserInfo().optString("userguid");
                List<Map<String, String>> infoList = CollectionDao.getCollections(userGuid, pageSize, pageIndex);
                Map<String, Object> result = new HashMap<String, Object>();
                try {
                    Gson gson = new Gson();
                    // Gson serializes the list of maps to JSON text, and org.json reparses it, so
                    // the result holds a JSONArray under collectionInfo.
                    JSONArray jsonInfo = new JSONArray(gson.toJson(infoList));
                    result.put("collectionInfo", jsonInfo);
                    // Like every collection method here, this calls the callback from the worker
                    // thread, not from the thread that invoked the bridge.
                    callback.applySuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.applyFail(e.getMessage());
                }

            }
        };
        // Each call starts its own plain Thread; concurrent calls are not ordered against one
        // another.
        Thread thread = new Thread(getThread);
        thread.start();
    }

    public static void saveCollections(final EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        Gson gson = new Gson();
        // Gson first maps the whole param object onto CollectionBean2, then type, msgGuid and
        // title are overwritten from param directly, so absent keys become empty strings.
        final CollectionBean2 bean = gson.fromJson(String.valueOf(param), CollectionBean2.class);
        bean.type = param.optString("type");
        bean.msgGuid = param.optString("msgGuid");
        bean.title = param.optString("title");
        final Runnable save = new Runnable() {
            @Override
            public void run() {
                if (bean != null) {
                    String userGuid = AppConfig.getInstance().getUserInfo().optString("userguid") == null ? "" : AppConfig.getInstance().getUserInfo().optString("userguid");
                    // collectionTime and userGuid are set at save time on the worker thread,
                    // replacing any values the page sent.
                    bean.collectionTime = TimeUtil.getCurrentTime();
                    bean.userGuid = userGuid;
                    // The insert result is compared with -1, so any value above -1 counts as
                    // success.
                    boolean isOk = CollectionDao.insertCollection(bean.toContentValues()) > -1;
                    if (isOk) {
                        callback.applySuccess();
                    } else {
                        // The failure text is a localized string read through the host's activity.
                        callback.applyFail(ejsHost.getPageControl().getActivity().getString(R.string.toast_operation_fail));
                    }
                } else {
                    callback.applyFail(ejsHost.getPageControl().getActivity().getString(R.string.status_request_error));
                }
            }
        };
        Thread thread = new Thread(save);
        thread.start();
    }

    public static void delCollection(final EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        final String msgGuid = param.optString("msgGuid");
        Runnable delThread = new Runnable() {
            @Override
            public void run() {
                String userGuid = AppConfig.getInstance().getUserInfo().optString("userguid") == null ? "" : AppConfig.getInstance().getUserInfo().optString("userguid");
                // Success needs at least one deleted row, so deleting an msgGuid that is not saved
                // reports failure.
                boolean isOk = CollectionDao.deleteCollection(userGuid, msgGuid) > 0;
                if (isOk) {
                    callback.applySuccess();
                } else {
                    callback.applyFail(ejsHost.getPageControl().getActivity().getString(R.string.toast_operation_fail));
                }
            }
        };
        Thread thread = new Thread(delThread);
        thread.start();
    }

    public static void delAllCollections(final EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        Runnable delAllThread = new Runnable() {
            @Override
            public void run() {
                String userGuid = AppConfig.getInstance().getUserInfo().optString("userguid") == null ? "" : AppConfig.getInstance().getUserInfo().optString("userguid");
                // By the same rule, delete-all on an empty collection list reports failure.
                boolean isOk = CollectionDao.deleteAllCollections(userGuid) > 0;
                if (isOk) {
                    callback.applySuccess();
                } else {
                    callback.applyFail(ejsHost.getPageControl().getActivity().getString(R.string.toast_operation_fail));
                }
            }
        };
        Thread thread = new Thread(delAllThread);
        thread.start();
    }

    public static void isCollection(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        final String msgGuid = param.optString("msgGuid");
        Runnable isCollectionThread = new Runnable() {
            @Override
            public void run() {
                String userguid = AppConfig.getInstance().getUserInfo().optString("userguid") == null ? "" : AppConfig.getInstance().getUserInfo().optString("userguid");
                boolean isCollection = CollectionDao.isCollection(userguid, msgGuid);
                Map<String, Object> result = new HashMap<String, Object>();
                // The flag is returned as the number 1 or 0, not as a boolean.
                result.put("isCollection", isCollection ? 1 : 0);
                callback.applySuccess(result);
            }
        };
        Thread thread = new Thread(isCollectionThread);
        thread.start();
    }

    /**
     * 启动微信支付
     */
    public static void startWXPay(final EJSHost host, final EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String appId = param.optString("appid");
        final String partnerId = param.optString("partnerid");
        final String prepayId = param.optString("prepayid");
        final String packageValue = param.optString("package");
        final String nonceStr = param.optString("noncestr");
        final String timeStamp = param.optString("timestamp");
        final String sign = param.optString("sign");
        // The app id is stored in the core config under WX_PAY_APP_ID before the request is sent.
        com.quaralia.core.config.AppConfig.setConfigValue("WX_PAY_APP_ID", appId);

        // PayReq fields are copied one to one from the page's lower-case keys.
        final PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = packageValue;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // On the worker thread the API is created, registered with the request's app id
                // and then sent.
                final IWXAPI api = WXAPIFactory.createWXAPI(ejsWebView.getContext(), null);
                api.registerApp(payReq.appId);
                api.sendReq(payReq);
                // The callback is parked in a static field after sendReq, so only one payment
                // callback is pending at a time, and a second payment replaces the first.
                WXPayEntryActivity.pendingCallback = callback;
            }
        });
        thread.start();
    }

    /**
     * Initializes the live SDK, logs in with userid and usersig, and on success joins a fixed room
     * as a guest with camera and mic off; outcomes are shown only as dialogs.
     */
    public static void voiceQuestion1(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String userid = param.optString("userid");
        String usersig = param.optString("usersig");
        ILiveSDK.getInstance().initSdk(ejsWebView.getContext(), 1400131377, 36301);
        //初始化房间配置对象
        ILiveRoomConfig roomConfig = new ILiveRoomConfig();

        //初始化房间管理类
        ILiveRoomManager.getInstance().init(roomConfig);
        // The room join is nested in the login success handler, so it runs only after login
        // succeeds.
        ILiveLoginManager.getInstance().iLiveLogin(userid, usersig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {


                ILiveRoomOption hostOption = new ILiveRoomOption("e13055ac-cc0a-4beb-8c26-41ce6c30b36a7dcc27a8-8ad9-4d53-bf40-e6b9bf8c2e58")
                        .imGroupId("1547100263")  //群id
                        .autoCamera(false)                //是否自动打开摄像头
                        .controlRole("LiveGuest")         //角色设置
                        .authBits(170)                    //权限设置
                        .videoRecvMode(1)                 //视频接收模式
                        .autoMic(false);                  //是否自动打开mic

                // The room number is parsed from the same digit string used as imGroupId.
                ILiveRoomManager.getInstance().joinRoom(Integer.parseInt("1547100263"), hostOption, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        //房间加入成功
                        RationaleDialog.show(ejsWebView.getContext(), "加入房间成功");
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        //房间加入失败
                        RationaleDialog.show(ejsWebView.getContext(), errMsg);
                    }
                });
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                RationaleDialog.show(ejsWebView.getContext(), errMsg);
            }
        });

    }

    /**
     * Initializes the SDK and the live manager with the shared listener, logs in, and on success
     * fills LiveSession before starting a LiveController that receives callback.
     */
    public static void voiceQuestion(final EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        String userid = param.optString("userid");
        final String zcruserid = param.optString("zcruserid");
        String roomid = param.optString("roomid");
        String usersig = param.optString("usersig");

        Log.i("voiceQuestion-userID", userid);
        Log.i("voiceQuestion-zcruserid", zcruserid);
        Log.i("voiceQuestion-roomid", roomid);
        //初始化iLiveSDK
        ILiveSDK.getInstance().initSdk(ejsWebView.getContext(), 1400131377, 36301);
        //初始化直播配置
        ILVLiveConfig liveConfig = new ILVLiveConfig();
        //设置直播事件回调
        liveConfig.setLiveMsgListener(LiveListenerProvider.getListener());
        ILVLiveManager.getInstance().init(liveConfig);
        ILiveLoginManager.getInstance().iLiveLogin(userid,
                usersig, new
                        ILiveCallBack() {

                            @Override
                            public void onSuccess(Object data) {
                                // callback is handed to the controller, so the success result
                                // comes from LiveController; only a login error is reported here
                                // directly.
                                LiveController controller = new LiveController(ejsWebView.getContext(), null, callback);

                                LiveSession.setHostId(zcruserid);
                                // roomid must be a decimal integer string; an absent roomid gives
                                // "", and Integer.parseInt then throws NumberFormatException
                                // inside the login callback.
                                LiveSession.setRoomId(Integer.parseInt(roomid));
                                //设置当前用户ID
                                LiveSession.setUserId(userid);
                                //设置房间密码
                                LiveSession.setRoomPassword("");
                                //设置角色类型
                                LiveConfig.getInstance().setStatus(0);
                                // Status 0 and running=false are set on the LiveConfig singleton
                                // before controller.start() runs last.
                                LiveConfig.getInstance().setRunning(false);

                                //开始直播
                                controller.start();

                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                callback.applyFail(errMsg);
                            }
                        });
    }


    /**
     * A fresh LiveController is built here to call stop; no instance is kept from voiceQuestion.
     */
    public static void voiceQuestionOut(final EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        //初始化直播控制器
        LiveController controller = new LiveController(ejsWebView.getContext(), null, callback);
        //停止直播
        controller.stop();
    }


    /**
     * 打开外部应用
     */
    public static void openMobileshield(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {

        Intent i = new Intent("android.intent.action.MAIN");

        // The explicit component targets InitActivity in another package; if that app is not
        // installed, startActivity throws ActivityNotFoundException.
        ComponentName componentName = new ComponentName("com.quaralia.mobileframenew.mshield",
                "com.quaralia.app.view.InitActivity");
        i.setComponent(componentName);
        // mobile, pageno and params are forwarded as string extras; absent keys become empty
        // strings.
        i.putExtra("mobile", param.optString("mobile"));
        i.putExtra("pageno", param.optString("pageno"));
        i.putExtra("params", param.optString("params"));
        ejsWebView.getContext().startActivity(i);
    }

    /**
     * 添加自定义配置属性
     *
     * @param host
     * @param ejsWebView
     * @param param      根据key取值
     * @param callback
     */
    public static void setFrmConfig(EJSHost host, EJSWebView ejsWebView, JSONObject param, final Callback callback) {
        // Any key/value pair from the page is written to the core config, with absent parts stored
        // as empty strings; no result is sent back.
        com.quaralia.core.config.AppConfig.setConfigValue(param.optString("key"), param.optString("value"));
    }

    /**
     * 退出登录
     *
     * @param ejsHost
     * @param ejsWebView
     * @param param
     * @param callback
     */
    public static void quitLogin(EJSHost ejsHost, EJSWebView ejsWebView, JSONObject param,
                                 final Callback callback) {
        // Logs out with the web view's context, unlike loginOut, which passes the host activity
        // and resets usertype; no result is sent back.
        AppApplication.getInstance().logout(ejsWebView.getContext());
    }

}
