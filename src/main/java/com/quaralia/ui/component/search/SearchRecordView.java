/*
 * The records list is the in-memory history of the current search type. load replaces it from
 * preferences, save writes it back, and refresh rebuilds the header and rows from it. Each change
 * goes through save and then refresh, so the screen and storage stay in step.
 */
package com.quaralia.ui.component.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history under the search box: a "history / clear" header and the latest keywords, newest
 * first. Keywords are kept per search type in SharedPreferences; tapping one goes to the listener.
 */
public class SearchRecordView extends LinearLayout {

    public interface SearchRecordListener {
        void onRecordClick(String keyword);
    }

    /**
     * addRecord drops the oldest entries beyond this count.
     */
    private static final int MAX_RECORDS = 10;
    private static final String PREFS = "frm_search_record";

    /**
     * Newest first; addRecord keeps each keyword only once.
     */
    private final List<String> records = new ArrayList<>();
    private final View header;
    private final LinearLayout recordList;
    /**
     * Part of the preference key "record_" + searchType; it stays "" until setSearchType is
     * called.
     */
    private String searchType = "";
    private SearchRecordListener listener;

    public SearchRecordView(Context context) {
        this(context, null);
    }

    public SearchRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout headerLayout = new LinearLayout(context);
        // The title takes weight 1, so it fills the spare width and pushes the clear label to the
        // right end.
        headerLayout.addView(newRow(context.getString(R.string.frm_search_history)),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView clear = newRow(context.getString(R.string.clear));
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the history of the current search type only, since save writes to that
                // type's key.
                records.clear();
                save();
                refresh();
            }
        });
        headerLayout.addView(clear);
        header = headerLayout;
        addView(header);
        recordList = new LinearLayout(context);
        recordList.setOrientation(VERTICAL);
        addView(recordList);
        // Loads the "" type first; setSearchType loads again under the real type.
        load();
    }

    private TextView newRow(String text) {
        TextView tv = new TextView(getContext());
        // 12dp in pixels: at density 2 this is 24 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(text);
        return tv;
    }

    /**
     * Switches to the history of another search type.
     */
    public void setSearchType(String searchType) {
        // Null becomes "", so the key is "record_" and not "record_null".
        this.searchType = searchType == null ? "" : searchType;
        load();
    }

    public void setSearchRecordListener(SearchRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the keyword first (once) and stores the list; blank keywords are ignored.
     */
    public void addRecord(String keyword) {
        // "  " is not empty but trims to empty, so it is ignored; a keyword that passes is stored
        // untrimmed.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        // Removes an equal entry so a repeated search moves to the top: [b, a] plus a gives [a,
        // b].
        records.remove(keyword);
        records.add(0, keyword);
        // With 10 entries, the new one makes 11, and the last, oldest entry is dropped.
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        save();
        refresh();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        // Cleared first so switching type does not mix two histories. If parsing fails, the
        // exception is only logged, and the list keeps what was read before it.
        records.clear();
        try {
            // "[]" as the default gives an empty list for a type with no history.
            JSONArray array = new JSONArray(prefs().getString("record_" + searchType, "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refresh();
    }

    private void save() {
        // The whole list is rewritten each time as one JSON array string.
        prefs().edit().putString("record_" + searchType, new JSONArray(records).toString()).apply();
    }

    private void refresh() {
        // With no history the header is hidden too, so the view shows nothing.
        header.setVisibility(records.isEmpty() ? GONE : VISIBLE);
        recordList.removeAllViews();
        // The final keyword is captured by each row's click listener.
        for (final String keyword : records) {
            TextView row = newRow(keyword);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, tapping a row does nothing.
                    if (listener != null) {
                        listener.onRecordClick(keyword);
                    }
                }
            });
            recordList.addView(row);
        }
    }
}
