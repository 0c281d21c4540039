/*
 * Retrofit service with one streamed GET to a per-call URL, where @Streaming avoids buffering the
 * whole body in memory.
 */
package com.quaralia.ejs.download

import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import retrofit2.Response
import okhttp3.ResponseBody

import io.reactivex.Flowable

interface DownloadApi {

    @Streaming
    @GET
    fun downloadFile(@Url downUrl: String): Flowable<Response<ResponseBody>>

}
