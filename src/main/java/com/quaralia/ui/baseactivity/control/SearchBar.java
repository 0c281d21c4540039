package com.quaralia.ui.baseactivity.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.R;

/**
 * Search box bar under a page's nav bar (frm_search_bar.xml in R.id.frm_search_container): a search field that
 * opens the search screen and a right (speech) button; both report to the listener given in setOnClickListener.
 */
public class SearchBar {
    private final PageControl pageControl;
    private View barView;
    public View searchView;
    public View rightView;

    public SearchBar(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    /** Adds the bar (hidden) to the page. */
    public void init() {
        // show() and setOnClickListener() both call init, so the inflate and add run only once.
        if (barView != null) {
            return;
        }
        ViewGroup container = (ViewGroup) pageControl.findViewById(R.id.frm_search_container);
        barView = LayoutInflater.from(pageControl.getContext()).inflate(R.layout.frm_search_bar, container, false);
        searchView = barView.findViewById(R.id.frm_search_text);
        rightView = barView.findViewById(R.id.frm_search_right);
        container.addView(barView);
        // The container becomes visible, but the bar itself stays GONE until show().
        container.setVisibility(View.VISIBLE);
        barView.setVisibility(View.GONE);
    }

    public void show() {
        init();
        barView.setVisibility(View.VISIBLE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        init();
        // Both views share one listener; it tells them apart by comparing the clicked view with
        // searchView or rightView.
        searchView.setOnClickListener(listener);
        rightView.setOnClickListener(listener);
    }
}
