package com.quaralia.ui.component.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchNbBar;

/**
 * Base search screen: the nav bar becomes a search field, the search history
 * ({@link SearchRecordView}) shows while no search runs and results go in {@link #rvResult}.
 * Subclasses search in {@link #onNbSearch} (calling super first) and may supply their own layout
 * in {@link #initView()}, assigning rvResult and searchRecordView there.
 */
public class CommonSearchActivity extends FrmBaseActivity implements SearchRecordView.SearchRecordListener {

    /** History key: each search type keeps its own history. */
    public static final String EXTRA_SEARCH_TYPE = "searchType";
    /**
     * Defaults to true when the extra is missing.
     */
    public static final String EXTRA_SHOW_RECORD = "showRecord";

    protected RecyclerView rvResult;
    protected SearchRecordView searchRecordView;
    /** The keyword of the last search, "" after the field is cleared. */
    protected String keyword = "";
    protected SearchNbBar searchNbBar;
    private boolean showRecord;

    /**
     * Launch Intent without a target class; callers set their own subclass with setClass.
     */
    public static Intent getIntent(String searchType, boolean showRecord) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SEARCH_TYPE, searchType);
        intent.putExtra(EXTRA_SHOW_RECORD, showRecord);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar is created before initView, so a subclass's initView can already use
        // searchNbBar.
        searchNbBar = new SearchNbBar(this, pageControl.getRootView(), this);
        showRecord = getIntent().getBooleanExtra(EXTRA_SHOW_RECORD, true);
        // initView must assign searchRecordView, because it is used right after; leaving it null
        // throws here.
        initView();
        // A missing type becomes "", so all screens without a type share one history.
        searchRecordView.setSearchType(getIntent().getStringExtra(EXTRA_SEARCH_TYPE));
        searchRecordView.setSearchRecordListener(this);
        searchRecordView.setVisibility(showRecord ? View.VISIBLE : View.GONE);
    }

    protected void initView() {
        setLayout(R.layout.frm_search_activity);
        rvResult = (RecyclerView) findViewById(R.id.frm_search_result);
        searchRecordView = (SearchRecordView) findViewById(R.id.frm_search_record);
    }

    @Override
    public void onNbSearch(String keyword) {
        // Nothing here adds the keyword to the history; searchRecordView.addRecord has to be
        // called for that.
        this.keyword = keyword;
        searchRecordView.setVisibility(View.GONE);
    }

    @Override
    public void onNbSearchClear() {
        keyword = "";
        // History comes back on clear only when it was enabled at launch.
        searchRecordView.setVisibility(showRecord ? View.VISIBLE : View.GONE);
    }

    /**
     * A tapped history keyword is put in the search field and searched again.
     */
    @Override
    public void onRecordClick(String keyword) {
        searchNbBar.searchText.setText(keyword);
        // Puts the cursor after the inserted keyword.
        searchNbBar.searchText.setSelection(keyword.length());
        // Goes through the overridable onNbSearch, so a subclass's search runs for the tapped
        // keyword as well.
        onNbSearch(keyword);
    }
}
