/*
 * Bottom-anchored action sheet whose content is rebuilt from the stored title and items on every
 * show(), so the setters take effect only at the next show. Option rows carry their index as a tag
 * and all route to this dialog's onClick, which records the choice before dismissing. The
 * constructor claims the framework dismiss callback once and turns it into the isCancel report,
 * which comes from the chosen flag that show() resets and onClick sets.
 */
package com.quaralia.ui.widget.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * Bottom action sheet: optional title, one row per option and a cancel row. A click on an option reports its
 * index and row view (a TextView); the dismiss listener learns whether the sheet was left without a choice.
 */
public class OptionDialog extends Dialog implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnDismissListener {
        void onDismiss(boolean isCancel);
    }

    private String title;
    /**
     * Starts empty so show() works without setItems, giving only the cancel row plus the title if
     * one is set.
     */
    private String[] items = new String[0];
    private OnItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    /**
     * Reset by show() and set only by an option click; the cancel row or any other way of closing
     * leaves it false, so the dismiss report is isCancel true.
     */
    private boolean chosen;

    public OptionDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The class's own setOnDismissListener takes a different type, so the framework slot is
        // filled here once and forwards to whatever custom listener is set at dismiss time.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(!chosen);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(String... items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void show() {
        // Cleared so a dialog shown again does not report the previous session's choice.
        chosen = false;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        if (title != null && title.length() > 0) {
            TextView tvTitle = addRow(layout, title);
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.frm_text_grey));
        }
        for (int i = 0; i < items.length; i++) {
            TextView row = addRow(layout, items[i]);
            // The tag is the index into items, read back in onClick; e.g. the third option reports
            // 2, whether or not a title row sits above it.
            row.setTag(i);
            row.setOnClickListener(this);
        }
        // Dismisses without setting chosen, so the dismiss listener gets isCancel true.
        addRow(layout, getContext().getString(R.string.frm_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    private TextView addRow(LinearLayout layout, String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.frm_nb_height));
        layout.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return row;
    }

    @Override
    public void onClick(View v) {
        // chosen must be set before dismiss() so the dismiss report sees the choice; the item
        // listener is called only after dismiss() has been called.
        chosen = true;
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick((Integer) v.getTag(), v);
        }
    }
}
