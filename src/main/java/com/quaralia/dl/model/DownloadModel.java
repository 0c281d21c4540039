/*
 * Reads one download's settings from the launching Intent once and serves them through getters,
 * adding an MD5 key of the URL and a preview address built on the user's preview server.
 */
package com.quaralia.dl.model;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.security.HashUtils;
import com.quaralia.dl.impl.IDownload;

public class DownloadModel implements IDownload.IModel
{
    private String url;
    private String md5Url;
    private String filename;
    private String type;
    private boolean reDownloaded;
    private boolean openAfterComplete;
    private boolean defaultStart;

    /**
     * Read from the signed-in user's info when the object is created; an empty value turns preview
     * off.
     */
    private String previewServerUrl = AppConfig.getInstance().getUserInfo().optString("previewurl");

    public DownloadModel(Intent intent)
    {
        url = intent.getStringExtra("url");
        filename = intent.getStringExtra("filename");
        type = intent.getStringExtra("type");
        // Re-download and auto-open default to true when the extra is absent, while defaultStart
        // defaults to false.
        reDownloaded = intent.getBooleanExtra("reDownloaded", true);
        openAfterComplete = intent.getBooleanExtra("openAfterComplete", true);
        defaultStart = intent.getBooleanExtra("defaultStart", false);
        // A missing or empty url gives an empty key instead of being hashed.
        md5Url = TextUtils.isEmpty(url) ? "" : HashUtils.md5(url);
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public String getMD5Url()
    {
        return md5Url;
    }

    @Override
    public String getFilename()
    {
        return filename;
    }

    @Override
    public String getType()
    {
        return type;
    }

    @Override
    public boolean canPreview()
    {
        return !TextUtils.isEmpty(previewServerUrl);
    }

    @Override
    public String getPreviewUrl()
    {
        // Plain concatenation of the preview server prefix and the raw file URL; callers check
        // canPreview first.
        return previewServerUrl + url;
    }

    @Override
    public boolean getReDownload()
    {
        return reDownloaded;
    }

    @Override
    public boolean getIsAutoOpen()
    {
        return openAfterComplete;
    }

    @Override
    public boolean getIsDefaultStart()
    {
        return defaultStart;
    }
}
