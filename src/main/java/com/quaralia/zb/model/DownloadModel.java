/*
 * Reads a download request from an Intent's extras once, at construction, and exposes it through
 * getters together with the signed-in user's preview server prefix.
 */
package com.quaralia.zb.model;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.security.HashUtils;
import com.quaralia.zb.impl.IDownload;

/**
 * 文件下载实现类
 */

public class DownloadModel implements IDownload.IModel{
    private String url;
    private String md5Url;
    private String filename;
    private String type;
    private boolean reDownloaded;
    private boolean openAfterComplete;
    private boolean defaultStart;
    private String previewServerUrl;

    public DownloadModel(Intent intent) {
        previewServerUrl = AppConfig.getInstance().getUserInfo().optString("previewurl");

        url = intent.getStringExtra("url");
        filename = intent.getStringExtra("filename");
        type = intent.getStringExtra("type");
        // Missing extras default to re-downloading and auto-opening, and to not starting by
        // default.
        reDownloaded = intent.getBooleanExtra("reDownloaded", true);
        openAfterComplete = intent.getBooleanExtra("openAfterComplete", true);
        defaultStart = intent.getBooleanExtra("defaultStart", false);
        // md5Url is the HashUtils.md5 digest of the URL, or an empty string when the URL is null
        // or empty, so it is never null.
        md5Url = TextUtils.isEmpty(url) ? "" : HashUtils.md5(url);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMD5Url(){
        return md5Url;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean canPreview() {
        // Preview is offered only when the user info carries a non-empty previewurl.
        return !TextUtils.isEmpty(previewServerUrl);
    }

    @Override
    public String getPreviewUrl() {
        // The raw download URL is appended directly to the preview prefix, with no separator or
        // encoding added.
        return previewServerUrl + url;
    }

    @Override
    public boolean getReDownload() {
        return reDownloaded;
    }

    @Override
    public boolean getIsAutoOpen() {
        return openAfterComplete;
    }

    @Override
    public boolean getIsDefaultStart() {
        return defaultStart;
    }
}
