/*
 * Builds Retrofit calls to the employee and app service at the configured server URL. Each public
 * method gets an IEmpApi proxy from AuthTokenHelper.createApi using the base URL from getBaseUrl,
 * and returns null if that proxy is null. It then puts the request fields into a Gson JsonObject
 * and passes the JSON text as the single form field that IEmpApi declares. Callers get back a Call
 * that has not run yet, so they must execute or enqueue it and must handle a null return.
 */
package com.quaralia.dl.restapi;

import android.os.Build;

import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.JsonObject;

import retrofit2.Call;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class EmpApiCall {

    private static String getBaseUrl(){
        String baseUrl = AppConfig.getInstance().getServerUrl();
        if (!baseUrl.endsWith("/")){
            baseUrl += "/";
        }
        return baseUrl;
    }

    public static Call<ResponseBody> checkUser(String loginId,  String userid, String displayName) {
        IEmpApi service = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (service == null) return null;

        // 用户信息参数
        JsonObject userJson = new JsonObject();
        userJson.addProperty("loginid", loginId);
        userJson.addProperty("userid", userid);
        userJson.addProperty("displayname", displayName);
        // 设备信息参数
        userJson.addProperty("deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        userJson.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        userJson.addProperty("appversion", ClipboardUtil.getAppVersion(AppContext.getContext()));
        // deviceinfo joins manufacturer and model with one space, so manufacturer "M" and model
        // "N" give "M N".
        userJson.addProperty("deviceinfo", Build.MANUFACTURER+" "+Build.MODEL);

        return service.checkUser(userJson.toString());
    }
    public static Call<ResponseBody> getModuleList() {
        IEmpApi service = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (service == null) return null;
        JsonObject obj = new JsonObject();
        obj.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        // platform comes from a string resource found by name through ResManager, so its value
        // depends on the app's resources.
        obj.addProperty("platform", AppContext.getContext().getString(ResManager.getStringInt("platform")));
        return service.modulelist(obj.toString());
    }

    public static Call<ResponseBody> feedback(String content){
        IEmpApi service = AuthTokenHelper.createApi(getBaseUrl(),IEmpApi.class);
        if (service == null) return null;

        JsonObject jsonObject = new JsonObject();
        // optString returns "" for a missing key, so userid and displayname are sent empty rather
        // than left out when user info lacks them.
        jsonObject.addProperty("userid", AppConfig.getInstance().getUserInfo().optString("userguid"));
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        jsonObject.addProperty("deviceinfo", DeviceUtil.getDeviceInfo());
        jsonObject.addProperty("displayname", AppConfig.getInstance().getUserInfo().optString("displayname"));
        return service.feedback(jsonObject.toString());
    }

    public static Call<ResponseBody> uploaderrorlog(String ex){
        IEmpApi service = AuthTokenHelper.createApi(getBaseUrl(),IEmpApi.class);
        if (service == null) return null;

        // User info is read once and reused for the three user fields below; optString gives ""
        // for any missing key.
        JSONObject user = AppConfig.getInstance().getUserInfo();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        jsonObject.addProperty("logcontent", ex);
        jsonObject.addProperty("appversion", ClipboardUtil.getAppVersion(AppContext.getContext()));
        jsonObject.addProperty("systemversion", android.os.Build.VERSION.RELEASE);
        jsonObject.addProperty("devicemodel", android.os.Build.MODEL);
        jsonObject.addProperty("manufacturer", android.os.Build.MANUFACTURER);
        // 用户信息
        jsonObject.addProperty("userid", user.optString("userguid"));
        jsonObject.addProperty("loginid", user.optString("loginid"));
        jsonObject.addProperty("displayname", user.optString("displayname"));

        return service.uploaderrorlog(jsonObject.toString());
    }

    public static Call<ResponseBody> getAppConfig() {
        IEmpApi service = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (service == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("appguid", AppConfig.getInstance().getAppGuid());
        return service.getAppParams(object.toString());
    }

    public static Call<ResponseBody> update() {
        IEmpApi service = AuthTokenHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (service == null) return null;
        JsonObject obj = new JsonObject();
        // appguid here comes from the "app_key" string resource, unlike the other methods, which
        // use AppConfig's app GUID, so the two sources can differ.
        obj.addProperty("appguid", AppContext.getContext().getString(ResManager.getStringInt("app_key")));
        obj.addProperty("platform", AppContext.getContext().getString(ResManager.getStringInt("platform")));
        return service.update(obj.toString());
    }
}
