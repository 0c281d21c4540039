package com.quaralia.ui.widget.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.quaralia.ui.R;

/**
 * One-button message dialog, e.g. to say why a permission or action failed.
 */
public class RationaleDialog {
    public static void show(Context context, String message) {
        // A null button listener makes OK only close the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.frm_ok, null)
                .show();
    }
}
