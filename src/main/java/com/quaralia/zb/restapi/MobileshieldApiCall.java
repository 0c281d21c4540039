/*
 * Wraps the MobileshieldApi endpoints used for certificate application. Each method builds a
 * client on the base URL read from the shield-interface-url config and sends an envelope of the
 * form {"token": ..., "params": ...}. The token is the "mobile" entry of the stored user info, and
 * params is the caller's JSON or, for face lookup, a small object holding the image. The Call is
 * returned unexecuted, and null is returned when the client cannot be created.
 */
package com.quaralia.zb.restapi;

import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 移动认证服务接口调用类
 */
public class MobileshieldApiCall {

    /**
     * 获取默认的平台地址（读取配置项 shield-interface-url）
     *
     * @return url
     *
     */
    private static String getDefalutBaseUrl() {
        // Unlike the other API callers, the host comes from this config value and not from the
        // platform URL; a null value is returned as null.
        String baseUrl = com.quaralia.core.config.AppConfig.getConfigValue("shield-interface-url");
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    /**
     * 根据二维码获取信息
     */
    public static Call<ResponseBody> queryQRinfo(JsonElement params) {
        MobileshieldApi mtApi = AuthTokenHelper.createApi(getDefalutBaseUrl(), MobileshieldApi.class);
        if (mtApi == null) {
            return null;
        }
        JsonObject objectParam = new JsonObject();
        // token
        try {
            // get throws JSONException when "mobile" is absent; the exception is printed, and the
            // request is still built and returned without a token field. toString turns a numeric
            // mobile value into its digit string.
            objectParam.addProperty("token", AppConfig.getInstance().getUserInfo().get("mobile").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //params
        objectParam.add("params", params);
        // Token "t" with params {"id":1} gives {"token":"t","params":{"id":1}}; Gson stores a null
        // params as JSON null.
        return mtApi.queryQRinfo(objectParam.toString());
    }


    /**
     * 获取用户信息
     */
    public static Call<ResponseBody> getUserInfo(JsonElement param) {
        // getUserInfo, sendSMSCode, validatecode and upApplyCert build exactly the same envelope
        // as queryQRinfo and differ only in the endpoint they call.
        MobileshieldApi mtApi = AuthTokenHelper.createApi(getDefalutBaseUrl(), MobileshieldApi.class);
        if (mtApi == null) {
            return null;
        }
        JsonObject objectParam = new JsonObject();
        // token
        try {
            objectParam.addProperty("token", AppConfig.getInstance().getUserInfo().get("mobile").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //params
        objectParam.add("params", param);
        return mtApi.getUserInfo(objectParam.toString());
    }


    /**
     * 向用户手机号发送短信验证码
     */
    public static Call<ResponseBody> sendSMSCode(JsonElement param) {
        MobileshieldApi mtApi = AuthTokenHelper.createApi(getDefalutBaseUrl(), MobileshieldApi.class);
        if (mtApi == null) {
            return null;
        }
        JsonObject objectParam = new JsonObject();
        // token
        try {
            objectParam.addProperty("token", AppConfig.getInstance().getUserInfo().get("mobile").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //params
        objectParam.add("params", param);
        return mtApi.sendSMSCode(objectParam.toString());
    }

    /**
     * 验证码校验并获取申请码
     */
    public static Call<ResponseBody> validatecode(JsonElement param) {
        MobileshieldApi mtApi = AuthTokenHelper.createApi(getDefalutBaseUrl(), MobileshieldApi.class);
        if (mtApi == null) {
            return null;
        }
        JsonObject objectParam = new JsonObject();
        // token
        try {
            objectParam.addProperty("token", AppConfig.getInstance().getUserInfo().get("mobile").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //params
        objectParam.add("params", param);
        return mtApi.validatecode(objectParam.toString());
    }

    /**
     * 提请证书申请
     */
    public static Call<ResponseBody> upApplyCert(JsonElement param) {
        MobileshieldApi mtApi = AuthTokenHelper.createApi(getDefalutBaseUrl(), MobileshieldApi.class);
        if (mtApi == null) {
            return null;
        }
        JsonObject objectParam = new JsonObject();
        // token
        try {
            objectParam.addProperty("token", AppConfig.getInstance().getUserInfo().get("mobile").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //params
        objectParam.add("params", param);
        return mtApi.upApplyCert(objectParam.toString());
    }

    /**
     * 人脸识别
     * @param imageStr 人脸图片
     */
    public static Call<ResponseBody> getFaceReconize(String imageStr) {
        MobileshieldApi mtApi = AuthTokenHelper.createApi(getDefalutBaseUrl(), MobileshieldApi.class);
        if (mtApi == null) {
            return null;
        }

        JsonObject objectParam2 = new JsonObject();
        // The image string is wrapped as {"faceimage": imageStr}, and that object becomes the
        // envelope's params, so callers pass the raw image text rather than JSON.
        objectParam2.addProperty("faceimage", imageStr);

        JsonObject objectParam = new JsonObject();
        // token
        try {
            objectParam.addProperty("token", AppConfig.getInstance().getUserInfo().get("mobile").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //params
        objectParam.add("params", objectParam2);
        return mtApi.getFaceReconize(objectParam.toString());
    }

}
