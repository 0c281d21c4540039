/*
 * Defines a callback receiving a failed WebView load's URL, code and description.
 */
package com.quaralia.ejs.config

import com.tencent.smtt.sdk.WebView

interface WebErrorListener {
    /**
     * return true拦截加载错误的页面
     */
    fun onReceivedError(view: WebView, url: String, errorCode: Int, description: String): Boolean
}
