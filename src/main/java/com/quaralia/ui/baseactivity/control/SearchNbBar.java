/*
 * Turns the standard nav bar into a search bar. The base constructor wires the ordinary buttons
 * and applies the theme; this one then reveals the search layout, hides the title and adds two
 * listeners. Both listeners report to the same NbCallback that receives the bar's clicks. The IME
 * listener and the text watcher work independently, so a search and a clear arrive as separate
 * callbacks.
 */
package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.navbar.NbBar;
import com.quaralia.ui.baseactivity.control.navbar.NbCallback;

/**
 * Nav bar whose title is a search field (frm_nb_search in frm_page.xml): the IME search action sends
 * onNbSearch(keyword), emptying the field sends onNbSearchClear(); speechButton sits at its right.
 */
public class SearchNbBar extends NbBar {
    public EditText searchText;
    public View speechButton;

    /**
     * callback is final because the anonymous listeners below capture it.
     */
    public SearchNbBar(Context context, View pageRoot, final NbCallback callback) {
        super(context, pageRoot, callback);
        View searchLayout = pageRoot.findViewById(R.id.frm_nb_search);
        searchText = (EditText) pageRoot.findViewById(R.id.frm_nb_search_text);
        speechButton = pageRoot.findViewById(R.id.frm_nb_search_speech);
        searchLayout.setVisibility(View.VISIBLE);
        // The search field takes the title's place, so title text set later through holder stays
        // invisible.
        holder.nbTitle.setVisibility(View.GONE);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other IME actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is sent as typed, without trimming, so an empty field sends an
                    // empty keyword.
                    callback.onNbSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the field becomes empty, whether by deleting the last character or by
                // setText(""); other edits send nothing.
                if (s.length() == 0) {
                    callback.onNbSearchClear();
                }
            }
        });
    }
}
