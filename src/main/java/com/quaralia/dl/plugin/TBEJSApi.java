/*
 * Static bridge methods that web pages call through the EJS JavaScript bridge, registered under
 * RegisterName; each takes the host, the web view, a JSON parameter object and a callback. They
 * handle session tokens through the sso provider, stored user info and logout, collections kept in
 * a local database, WeChat Pay, live-room voice sessions and a few page launches. Collection
 * methods do their database work on new threads and answer the callback from those threads, using
 * the current user's guid. loginOut, voiceQuestion1, openMobileshield and setFrmConfig never call
 * the callback themselves, while startWXPay and the voiceQuestion and voiceQuestionOut pair hand
 * it on to other classes.
 */
package com.quaralia.dl.plugin;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.RequestCallback;
import com.quaralia.core.receiver.CoreMessageEvent;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.dl.db.CollectionDbUtil;
import com.quaralia.dl.db.ModuleDbOpenHelper;
import com.quaralia.dl.model.CollectionBean;
import com.quaralia.dl.tencent.zb.utils.CurLiveInfo;
import com.quaralia.dl.tencent.zb.utils.LiveHelper;
import com.quaralia.dl.tencent.zb.utils.MessageEvent;
import com.quaralia.dl.tencent.zb.utils.MySelfInfo;
import com.quaralia.dl.tencent.zb.views.LivePlayer;
import com.quaralia.dl.util.ZTB_MessageEvent;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.mobileframenew.tb.wxapi.WXPayEntryActivity;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.dialog.RationaleDialog;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制EJS接口
 */
