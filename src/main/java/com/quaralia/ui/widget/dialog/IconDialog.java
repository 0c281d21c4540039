package com.quaralia.ui.widget.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Message dialog with an icon above the title, built with IconDialog.Builder (setIcon, setTitle, setMessage,
 * setPositiveButton, setCancelable, create).
 */
public class IconDialog {
    /**
     * Adds nothing to AlertDialog.Builder; icon and title layout come from AlertDialog.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
