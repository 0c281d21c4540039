package com.quaralia.ejs.download

import d.b.f
import d.b.w
import d.b.y
import d.t
import okhttp3.ResponseBody

import a.a.d_2

/**
 * The base URL given at build time is overridden per call by the full download URL.
 */
interface DownloadApi {

    @w
    @f
    fun downloadFile(@y downUrl: String): d_2<t<ResponseBody>>

}