public class TBEJSApi implements IBridgeImpl {
	/**
	 * 获取TOKEN
	 */
	public static void getToken(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		// optString returns "" for missing keys, so an absent loginId or pwd is sent as an empty
		// string.
		String extraParams = param.optString("extraParams");
		String loginId = param.optString("loginId");
		String pwd = param.optString("pwd");
		Gson gson = new Gson();
		// An absent extraParams becomes "", which Gson parses to null, so nothing is merged.
		final Map<String, String> extraParamsMap = gson.fromJson(extraParams, new HashMap().getClass());
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("method", "getToken");
		paramsMap.put("encryptSM2", "1");/*加上该参数，密码进行SM2加密*/
		paramsMap.put("loginid", loginId);
		paramsMap.put("password", pwd);
		if (extraParamsMap != null) {
			// Merged after the fixed entries, so extraParams can override method, encryptSM2,
			// loginid or password.
			paramsMap.putAll(extraParamsMap);
		}
		PluginManager.getInstance().request(wv.getContext(), "sso.provider.serverOperation", paramsMap, new RequestCallback<JsonObject>() {
			@Override
			public void onResponse(JsonObject jsonObject) {
				// The login state is set only on success, before the page is notified.
				CommonInfo.getInstance().setLoginState(true);
				callback.applySuccess();
			}

			@Override
			public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject exception) {
				callback.applyFail(errorMsg);
			}
		});
	}

	/**
	 * 存储userinfo
	 */
	public static void saveUserInfo (
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		String userInfo = param.optString("userInfo");
		CommonInfo.getInstance().setUserInfo(userInfo);
		callback.applySuccess();
	}

	/**
	 * 刷新token
	 */
	public static void refreshToken (
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("method", "refreshToken");
		// The page's isAutoLogOut value is forwarded unchanged, or as "" when absent.
		paramsMap.put("isautologout", param.optString("isAutoLogOut"));  /*参数 是否退出*/
		PluginManager.getInstance().request(wv.getContext(), "sso.provider.serverOperation", paramsMap, new RequestCallback<JsonObject>() {
			@Override
			public void onResponse(JsonObject jsonObject) {
				callback.applySuccess();
			}

			@Override
			public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject exception) {
				callback.applyFail(errorMsg);
			}
		});
	}

	/**
	 * 退出登录
	 */
	public static void loginOut (
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		//清空模块Tips
		SQLiteDatabase database = ModuleDbOpenHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Tips", "");
		// Blanks Tips in every Frame_Module row whose Tips is not already empty; in SQL a NULL
		// Tips makes the <> test unknown, so those rows are left as they are.
		database.update("Frame_Module", values, "Tips<>?", new String[]{""});
		database.close();

		//清空token
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("method", "cancelToken");
		// With a null callback, this method neither waits for nor sees the result of cancelToken.
		PluginManager.getInstance().request(wv.getContext(), "sso.provider.serverOperation", paramsMap, null);

		//清空usertype
		AppConfig.setValue("usertype", "0");/*清空登录类型*/
		CommonInfo.getInstance().logout();
	}

	/**
	 * 重载首页
	 */
	public static void refushHomepage (
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		// Success is reported right after the event is posted.
		EventBus.getDefault().post(new CoreMessageEvent(ZTB_MessageEvent.EJS_MAIN_ONRESUME));
		callback.applySuccess();
	}

	/**
	 * 直播
	 */
	public static void gotoLiveActivity (
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		String url = param.optString("url");
		Intent intent = new Intent(wv.getContext(), LivePlayer.class);
		intent.putExtra("url", url);
		wv.getContext().startActivity(intent);
		callback.applySuccess();
	}

	/**
	 * 获取收藏列表
	 */
	public static void getCollections(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		// Defaults are 20 rows per page and page 1 when the page omits them.
		final int pageSize = param.optInt("pageSize", 20);
		final int pageIndex = param.optInt("pageIndex", 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, String>> list = CollectionDbUtil.getLocalCollections(CommonInfo.getInstance().getUserInfo().optString("userguid") == null ? "" : CommonInfo.getInstance().getUserInfo().optString("userguid"), pageSize, pageIndex);
				Map<String, Object> data = new HashMap<>();
				JSONArray array;
				try {
					// The list goes through Gson to JSON text and then into a JSONArray, so the
					// data map holds org.json types for the bridge.
					array = new JSONArray(new Gson().toJson(list));
					data.put("collectionInfo", array);
					callback.applySuccess(data);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.applyFail(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 保存收藏
	 */
	public static void saveCollections(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback){
		Gson gson = new Gson();
		// The whole parameter object is parsed into the bean; type, msgGuid and title are then set
		// from optString, so a missing key becomes "" rather than null.
		final CollectionBean model = gson.fromJson(String.valueOf(param), CollectionBean.class);
		model.type = param.optString("type");
		model.msgGuid = param.optString("msgGuid");
		model.title = param.optString("title");

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (model != null) {
					String userGuid = CommonInfo.getInstance().getUserInfo().optString("userguid") == null ? "" : CommonInfo.getInstance().getUserInfo().optString("userguid");
					model.collectionTime = TimeUtil.now();
					model.userGuid = userGuid;
					ContentValues values = model.toContentValues();
					// A result of -1 from saveLocalCollection means failure; 0 or any higher value
					// counts as success.
					if (CollectionDbUtil.saveLocalCollection(values) > -1) {
						callback.applySuccess();
					} else {
						// Error texts are loaded from the host page's context resources.
						callback.applyFail(webLoader.getPageControl().getContext().getString(R.string.toast_operation_fail));
					}
				} else {
					callback.applyFail(webLoader.getPageControl().getContext().getString(R.string.status_request_error));
				}
			}
		}).start();
	}

	/**
	 * 删除单条收藏
	 */
	public static void delCollection(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback){
		final String msgGuid = param.optString("msgGuid");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userGuid = CommonInfo.getInstance().getUserInfo().optString("userguid") == null ? "" : CommonInfo.getInstance().getUserInfo().optString("userguid");
				// Success needs at least one deleted row, so deleting a msgGuid that was never
				// saved reports failure.
				if (CollectionDbUtil.delLocalCollection(userGuid,msgGuid) > 0) {
					callback.applySuccess();
				} else {
					callback.applyFail(webLoader.getPageControl().getContext().getString(R.string.toast_operation_fail));
				}
			}
		}).start();
	}

	/**
	 * 删除所有收藏
	 */
	public static void delAllCollections(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userGuid = CommonInfo.getInstance().getUserInfo().optString("userguid") == null ? "" : CommonInfo.getInstance().getUserInfo().optString("userguid");
				// A user with no collections gets a failure, because the delete count is 0.
				if (CollectionDbUtil.delAllLocalCollections(userGuid) > 0) {
					callback.applySuccess();
				} else {
					callback.applyFail(webLoader.getPageControl().getContext().getString(R.string.toast_operation_fail));
				}
			}
		}).start();
	}

	/**
	 * 是否收藏改条数据
	 */
	public static void isCollection(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		final String msgGuid = param.optString("msgGuid");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userGuid = CommonInfo.getInstance().getUserInfo().optString("userguid") == null ? "" : CommonInfo.getInstance().getUserInfo().optString("userguid");
				// The boolean is sent to the page as 1 or 0 under "isCollection".
				int isCollection = CollectionDbUtil.isCollection(userGuid, msgGuid) ? 1 : 0;
				Map<String, Object> data = new HashMap<>();
				data.put("isCollection", isCollection);
				callback.applySuccess(data);
			}
		}).start();
	}

	/**
	 * 微信支付接口
	 */
	public static void startWXPay(
			final EJSHost webLoader,
			final EJSWebView wv,
			JSONObject param,
			final Callback callback) {
		final String appId = param.optString("appid");
		final String partnerId = param.optString("partnerid");;
		final String prepayId = param.optString("prepayid");;
		final String packageValue = param.optString("package");
		final String nonceStr = param.optString("noncestr");
		final String timeStamp = param.optString("timestamp");
		final String sign = param.optString("sign");
		//设置appid
		AppConfig.setValue("WX_PAY_APP_ID", appId);
		// The app id is stored in AppConfig before the request is built and sent.
		final PayReq req = new PayReq();
		req.appId			= appId;
		req.partnerId		= partnerId;
		req.prepayId		= prepayId;
		req.packageValue	= packageValue;
		req.nonceStr		= nonceStr;
		req.timeStamp		= timeStamp;
		req.sign			= sign;
		// The request is sent from a new thread, and the callback is then handed to
		// WXPayEntryActivity through a static field; this method never calls it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IWXAPI msgApi = WXAPIFactory.createWXAPI(wv.getContext(), null);
				msgApi.registerApp(req.appId);
				msgApi.sendReq(req);
				WXPayEntryActivity.callback = callback;
			}
		}).start();
	}

	/**
	 * 语音问答-登录
	 */
	public static void voiceQuestion1(EJSHost webLoader, final EJSWebView wv, JSONObject param, final Callback callback){
		String userId = param.optString("userid");
		String userSig = param.optString("usersig");
		ILiveSDK.getInstance().initSdk(wv.getContext(), 0, 0);
		ILiveRoomConfig config = new ILiveRoomConfig();
		ILiveRoomManager.getInstance().init(config);

		// Logs in and joins a room only if login succeeds; every outcome is shown in a dialog, and
		// the bridge callback is never used.
		ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
//				加入房间
				String sig = "00000000-0000-0000-0000-000000000000";
				final String identify = "1547100263";
				ILiveRoomOption memberOption = new ILiveRoomOption(sig)
						.imGroupId(identify)
						.autoCamera(false)
						.controlRole("LiveGuest")
						.authBits(170L)
						.videoRecvMode(1)
						.autoMic(false);
				// The same identifier string is the IM group id and, parsed to an int, the room
				// number.
				ILiveRoomManager.getInstance().joinRoom(Integer.parseInt(identify), memberOption,new ILiveCallBack(){
					@Override
					public void onSuccess(Object data) {
						RationaleDialog.show(wv.getContext(), "加入房间成功");
					}

					@Override
					public void onError(String module, int errCode, String errMsg) {
						RationaleDialog.show(wv.getContext(), errMsg);
					}
				});
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				RationaleDialog.show(wv.getContext(), errMsg);
			}
		});
	}

	/**
	 * 语音问答
	 */
	public static void voiceQuestion(EJSHost webLoader, final EJSWebView wv, JSONObject param, final Callback callback){
		String userId = param.optString("userid");
		final String zcruserid = param.optString("zcruserid");
		final String roomid = param.optString("roomid");
		String userSig = param.optString("usersig");
		Log.i("voiceQuestion-userID", userId);
		Log.i("voiceQuestion-zcruserid", zcruserid);
		Log.i("voiceQuestion-roomid", roomid);
		ILiveSDK.getInstance().initSdk(wv.getContext(), 0, 0);

		ILVLiveConfig config = new ILVLiveConfig();
		config.setLiveMsgListener(MessageEvent.getInstance());
		// The live manager is set up, with MessageEvent as its message listener, before login
		// starts.
		ILVLiveManager.getInstance().init(config);

		ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
//				加入房间
				LiveHelper mLiveHelper = new LiveHelper(wv.getContext(), null, callback);
				CurLiveInfo.setHostID(zcruserid);
				// Integer.parseInt throws NumberFormatException when roomid is missing ("") or not
				// numeric.
				CurLiveInfo.setRoomNum(Integer.parseInt(roomid));
				CurLiveInfo.setHostName(zcruserid);
				CurLiveInfo.setHostAvator("");
				MySelfInfo.getInstance().setIdStatus(0);
				MySelfInfo.getInstance().setJoinRoomWay(false);
				// LiveHelper holds the bridge callback, so entering the room reports through it;
				// only a login failure is reported here.
				mLiveHelper.startEnterRoom();
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				callback.applyFail(errMsg);
			}
		});
	}

	/**
	 * 语音问答-退出
	 */
	public static void voiceQuestionOut(EJSHost webLoader, final EJSWebView wv, JSONObject param, final Callback callback){
		// A new LiveHelper is built for each exit and reports through the callback it is given.
		LiveHelper mLiveHelper = new LiveHelper(wv.getContext(), null, callback);
		mLiveHelper.startExitRoom();
	}
	/**
	 * 手机安全
	 */
	public static void openMobileshield(EJSHost webLoader, final EJSWebView wv, JSONObject param, final Callback callback){
		// Starts a fixed component in another package, passing mobile, pageno and params as extras
		// ("" when absent); the page gets no callback.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName cn = new ComponentName("com.quaralia.mobileframenew.mshield", "com.quaralia.app.view.InitActivity");
		intent.setComponent(cn);
		intent.putExtra("mobile", param.optString("mobile"));
		intent.putExtra("pageno", param.optString("pageno"));
		intent.putExtra("params", param.optString("params"));
		wv.getContext().startActivity(intent);
	}

	/**
	 * 前台添加配置
	 */
	public static void setFrmConfig(EJSHost webLoader, final EJSWebView wv, JSONObject param, final Callback callback){
		// Stores any key and value the page supplies, with "" for missing ones, and never answers
		// the callback.
		AppConfig.setValue(param.optString("key"), param.optString("value"));
	}

	/**
	 * 注册接口名称
	 */
	public static String RegisterName = "tbejsapi";
}
