/*
 * Binds the nine views of the download screen into DownloadActivity's fields and clears them again
 * through ButterKnife's Unbinder contract. The one-argument constructor uses the window's decor
 * view as the lookup root and delegates to the two-argument one, which finds each view by id.
 * unbind nulls every bound field and may run only once.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.NbImageView;

public class DownloadActivity_ViewBinding implements Unbinder {
    private DownloadActivity target;

    @UiThread
    public DownloadActivity_ViewBinding(DownloadActivity target) {
        // The decor view is the root of the whole window, so every id must already be present in
        // the window's content when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
        this.target = target;

        // Each lookup throws, quoting the field name, when the id is missing or the view is not of
        // the requested class.
        target.ivFileType = Utils.findRequiredViewAsType(source, R.id.iv_download_filetype, "field 'ivFileType'", ImageView.class);
        target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tv_download_filename, "field 'tvFileName'", TextView.class);
        target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_download_filesize, "field 'tvFileSize'", TextView.class);
        target.tvDownloadStatus = Utils.findRequiredViewAsType(source, R.id.tv_download_status, "field 'tvDownloadStatus'", TextView.class);
        target.tvDownloadPercent = Utils.findRequiredViewAsType(source, R.id.tv_download_percent, "field 'tvDownloadPercent'", TextView.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb_download_progress, "field 'pb'", ProgressBar.class);
        target.nivStop = Utils.findRequiredViewAsType(source, R.id.niv_download_stop, "field 'nivStop'", NbImageView.class);
        target.ntvStart = Utils.findRequiredViewAsType(source, R.id.ntv_download_start, "field 'ntvStart'", Button.class);
        target.ntvOpen = Utils.findRequiredViewAsType(source, R.id.ntv_download_open, "field 'ntvOpen'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadActivity target = this.target;
        // target serves as the bound flag: null means unbind has already run, so a second call
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivFileType = null;
        target.tvFileName = null;
        target.tvFileSize = null;
        target.tvDownloadStatus = null;
        target.tvDownloadPercent = null;
        target.pb = null;
        target.nivStop = null;
        target.ntvStart = null;
        target.ntvOpen = null;
    }
}
