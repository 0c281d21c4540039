/*
 * Retrofit declarations for a weather query posted as a JSON "params" form field, and for a GET to
 * an absolute URL the caller supplies.
 */
package com.quaralia.zb.restapi;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Call;

import okhttp3.ResponseBody;

public interface WeatherApi {
    /**
     * 获取天气信息
     *
     * @param city
     *            包含查询城市的请求参数(JSON)
     * @return 响应结果
     */

    @POST("weather")
    @FormUrlEncoded
    Call<ResponseBody> getWeather(@Field("params") String city);

    @GET
    Call<ResponseBody> getTips(@Url String url);
}
