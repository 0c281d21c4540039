/*
 * Builds a Retrofit call that posts this device's id, wrapped in a JSON string, to the platform's
 * "hyinfo" endpoint. The call is returned without being executed, so the caller must enqueue or
 * execute it.
 */
package com.quaralia.app.project.device;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.device.DeviceUtil;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

/**
 * @describe：设备数据上传
 */
public class DeviceInfoUploader {

    /**
     * Adds a trailing slash when it is missing, because Retrofit base URLs must end in "/". A null
     * platform URL is returned unchanged.
     */
    private static String getBaseUrl() {
        String url = AppConfig.getInstance().getPlatformUrl();
        if (url == null) {
            return url;
        }

        if (url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    public static retrofit2.Call<ResponseBody> uploadDeviceInfo() {
        DeviceInfoApi deviceInfoApi = AuthTokenHelper.createApi(getBaseUrl(), DeviceInfoApi.class);
        if (deviceInfoApi == null) {
            return null;
        }
        // The form field carries JSON such as {"devicenumber":"<device id>"}.
        JsonObject params = new JsonObject();
        String deviceNumber = DeviceUtil.getDeviceId(FrmApplication.getContext());
        params.addProperty("devicenumber", deviceNumber);
        return deviceInfoApi.postDeviceInfo(params.toString());
    }
}
