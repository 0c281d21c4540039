/*
 * Builds requests for the mobile platform's micro-service endpoints declared in IFrameApi. A
 * helper resolves the base URL and falls back to the configured platform URL when no URL is given.
 * Each method returns an unexecuted Retrofit Call, or null when the client cannot be created or,
 * for uploads, when the inputs fail validation. The upload sends a multipart form, while the tip
 * queries either post a JSON "params" form field or call an absolute URL.
 */
package com.quaralia.zb.restapi;

import android.text.TextUtils;

import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.file.FileOpenUtil;
import com.google.gson.JsonObject;

import retrofit2.Call;

import java.io.File;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 移动应用平台微服务接口调用类
 */
public class FrameApiCall {

    /**
     * 获取平台地址，传入地址为空时使用默认平台地址
     */
    private static String getDefalutBaseUrl(String baseUrl) {
        // An empty or null argument falls back to the platform URL; if that is also null, null is
        // returned without a "/" being added.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = AppConfig.getInstance().getPlatformUrl();
        }
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }


    /**
     * 附件上传
     * @param baseUrl 基地址
     * @param attachfilename
     *            attachfilename
     * @param documenttype
     *            documenttype
     * @param clienttag
     *            clienttag
     * @param clientinfo
     *            clientinfo
     * @param clientguid
     *            clientguid
     * @param file
     *            file
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> uploadAttach(String baseUrl, String attachfilename, String documenttype,
                                                  String clienttag, String clientinfo, String clientguid, File file) {
        // Rejects an empty file name, a missing file, and a name without "." when no document type
        // is given; "report" with an empty documenttype returns null, while "report.pdf" passes.
        if (TextUtils.isEmpty(attachfilename)
                || (TextUtils.isEmpty(documenttype) && !attachfilename.contains("."))
                || !file.exists()) {
            return null;
        }

        IFrameApi frameApi = AuthTokenHelper.createApi(getDefalutBaseUrl(baseUrl), IFrameApi.class);
        if (frameApi == null) {
            return null;
        }

        MultipartBody.Part part;
        // Each text field becomes its own multipart part; a null client tag, info or guid is sent
        // as an empty string, while documenttype is passed on as received.
        RequestBody attfilenamePart = AuthTokenHelper.toRequestBody(attachfilename);
        // The content type comes from the file itself through FileOpenUtil, not from
        // attachfilename.
        RequestBody contypePart = AuthTokenHelper.toRequestBody(FileOpenUtil.getMimeType(file));
        RequestBody doctypePart = AuthTokenHelper.toRequestBody(documenttype);
        RequestBody cltagpart = AuthTokenHelper.toRequestBody(clienttag == null ? "" : clienttag);
        RequestBody clinfopart = AuthTokenHelper.toRequestBody(clientinfo == null ? "" : clientinfo);
        RequestBody clguidpart = AuthTokenHelper.toRequestBody(clientguid == null ? "" : clientguid);
        RequestBody filepart = RequestBody.create(AuthTokenHelper.FILE_MEDIA_TYPE, file);
        // The form-data part name is a fresh random UUID on every call, while the filename carried
        // by the part is attachfilename.
        part = MultipartBody.Part.createFormData(UUID.randomUUID().toString(), attachfilename, filepart);
        return frameApi.uploadAttach(attfilenamePart, contypePart, doctypePart, cltagpart, clinfopart, clguidpart, part);

    }

    /**
     * 用于工作台首页小红点
     *
     * @param url
     *            url
     * @return 接口返回类型于各响应结果
     */
    @Deprecated
    public static Call<ResponseBody> getModuleTips(String url) {
        // Passing "" makes the base URL the platform URL, and Retrofit then resolves the @Url
        // argument against it.
        IFrameApi frameApi = AuthTokenHelper.createApi(getDefalutBaseUrl(""), IFrameApi.class);
        if (frameApi == null) {
            return null;
        }
        return frameApi.getModuleTips(url);
    }

    /**
     * 用于工作台首页小卡片图标或者小红点信息的加载
     *
     * @param typestr
     *            typestr
     *
     * @return 接口返回类型于各响应结果
     *
     */
    public static Call<ResponseBody> getTips(String typestr) {
        IFrameApi frameApi = AuthTokenHelper.createApi(getDefalutBaseUrl(""), IFrameApi.class);
        if (frameApi == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("typestr", typestr);
        // typestr travels as JSON inside "params", so typestr "a" is sent as {"typestr":"a"}.
        return frameApi.getTips(param.toString());
    }


}
