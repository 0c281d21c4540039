/*
 * Retrofit endpoint that form-posts one "params" field to the relative path "hyinfo" and returns
 * the raw response body.
 */
package com.quaralia.app.project.device;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.Call;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

public interface DeviceInfoApi {

    @FormUrlEncoded
    @POST(value = "hyinfo")
    Call<ResponseBody> postDeviceInfo(@Field(value = "params") String params);
}
