/*
 * Retrofit declarations for weather: a form POST of JSON in "params" to "weather", and a GET to a
 * full URL the caller supplies.
 */
package com.quaralia.dl.restapi;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Call;

import okhttp3.ResponseBody;

/**
 * oa天气相关接口
 */
public interface WeatherApi {

    @FormUrlEncoded
    @POST("weather")
    Call<ResponseBody> getWeather(@Field("params") String city);

    @GET
    Call<ResponseBody> getTips(@Url String url);
}
