/*
 * Search screen built on CommonSearchActivity, driven by SearchPresenter. Before a search it shows
 * a grid of searchable modules and a prompt; afterwards it shows a list of matching people.
 * onNbSearch forwards the query to the presenter, which calls back showCanSearchModule,
 * showSearchReult, setPromptVisible and setResultTitle. Clearing the search box brings the prompt
 * back and hides the results. Tapping a module opens it and closes the screen, while tapping a
 * person saves the keyword to the search history and opens that contact.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.component.search.SearchRecordView;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.OuAndUserAdapter;
import com.quaralia.zb.adapter.SearchModuleAdapter;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.impl.ISearch;
import com.quaralia.zb.presenter.SearchPresenter;
import com.quaralia.zb.util.OpenModuleUtil;

import java.util.List;
import java.util.Map;

public class SearchActivity extends CommonSearchActivity implements ISearch.IView {

    @BindView(R.id.rv_module)
    RecyclerView rvModule;
    @BindView(R.id.ll_prompt)
    View promptParentView;
    @BindView(R.id.sv_result)
    View resultParentView;
    @BindView(R.id.ll_module)
    View canSearhModuleView;
    @BindView(R.id.ll_result_title)
    LinearLayout llResultTitle;

    private SearchModuleAdapter moduleAdapter;
    private OuAndUserAdapter orgAdapter;
    private ISearch.IPresenter presenter;
    private OpenModuleUtil openModuleUtil;

    @Override
    public void initView() {
        setLayout(R.layout.wpl_search_activity);
        // searchRecordView and rvResult are base-class fields, so they are looked up by id here
        // rather than bound, and this happens before the presenter starts calling back.
        searchRecordView = (SearchRecordView) findViewById(R.id.srv);
        searchRecordView.setSearchRecordListener(this);
        rvResult = (RecyclerView) findViewById(R.id.rv_result);
        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);
        rvResult.setHasFixedSize(true);
        rvResult.setNestedScrollingEnabled(false);
        openModuleUtil = new OpenModuleUtil(pageControl);
        presenter = new SearchPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onNbSearch(String input) {
        super.onNbSearch(input);
        presenter.startSearch(input);
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        setPromptVisible(true);
    }

    @Override
    public void showCanSearchModule(final List<ModuleBean> canSearchList) {
        if (canSearchList.isEmpty()) {
            canSearhModuleView.setVisibility(View.GONE);
        }
        else {
            canSearhModuleView.setVisibility(View.VISIBLE);
            // The adapter and its click listener are created for the first non-empty list only.
            // Later calls change just the section's visibility, and clicks keep indexing the first
            // list.
            if (moduleAdapter == null) {
                moduleAdapter = new SearchModuleAdapter(getContext(), canSearchList);
                moduleAdapter.setItemclickListener(new ItemListeners.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                        // The isFinishing check keeps a second tap from opening another module
                        // while the screen is already closing.
                        if (!getActivity().isFinishing()) {
                            openModuleUtil.open(canSearchList.get(position).loadBean);
                            getActivity().finish();
                        }
                    }
                });
                rvModule.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rvModule.setAdapter(moduleAdapter);
            }
        }
    }

    @Override
    public void showSearchReult(List<Map<String, String>> rstList) {
        resultParentView.setVisibility(View.VISIBLE);
        // The first result list creates the adapter. Later calls do not hand rstList to it; they
        // only refresh the keyword, redraw the list and scroll back to the top.
        if (orgAdapter == null) {
            orgAdapter = new OuAndUserAdapter(getContext(), rstList);
            orgAdapter.setItemClickListener(new ItemListeners.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                    if (!getActivity().isFinishing()) {
                        // The keyword is stored in the search history only when a result is
                        // opened, not when a search runs; the row's userguid value selects the
                        // contact.
                        searchRecordView.addRecord(keyword);
                        ContactDetailActivity.go(getContext(),
                                                 orgAdapter.getItem(position).get("userguid"));
                    }
                }
            });
            orgAdapter.setKeyword(keyword);
            rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
            rvResult.setAdapter(orgAdapter);
        }
        else {
            orgAdapter.setKeyword(keyword);
            orgAdapter.notifyDataSetChanged();
            rvResult.scrollToPosition(0);
        }

    }

    @Override
    public void setPromptVisible(boolean show) {
        // Showing the prompt also hides the results, while hiding it leaves the results for
        // showSearchReult to reveal.
        if (show) {
            promptParentView.setVisibility(View.VISIBLE);
            resultParentView.setVisibility(View.GONE);
        }
        else {
            promptParentView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setResultTitle(String s) {
        // A null or empty title hides the whole title row.
        if (TextUtils.isEmpty(s)) {
            llResultTitle.setVisibility(View.GONE);
        }
        else {
            llResultTitle.setVisibility(View.VISIBLE);
            TextView tvResultTitle = (TextView) llResultTitle.findViewById(R.id.tv_resultTitle);
            tvResultTitle.setText(s);
        }

    }

    public static void go(Context context, boolean isGlobal) {
        // A type of -1 is passed when the caller gives none, and it travels in the TAG extra.
        go(context, isGlobal, -1);
    }

    public static void go(Context context, boolean isGlobal, int type) {
        Intent intent;
        // The base class's getIntent builds the intent, and setClass then points it at this
        // activity.
        intent = getIntent("", isGlobal);
        intent.setClass(context, SearchActivity.class);
        intent.putExtra("TAG", type);
        context.startActivity(intent);
    }
}
