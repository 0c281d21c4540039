/*
 * Builds the weather request against the platform URL, wrapping the city in JSON. Other helpers
 * here configure an OkHttp client with timeouts, optional body logging and an Authorization
 * header, and render a request body as text.
 */
package com.quaralia.zb.restapi;

import android.support.annotation.NonNull;

import okio.Buffer;

import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.LoggingInterceptor;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WeatherApiCall {
    /**
     * 获取默认的平台地址
     *
     * @return 以"/"结尾的地址
     */
    private static String getDefalutBaseUrl() {
        String baseUrl = AppConfig.getInstance().getPlatformUrl();
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    /**
     * The city goes out as {"city": city} in the params field, so a city X gives {"city":"X"}.
     */
    public static Call<ResponseBody> getWeatherInfo(String city) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("city", city);
        WeatherApi weatherService = AuthTokenHelper.createApi(getDefalutBaseUrl(), WeatherApi.class);
        return weatherService.getWeather(jsonObject.toString());
    }

    /**
     * Starts from getBaseHeader's settings and adds an interceptor that copies each request with
     * an Authorization header from AuthTokenHelper; requestBuilder.get() also sets the copied
     * request's method to GET.
     */
    private static OkHttpClient getRequestHeader() {

        OkHttpClient.Builder builder = getBaseHeader();

        // 为请求添加授权头
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {

                Request.Builder requestBuilder = chain.request().newBuilder();

                requestBuilder.addHeader("Authorization", AuthTokenHelper.getAuthorization());

                Response response = chain.proceed(requestBuilder.get().build());
                return response;
            }
        });
        return builder.build();
    }
    private static OkHttpClient.Builder getBaseHeader() {
        // Allows 20 seconds to connect and 30 seconds to read; body-level logging is added only
        // when SimpleRequest.NEED_LOG is true.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        if(SimpleRequest.NEED_LOG){
            LoggingInterceptor logInterceptor = new LoggingInterceptor();
            logInterceptor.setLevel(LoggingInterceptor.LogLevel.BODY);
            builder.addInterceptor(logInterceptor);
        }
        return builder;
    }
    /**
     * Writes the body into an in-memory buffer and decodes it as UTF-8; a null body gives "", and
     * a write failure returns the exception's text instead of throwing.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if(copy!=null) {
                copy.writeTo(buffer);
            }
            else {
            return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return e.toString();
        }
    }
}
