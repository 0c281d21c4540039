package com.quaralia.ui.widget.dialog.progress;

import android.content.Context;

import java.util.Locale;

/**
 * Download progress dialog (horizontal bar, 0..100) showing the downloaded and total size.
 */
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
    }

    /** Starts a determinate progress from 0. */
    public void initProgress() {
        setIndeterminate(false);
        setProgress(0);
    }

    /** progress of getMax(); total = the total size (number part of the formatted size). */
    public void setProgress(int progress, double total) {
        // Shows done/total with two decimals. For example, progress 25 of max 100 with total 8
        // shows 2.00/8.00.
        setProgressNumberFormat(String.format(Locale.getDefault(), "%.2f/%.2f",
                total * progress / getMax(), total));
        setProgress(progress);
    }
}
