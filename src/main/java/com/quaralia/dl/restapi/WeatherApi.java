package com.quaralia.dl.restapi;

import d.b.c_2;
import d.b.e;
import d.b.f;
import d.b.o;
import d.b.y;
import d.b_2;

import okhttp3.ResponseBody;

/**
 * oa天气相关接口
 */
public interface WeatherApi {

    @e
    @o(a = "weather")
    b_2<ResponseBody> getWeather(@c_2(a = "params") String city);

    /**
     * GET to an absolute URL supplied by the caller.
     */
    @f
    b_2<ResponseBody> getTips(@y String url);
}
