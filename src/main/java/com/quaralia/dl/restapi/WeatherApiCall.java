/*
 * Builds weather requests against the frame URL. getWeatherInfo wraps the city name in a JSON
 * object and posts its text through a WeatherApi proxy from AuthTokenHelper. Private helpers build
 * an OkHttp client that has timeouts, optional body logging and a token header, and turn a request
 * body into text.
 */
package com.quaralia.dl.restapi;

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

    private static String getDefalutBaseUrl() {
        String oaUrl = AppConfig.getInstance().getFrameUrl();
        if (oaUrl != null && !oaUrl.endsWith("/")) {
            oaUrl += "/";
        }
        return oaUrl;
    }

    public static Call<ResponseBody> getWeatherInfo(String city) {

        JsonObject weatherJson = new JsonObject();
        weatherJson.addProperty("city", city);

        WeatherApi service = AuthTokenHelper.createApi(getDefalutBaseUrl(), WeatherApi.class);
        return service.getWeather(weatherJson.toString());
    }

    /**
     * Builds on getBaseHeader's client and adds an interceptor that puts the current token in an
     * Authorization header on every request. The interceptor also turns each request into a GET,
     * which drops any request body.
     */
    private static OkHttpClient getRequestHeader() {
        OkHttpClient.Builder builder = getBaseHeader();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder newBuilder = original.newBuilder();
                newBuilder.addHeader("Authorization", AuthTokenHelper.getToken());
                Request request = newBuilder.get().build();
                return chain.proceed(request);
            }
        });
        return builder.build();
    }

    /**
     * Sets a 20-second connect timeout and a 30-second read timeout, and logs full bodies only
     * when SimpleRequest.NEED_LOG is set.
     */
    private static OkHttpClient.Builder getBaseHeader() {
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        if (SimpleRequest.NEED_LOG) {
            LoggingInterceptor logInterceptor = new LoggingInterceptor();
            logInterceptor.setLevel(LoggingInterceptor.Level.BODY);
            builder.addInterceptor(logInterceptor);
        }
        return builder;
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. A null body gives "", and a
     * write failure returns the exception's text instead of throwing.
     */
    private static String bodyToString(final RequestBody requestBody) {
        try {
            final Buffer buffer = new Buffer();
            if (requestBody != null)
                requestBody.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return e.toString();
        }
    }
}
