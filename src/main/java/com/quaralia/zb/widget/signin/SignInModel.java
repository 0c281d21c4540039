/*
 * Holds the sign-in state and talks to the server. getDateTime caches the server time in data;
 * requestSignInList takes its query date from that value and submitSignIn stamps it on each
 * record. Submissions are AES-encrypted with the iv and key from the launching intent, then
 * Base64-encoded. A failed submission is queued in signOffline and saved under a per-login config
 * key, which is reloaded at construction. submitOfflineSignIn sends the whole queue at once and
 * clears it on success.
 */
package com.quaralia.zb.widget.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.security.AesCipher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInModel implements ISignIn.IModel {

	private Context context;

	/**
	 * Server date-time string, null until getDateTime succeeds. changeData parses it with
	 * TimeUtil.DATE_TIME_FORMAT.
	 */
	private String data;
	private Gson gson;
	private List<SignInBean> signInList;
	private List<SignInBean> signOffline;
	private String deviceid;
	private String restUrl;
	private String iv;
	private String key;
	/**
	 * Config key for the unsent records, built from the login id so each user keeps a separate
	 * queue.
	 */
	private String key_offline;

	public String getData() {
		return data;
	}

	public SignInModel(Context context, Intent intent) {
		this.context = context;
		signInList = new ArrayList<>();
		signOffline = new ArrayList<>();
		deviceid = DeviceUtil.getDeviceId(context);
		key_offline = com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("loginid") + "_kaoqindata";
		gson = new Gson();

		restUrl = intent.getStringExtra("rest-url");
		// The raw bytes of these two strings are used as the AES iv and key in both submit
		// methods.
		iv = intent.getStringExtra("key1");
		key = intent.getStringExtra("key2");

		initOfflineData();
	}

	private void initOfflineData() {
		String offlineStr = AppConfig.getConfigValue(key_offline);
		// If nothing is stored, Gson returns null and the queue stays empty.
		List<SignInBean> list = gson.fromJson(offlineStr, new TypeToken<List<SignInBean>>() {
		}.getType());
		if (list != null) {
			signOffline.addAll(list);
		}
	}

	/**
	 * 两次考勤间隔1秒
	 */
	public void changeData() {
		// Adds one second to the cached time, e.g. "2020-01-02 23:59:59" becomes "2020-01-03
		// 00:00:00"; needs data set first.
		data = TimeUtil.format(new Date(TimeUtil.parse(data, TimeUtil.DATE_TIME_FORMAT).getTime() + 1000), TimeUtil.DATE_TIME_FORMAT);
	}


	public List<SignInBean> getSignInList() {
		return signInList;
	}

	public List<SignInBean> getSignOffline() {
		return signOffline;
	}

	/**
	 * 获取系统时间
	 */
	public void getDateTime(final ResponseCallback2 callBack) {
		Call<ResponseBody> call = SignInApiCall.getDateTime(restUrl);
		// A missing call is still reported as a success with a null value, so callers must accept
		// a null time.
		if (call == null) {
			callBack.onResponse(null);
		} else {
			new SimpleRequest(context, call, new ResponseCallback2<JsonObject>() {
				@Override
				public void onResponse(JsonObject response) {
					data = response.get("datetime").getAsString();
					if (callBack != null)
						callBack.onResponse(data);
				}

				@Override
				public void onFailure(int errorCode, String errorMessage, JsonObject extra) {
					if (callBack != null)
						callBack.onFailure(errorCode, errorMessage, extra);
				}
			}).setAutoRefreshToken(false).call();
		}
	}

	/**
	 * 请求考勤记录
	 */
	public void requestSignInList(final ResponseCallback2 callBack) {
		// Without a cached time nothing is requested and the callback is never called. The query
		// date is the part before the first space, e.g. "2020-01-02".
		if (!TextUtils.isEmpty(data) && data.split(" ").length > 0) {
			Call<ResponseBody> call = SignInApiCall.getSignInList(restUrl, data.split(" ")[0]);
			if (call == null) {
				callBack.onResponse(null);
			} else {
				new SimpleRequest(context, call, new ResponseCallback2<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						List<SignInBean> list = gson.fromJson(response.getAsJsonArray("kqinfo"),
								new TypeToken<List<SignInBean>>() {
								}.getType());
						// Refills the same list instance so that anyone holding the reference from
						// getSignInList sees the new records.
						signInList.clear();
						signInList.addAll(list);
						if (callBack != null)
							callBack.onResponse(signInList);
					}

					@Override
					public void onFailure(int errorCode, String errorMessage, JsonObject extra) {
						if (callBack != null)
							callBack.onFailure(errorCode, errorMessage, extra);
					}
				}).call();
			}
		}
	}

	/**
	 * 考勤
	 */
	public void submitSignIn(String location, final ResponseCallback2 callBack) {
		try {
			// With no "locations" array the address is just the device id in parentheses.
			// Otherwise it is the first location's address and name, then the "near" text, then
			// that suffix.
			String address = "(" + deviceid + ")";
			// If location is not valid JSON, the JSONException is caught below, nothing is sent
			// and the callback is never called.
			JSONObject jsonObject = new JSONObject(location);
			if (jsonObject.opt("locations") instanceof JSONArray) {
				JSONObject locationObject = jsonObject.getJSONArray("locations").getJSONObject(0);
				address = locationObject.optString("address") + locationObject.optString("name") + context.getString(R.string.signin_near) + address;
			}

			// 生成考勤信息bean，考勤失败时加入离线数据
			final SignInBean bean = new SignInBean();
			bean.attendlocation = address;
			bean.attendtime = data;


			JsonObject attendLocation = new JsonObject();
			attendLocation.addProperty("location", address);
			attendLocation.addProperty("time", "");
			JsonArray listItem = new JsonArray();
			listItem.add(attendLocation);
			JsonObject attendInfo = new JsonObject();
			attendInfo.add("attendlocation", listItem);
			// The JSON {"attendlocation":[{"location":…,"time":""}]} is encrypted, then
			// Base64-encoded with DEFAULT flags, which break the output into lines.
			String encryptedInfo = Base64.encodeToString(AesCipher.encrypt(attendInfo.toString().getBytes(), iv.getBytes(), new SecretKeySpec(key.getBytes(), "AES")), Base64.DEFAULT);

			Call<ResponseBody> call = SignInApiCall.submitSignIn(restUrl, encryptedInfo);
			ResponseCallback2<JsonObject> requestCallback = new ResponseCallback2<JsonObject>() {
				@Override
				public void onResponse(JsonObject response) {
					if (callBack != null)
						callBack.onResponse(null);
				}

				@Override
				public void onFailure(int errorCode, String errorMessage, JsonObject extra) {
					// Failure code 1 tells the caller the record was queued offline; code 0 means
					// it was not queued.
					int defaultCode = 0;
					// 判断能否加入离线数据
					if (!TextUtils.isEmpty(bean.attendtime) && !TextUtils.isEmpty(bean.attendlocation)) {
						signOffline.add(bean);
						// The entry is added before the size check, so reaching 20 drops the
						// oldest and at most 19 are kept. For example, 19 stored plus one new
						// makes 20, which is trimmed back to 19.
						if (signOffline.size() >= 20) {
							signOffline.remove(0);
						}
						// Saves the whole queue on every failure so it survives a restart.
						AppConfig.setConfigValue(key_offline, gson.toJson(signOffline));
						defaultCode = 1;
					}
					if (callBack != null)
						callBack.onFailure(defaultCode, errorMessage, extra);
				}
			};
			if (call == null) {
				// A missing call takes the same failure path, so the record is still queued.
				requestCallback.onFailure(0, null, null);
			} else {
				new SimpleRequest(context, call, requestCallback).call();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 离线考勤
	 */
	public void submitOfflineSignIn() {
		if (signOffline.size() > 0) {
			JsonObject attendInfo  = new JsonObject();
			// Queued beans are serialized with their own field names, attendlocation and
			// attendtime, into the "attendlocation" array before encryption.
			attendInfo.add("attendlocation",new JsonParser().parse(gson.toJson(signOffline)).getAsJsonArray());
			String encryptedInfo = Base64.encodeToString(AesCipher.encrypt(attendInfo.toString().getBytes(), iv.getBytes(), new SecretKeySpec(key.getBytes(), "AES")), Base64.DEFAULT);

			Call<ResponseBody> call = SignInApiCall.submitSignIn(restUrl, encryptedInfo);
			if (call == null) {
				return;
			}
			new SimpleRequest(context, call, new ResponseCallback2<JsonObject>() {
				@Override
				public void onResponse(JsonObject response) {
					//删除已考勤信息
					signOffline.clear();
					// The stored copy is deleted too, so the next construction does not reload the
					// sent records.
					AppConfig.deleteConfigValue(key_offline);
				}

				// On failure the queue is left in place for a later attempt.
				@Override
				public void onFailure(int errorCode, String errorMessage, JsonObject extra) {
				}
			}).call();
		}
	}
}
