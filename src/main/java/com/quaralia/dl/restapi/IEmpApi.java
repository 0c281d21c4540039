/*
 * Retrofit declarations for the employee service. Each endpoint is a form-encoded POST relative to
 * the base URL that carries the whole request as one JSON string in the "params" field and returns
 * the raw ResponseBody.
 */
package com.quaralia.dl.restapi;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import okhttp3.ResponseBody;

public interface IEmpApi {

    @FormUrlEncoded
    @POST("checkUser")
    Call<ResponseBody> checkUser(@Field("params") String params);

    @FormUrlEncoded
    @POST("modulelist")
    Call<ResponseBody> modulelist(@Field("params") String params);

    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseBody> feedback(@Field("params") String params);

    @FormUrlEncoded
    @POST("uploaderrorlog")
    Call<ResponseBody> uploaderrorlog(@Field("params") String params);

    @FormUrlEncoded
    @POST("getAppParams")
    Call<ResponseBody> getAppParams(@Field("params") String params);

    @FormUrlEncoded
    @POST("update")
    Call<ResponseBody> update(@Field("params") String params);
}
