/*
 * Retrofit declarations for the platform endpoints that FrameApiCall uses: a multipart attachment
 * upload, a tip request posted to a URL the caller supplies, and a corner-count query whose JSON
 * travels in the form field "params".
 */
package com.quaralia.zb.restapi;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import retrofit2.Call;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * In uploadAttach the six named RequestBody parts carry text fields, while the unnamed
 * MultipartBody.Part carries its own name and filename, as FrameApiCall builds it.
 */
public interface IFrameApi {

    /**
     * 附件上传
     *
     * @return 响应结果
     */

    @POST("uploadattach_v7")
    @Multipart
    Call<ResponseBody> uploadAttach(@Part("attachfilename") RequestBody attachfilename,
                                    @Part("contenttype") RequestBody contenttype,
                                    @Part("documenttype") RequestBody documenttype,
                                    @Part("clienttag") RequestBody clienttag,
                                    @Part("clientinfo") RequestBody clientinfo,
                                    @Part("clientguid") RequestBody clientguid,
                                    @Part MultipartBody.Part file);

    /**
     * 用于工作台首页小红点
     *
     * @param url
     *            url
     * @return 接口返回类型于各响应结果
     */
    @POST
    Call<ResponseBody> getModuleTips(@Url String url);

    /**
     * 用于工作台首页小卡片图标或者小红点信息的加载
     *
     * @param params
     *            params
     *
     * @return 接口返回类型于各响应结果
     *
     */

    @POST("getcornercountlist_v7")
    @FormUrlEncoded
    Call<ResponseBody> getTips(@Field("params") String params);

}
