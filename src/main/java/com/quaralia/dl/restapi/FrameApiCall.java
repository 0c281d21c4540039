/*
 * Builds Retrofit calls to the framework service, whose base URL falls back to AppConfig's frame
 * URL. uploadAttach checks its inputs, wraps each metadata value as a text RequestBody, and sends
 * the file as a multipart part. getTips and getModuleTips build simpler requests. Every method
 * returns null instead of a Call when its checks fail or createApi yields null.
 */
package com.quaralia.dl.restapi;

import android.text.TextUtils;

import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.FilePartFactory;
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
 * 框架服务
 **/
public class FrameApiCall {

    /**
     * A null or empty oaUrl is replaced by the frame URL, and a trailing "/" is added for
     * Retrofit's relative paths. A null frame URL is returned unchanged as null.
     */
    private static String getDefalutBaseUrl(String oaUrl) {
        if (TextUtils.isEmpty(oaUrl))
            oaUrl = AppConfig.getInstance().getFrameUrl();
        if (oaUrl != null && !oaUrl.endsWith("/"))
        {
            oaUrl += "/";
        }
        return oaUrl;
    }

    /**
     * 上传附件接口
     *
     * @param attachFileName 保存到服务器的文件名称（包含后缀）
     * @param documentType   业务类型  如果为空，则取filename的后缀
     * @param clientTag      业务表示
     * @param clientInfo     客户端传入关联信息
     * @param clientGuid     客户端传入关联GUID值
     */
    public static Call<ResponseBody> uploadAttach(String oaUrl, String attachFileName, String documentType,
                                                 String clientTag, String clientInfo, String clientGuid, File file) {
        // The call is refused when the name is empty, when there is no documentType and the name
        // has no dot, or when the file is absent. For example, "report" with an empty type is
        // refused, while "report.pdf" passes. file must not be null.
        if (TextUtils.isEmpty(attachFileName) || (TextUtils.isEmpty(documentType) && !attachFileName.contains(".")) || !file.exists())
            return null;
        IFrameApi service = AuthTokenHelper.createApi(getDefalutBaseUrl(oaUrl), IFrameApi.class);
        if (service == null) return null;
        RequestBody file_name = AuthTokenHelper.createTextBody(attachFileName);
        RequestBody file_contentType = AuthTokenHelper.createTextBody(FileOpenUtil.getMimeType(file));
        // documentType is sent as given, even if empty. The three client fields below instead turn
        // null into "".
        RequestBody document_type = AuthTokenHelper.createTextBody(documentType);
        RequestBody client_tag = AuthTokenHelper.createTextBody(clientTag == null ? "" : clientTag);
        RequestBody client_info = AuthTokenHelper.createTextBody(clientInfo == null ? "" : clientInfo);
        RequestBody client_guid = AuthTokenHelper.createTextBody(clientGuid == null ? "" : clientGuid);
        RequestBody fileBody = FilePartFactory.createPart(AuthTokenHelper.mediaType, file);
        // Each call uses a random UUID as the part's form-field name, while attachFileName becomes
        // the part's filename.
        MultipartBody.Part part = MultipartBody.Part.createFormData(UUID.randomUUID().toString(), attachFileName, fileBody);
        return service.uploadAttach(file_name, file_contentType, document_type, client_tag, client_info, client_guid, part);
    }

    /**
     * 获取各模块的提示信息
     *
     * @deprecated 此方法即将被废弃，请使用 {@link FrameApiCall#getTips(String)}替代
     */
    @Deprecated
    public static Call<ResponseBody> getModuleTips(String tips) {
        // Passing "" selects the frame URL as base. tips is sent as @Url, so an absolute URL
        // replaces the base and a relative one resolves against it.
        IFrameApi service = AuthTokenHelper.createApi(getDefalutBaseUrl(""), IFrameApi.class);
        if (service == null) return null;
        return service.getModuleTips(tips);
    }

    public static Call<ResponseBody> getTips(String typeStr) {
        IFrameApi service = AuthTokenHelper.createApi(getDefalutBaseUrl(""), IFrameApi.class);
        if (service == null) return null;
        JsonObject object = new JsonObject();
        object.addProperty("typestr", typeStr);
        return service.getTips(object.toString());
    }
}
