/*
 * Retrofit interface for file traffic. downloadFile issues a GET to whatever URL it is given.
 * uploadAttach posts a multipart form to uploadattach_v7 with six text parts describing the
 * attachment and client, plus the file part. Both return raw ResponseBody calls, so parsing is
 * left to the caller.
 */
package com.quaralia.ejs.restapi;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface EJSFileApi
{
    @GET
    public Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 上传附件
     */
    @POST(value = "uploadattach_v7")
    @Multipart
    public Call<ResponseBody> uploadAttach(@Part(value = "attachfilename") RequestBody attachfilename,
            @Part(value = "contenttype") RequestBody content_type,
            @Part(value = "documenttype") RequestBody documenttype,
            @Part(value = "clienttag") RequestBody clitag,
            @Part(value = "clientinfo") RequestBody clientinfo,
            @Part(value = "clientguid") RequestBody clientguid, @Part MultipartBody.Part file);
}
