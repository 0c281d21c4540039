package com.quaralia.core.net;

import com.quaralia.core.net.client.ApiServiceFactory;
import com.quaralia.core.util.common.AppConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds Retrofit API interfaces on the framework's OkHttp clients and supplies the OAuth
 * Authorization header and multipart text parts.
 */
public class AuthTokenHelper {

    public static final MediaType FILE_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain");

    private static final ApiServiceFactory serviceFactory = new ApiServiceFactory();

    public static <T> T createApi(String baseUrl, Class<T> api) {
        return serviceFactory.<T>createSecureService(baseUrl, api);
    }

    /**
     * Value of the Authorization header, "Bearer " followed by the saved token.
     */
    public static String getAuthorization() {
        return "Bearer " + AppConfig.getInstance().getToken();
    }

    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(TEXT_MEDIA_TYPE, value);
    }
}
