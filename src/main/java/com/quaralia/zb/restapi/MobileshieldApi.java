/*
 * Retrofit declarations for the authentication service that MobileshieldApiCall uses: QR lookup,
 * user info, sending and checking SMS codes, certificate application and face lookup. Every method
 * posts one form field "params" holding JSON text, and each path resolves against the base URL
 * taken from the shield-interface-url config.
 */
package com.quaralia.zb.restapi;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import okhttp3.ResponseBody;

/**
 * Each method returns a new Call that is only sent when the caller executes or enqueues it.
 */
public interface MobileshieldApi {

    /**
     * 根据二维码获取用户获取信息-入口单位
     *
     * @return 响应结果
     */
    @POST("qrinfo/queryQRinfo")
    @FormUrlEncoded
    Call<ResponseBody> queryQRinfo(@Field("params") String params);

    /**
     * 获取用户信息-证书申请入口单位
     *
     * @return 响应结果
     */
    @POST("admin/getuserinfo")
    @FormUrlEncoded
    Call<ResponseBody> getUserInfo(@Field("params") String params);

    /**
     * 向用户手机号发送短信验证码-证书申请入口单位
     *
     * @return 响应结果
     */
    @POST("common/SendSMSCode")
    @FormUrlEncoded
    Call<ResponseBody> sendSMSCode(@Field("params") String params);

    /**
     * 验证码校验并获取申请码-证书申请入口单位
     *
     * @return 响应结果
     */
    @POST("common/validatecode ")
    @FormUrlEncoded
    Call<ResponseBody> validatecode(@Field("params") String params);

    /**
     * 提请证书申请-证书申请入口单位
     *
     * @return 响应结果
     */
    @POST("auth/upApplyCert")
    @FormUrlEncoded
    Call<ResponseBody> upApplyCert(@Field("params") String params);


    /**
     * 根据人脸获取信息-证书申请入口单位
     *
     * @return 响应结果
     */
    @POST("user/facereconize")
    @FormUrlEncoded
    Call<ResponseBody> getFaceReconize(@Field("params") String params);

}
