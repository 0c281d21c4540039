/*
 * Search screen for picking people: each submitted keyword is sent through the plugin request
 * "contact.provider.serverOperation" with method searchContactsWithKeyword, and the returned
 * "infolist" array replaces the list the adapter shows. Checking or unchecking a person row adds
 * or removes that user in the ChooseUtil singleton, where the selection is kept. After any change
 * the right button reads confirm, and pressing it closes the screen.
 */
package com.quaralia.dl.widget.chooseperson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoosePersonSearchActivity extends CommonSearchActivity implements ChoosePersonAdapter.CheckBoxChangeListener {

    private ChoosePersonAdapter adapter;
    private List<Map<String, String>> dataArray;

    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button starts as cancel and becomes confirm after the first selection change.
        getNbViewHolder().rightTextViews[0].setText(getString(R.string.cancel));
        getNbViewHolder().rightTextViews[0].setVisibility(View.VISIBLE);
        gson = new Gson();
        dataArray = new ArrayList<>();
        // The "{ouname}" template shows each person's department name under their name.
        adapter = new ChoosePersonAdapter(this, dataArray, "{ouname}");
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        rvResult.setAdapter(adapter);

        adapter.setChangeListener(this);

        pageControl.hideLoading();
    }

    @Override
    public void onCheckedChanged(int position, boolean isChecked, int checkedCount) {
        // Any selection change records the current keyword in the search history.
        searchRecordView.addRecord(keyword);
        getNbViewHolder().rightTextViews[0].setText(R.string.confirm);
        // Only rows with a "userguid" key change ChooseUtil; department rows and rows typed as
        // users only by "sequenceid" leave it unchanged.
        if (dataArray.get(position).containsKey("userguid")) {
            if (isChecked) {
                ChooseUtil.getInstance().addUser(dataArray.get(position));
                if (ChooseUtil.getInstance().singleSelect) { //单选模式要通知adapter刷新界面, 取消以往选择
                    // Rebinding sets every visible box from ChooseUtil again, so the view matches
                    // the stored selection.
                    adapter.notifyDataSetChanged();
                }
            } else {
                ChooseUtil.getInstance().deleteUser(dataArray.get(position));
            }
        }
    }

    @Override
    public void onNbSearch(String word) {

        super.onNbSearch(word);
        searchRecordView.setVisibility(View.GONE);

        // Asks for page 1 with a page size of 50, so at most the first 50 matches of one request
        // are shown.
        Map<String, String> map = new HashMap<>();
        map.put("method", "searchContactsWithKeyword");
        map.put("currentpageindex", "1");
        map.put("pagesize", "50");
        map.put("keyword", word);

        PluginManager.getInstance()
                .request(getContext(),
                        "contact.provider.serverOperation",
                        map,
                        new ResponseCallback2<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject response) {
                                List<Map<String, String>> infolist = gson.fromJson(response.getAsJsonArray("infolist"),
                                        new TypeToken<List<Map<String, String>>>() {}.getType());

                                // Cleared and refilled in place because the adapter holds this
                                // same list object.
                                dataArray.clear();
                                dataArray.addAll(infolist);
                                adapter.notifyDataSetChanged();
                                // An empty result shows the empty page; otherwise the status page
                                // is hidden so the list is visible.
                                if (dataArray.isEmpty()) {
                                    pageControl.getStatusPage()
                                            .showEmpty(R.mipmap.img_person_none_bg,
                                                    getString(com.quaralia.ui.R.string.search_no_result));
                                } else {
                                    pageControl.getStatusPage().hide();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode,
                                                  @Nullable String errorDesc,
                                                  @Nullable JsonObject errorData) {
                                // A failure shows the same empty page as no results and toasts the
                                // error text.
                                pageControl.getStatusPage()
                                        .showEmpty(R.mipmap.img_person_none_bg,
                                                getString(com.quaralia.ui.R.string.search_no_result));
                                toast(errorDesc);
                            }
                        });

    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();

        // Emptying the shared list and notifying clears the rows; selections already stored in
        // ChooseUtil are kept.
        dataArray.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNbRight(View v, int position) {
        super.onNbRight(v, position);
        // Closes the screen whether the button reads cancel or confirm; selections were already
        // written to ChooseUtil as they were made.
        finish();
    }

    public static void goActivity(Context context) {
        Intent intent = new Intent(context, ChoosePersonSearchActivity.class);
        // Starts the screen with an empty "searchType" extra.
        intent.putExtra("searchType", "");
        context.startActivity(intent);
    }
}
