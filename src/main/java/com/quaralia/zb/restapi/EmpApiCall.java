/*
 * Builds requests for the mobile-office platform service. Each public method creates an IEmpApi
 * client against the platform URL through AuthTokenHelper, gathers its fields into a Gson
 * JsonObject, and sends the JSON text as the single form field "params". The Call is returned
 * without being executed, so sending it and reading the body is left to the caller. Every method
 * returns null when the client cannot be created, and callers must check for that before
 * enqueueing. User fields come from AppConfig's stored user info, and device fields come from
 * Build and DeviceUtil.
 */
package com.quaralia.zb.restapi;

import android.os.Build;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.JsonObject;

import retrofit2.Call;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 移动办公服务接口调用类
 */
public class EmpApiCall {

    /**
     * 获取移动应用地址
     * @return 以"/"结尾的地址
     */
    private static String getBaseUrl() {
        // Retrofit requires a base URL ending in "/" so that relative paths such as "checkUser"
        // resolve beneath it; ".../mobile" becomes ".../mobile/", and a URL that already ends in
        // "/" is returned unchanged.
        String baseUrl = AppConfig.getInstance().getPlatformUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    /**
     * 校验用户APP是否可用
     * @param loginid
     *            loginid
     * @param userguid
     *            userid
     * @param displayname
     *            displayname
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> checkUser(String loginid,
                                             String userguid, String displayname) {
        // userguid is sent under the key "userid", not "userguid".
        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }

        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginid);
        params.addProperty("userid", userguid);
        params.addProperty("displayname", displayname);
        params.addProperty("deviceid", DeviceUtil.getDeviceId(FrmApplication.getContext()));
        params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        params.addProperty("appversion", ClipboardUtil.getVersionName(FrmApplication.getContext()));
        // deviceinfo joins manufacturer and model with one space, so manufacturer A and model B
        // give "A B".
        params.addProperty("deviceinfo", Build.MANUFACTURER + " " + Build.MODEL);
        return empApi.checkUser(params.toString());

    }

    /**
     * 模块列表
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> getModuleList() {

        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        // platform is read from the string resource named "platform", which ResManager looks up by
        // name.
        params.addProperty("platform",
                FrmApplication.getContext().getString(ResManager.getStringInt("platform")));
        return empApi.modulelist(params.toString());
    }

    /**
     * 发送意见反馈
     *
     * @param content
     *            content
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> feedback(String content) {
        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }

        JsonObject params = new JsonObject();
        // optString returns "" for a missing key, so an incomplete user record sends an empty
        // userid or displayname rather than failing.
        params.addProperty("userid", AppConfig.getInstance().getUserInfo().optString("userguid"));
        params.addProperty("content", content);
        params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        // The device description here comes from DeviceUtil.getDeviceInfo, whereas checkUser
        // builds it from Build fields.
        params.addProperty("deviceinfo", DeviceUtil.getDeviceInfo());
        params.addProperty("displayname", AppConfig.getInstance().getUserInfo().optString("displayname"));
        return empApi.feedback(params.toString());
    }

    /**
     * 错误日志上传
     *
     * @param logcontent
     *            logcontent
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> uploaderrorlog(String logcontent) {
        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }

        // The user info is read once and reused for the three user fields below; missing keys
        // become "" through optString.
        JSONObject json = AppConfig.getInstance().getUserInfo();

        JsonObject params = new JsonObject();
        params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        params.addProperty("logcontent", logcontent);
        params.addProperty("appversion", ClipboardUtil.getVersionName(FrmApplication.getContext()));
        // OS release, model and manufacturer are sent as separate fields here, rather than
        // combined into one string as in checkUser.
        params.addProperty("systemversion", android.os.Build.VERSION.RELEASE);
        params.addProperty("devicemodel", android.os.Build.MODEL);
        params.addProperty("manufacturer", android.os.Build.MANUFACTURER);
        params.addProperty("userid", json.optString("userguid"));
        params.addProperty("loginid", json.optString("loginid"));
        params.addProperty("displayname", json.optString("displayname"));


        return empApi.uploaderrorlog(params.toString());
    }

    /**
     * 获取应用配置参数
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> getAppConfig() {
        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }

        JsonObject params = new JsonObject();
        params.addProperty("appguid", AppConfig.getInstance().getAppGuid());

        return empApi.getAppParams(params.toString());
    }

    /**
     * 版本更新
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> update() {
        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        // Unlike the other calls, appguid here is read from the string resource "app_key" and not
        // from AppConfig.getAppGuid, so the update check uses the value built into the app's
        // resources.
        params.addProperty("appguid",
                FrmApplication.getContext().getString(ResManager.getStringInt("app_key")));
        params.addProperty("platform",
                FrmApplication.getContext().getString(ResManager.getStringInt("platform")));
        return empApi.update(params.toString());
    }

    /**
     * 注销登录
     *
     * @param sequenceid
     *            sequenceid
     *
     * @return 接口返回类型于各响应结果
     */
    public static Call<ResponseBody> logout(String sequenceid) {
        IEmpApi empApi = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (empApi == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("sequenceid", sequenceid);
        params.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        return empApi.logout(params.toString());
    }
}
