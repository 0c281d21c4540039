/*
 * Every public method funnels through builder(), adds buttons, a list or a view, and shows the
 * dialog at once without returning it, so callers cannot dismiss it from code. The shorter
 * showConfirmDialog overloads fill in defaults step by step down to the full form: resource OK and
 * cancel texts, then cancelable true, then a null title.
 */
package com.quaralia.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quaralia.ui.R;

/**
 * Standard AlertDialogs: alert (one button), confirm (OK/cancel), item list and text input. An empty title,
 * message or button text leaves that part out; null listeners just close the dialog.
 */
public class DialogUtil {
    /**
     * TextUtils.isEmpty treats null and "" alike, so either one leaves the title or message out of
     * the dialog.
     */
    private static AlertDialog.Builder builder(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        return builder;
    }

    public static void showAlertDialog(Context context, String title, String message, boolean cancelable,
                                       DialogInterface.OnClickListener ok) {
        // The OK button is always added, with the resource text, whatever listener is passed.
        builder(context, title, message, cancelable).setPositiveButton(R.string.frm_ok, ok).show();
    }

    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                         String okText, String cancelText,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = builder(context, title, message, cancelable);
        // Each button is added only for a non-empty text; with both texts empty the dialog has no
        // buttons and, if not cancelable, gives the user no way to close it.
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, ok);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, cancel);
        }
        builder.show();
    }

    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showConfirmDialog(context, title, message, cancelable, context.getString(R.string.frm_ok),
                context.getString(R.string.frm_cancel), ok, cancel);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showConfirmDialog(context, title, message, true, ok, cancel);
    }

    public static void showConfirmDialog(Context context, String message,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // A null title leaves the dialog without one, so only the message and the two buttons
        // show.
        showConfirmDialog(context, null, message, true, ok, cancel);
    }

    /** Confirm dialog with an icon and a single button (e.g. the update prompt); dismiss is told when it closes. */
    public static void showConfirmDialog(Context context, int icon, String title, String message, boolean cancelable,
                                         String okText, DialogInterface.OnClickListener ok,
                                         DialogInterface.OnDismissListener dismiss) {
        // Unlike the two-button form, okText is passed without an emptiness check and no negative
        // button is added; dismiss is set on the builder so it hears every way the dialog closes.
        builder(context, title, message, cancelable).setIcon(icon).setPositiveButton(okText, ok)
                .setOnDismissListener(dismiss).show();
    }

    public static void showListDialog(Context context, String title, boolean cancelable, String[] items,
                                      DialogInterface.OnClickListener listener) {
        // No message is passed, since an AlertDialog message would take the place of the item
        // list; the listener receives the clicked item's index as which.
        builder(context, title, null, cancelable).setItems(items, listener).show();
    }

    public static void showListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        showListDialog(context, null, true, items, listener);
    }

    /** Dialog around the given EditText with OK/cancel. */
    public static void showEditDialog(Context context, String title, boolean cancelable, EditText input,
                                      DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        FrameLayout frame = new FrameLayout(context);
        // Horizontal padding is twice the dimension and top padding equal to it; e.g. a 6px
        // dimension gives 12px left and right, 6px top and 0 bottom.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.frm_nb_padding) * 2;
        frame.setPadding(padding, padding / 2, padding, 0);
        // A View can have only one parent, and addView throws for a view still attached elsewhere,
        // so an EditText reused from an earlier dialog is detached first.
        if (input.getParent() != null) {
            ((ViewGroup) input.getParent()).removeView(input);
        }
        frame.addView(input);
        builder(context, title, null, cancelable).setView(frame)
                .setPositiveButton(R.string.frm_ok, ok)
                .setNegativeButton(R.string.frm_cancel, cancel)
                .show();
    }
}
