/*
 * Retrofit declarations for framework endpoints: a multipart attachment upload, a POST to a URL
 * the caller supplies, and a form-encoded POST that carries JSON in "params".
 */
package com.quaralia.dl.restapi;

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
 *  框架交互的API
 *
 **/
public interface IFrameApi {

    /**
     * 文件上传接口
     */
    @Multipart
    @POST("uploadattach_v7")
    Call<ResponseBody> uploadAttach(@Part("attachfilename") RequestBody file_name, @Part("contenttype") RequestBody file_contentType,
                                    @Part("documenttype") RequestBody document_type, @Part("clienttag") RequestBody client_tag,
                                    @Part("clientinfo") RequestBody client_info, @Part("clientguid") RequestBody client_guid,
                                    @Part MultipartBody.Part part);

    /**
     * 获取各模块的提示信息
     */
    @POST
    Call<ResponseBody> getModuleTips(@Url String tips);

    /**
     * Despite its name, typeStr carries the full JSON text built by FrameApiCall.getTips, not a
     * bare type string.
     */
    @FormUrlEncoded
    @POST("getcornercountlist_v7")
    Call<ResponseBody> getTips(@Field("params") String typeStr);



}
