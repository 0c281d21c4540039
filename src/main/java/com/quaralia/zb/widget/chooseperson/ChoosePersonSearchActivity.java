/*
 * Search screen for picking people. Each search asks the contact provider plugin for the first
 * page of up to 50 matches and replaces the listed rows with the result. An empty result or a
 * failure shows a no-result status. Ticking or unticking a row writes straight into the shared
 * ChooseUtil selection, so the screen that opened this one sees the change once it closes. The
 * right button starts as cancel and becomes confirm after any tick; either way it only finishes
 * the activity.
 */
package com.quaralia.zb.widget.chooseperson;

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
        // nbRight[0] is the right navigation button; it keeps this cancel label until
        // onCheckedChanged relabels it.
        getNbViewHolder().nbRight[0].setText(getString(R.string.cancel));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        gson = new Gson();
        dataArray = new ArrayList<>();
        adapter = new ChoosePersonAdapter(this, dataArray, "{ouname}");
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        rvResult.setAdapter(adapter);
        adapter.setChangeListener(this);
        // Nothing is requested when the screen opens, so the loading indicator is hidden at once;
        // rows only arrive through onNbSearch.
        pageControl.hideLoading();
    }


    @Override
    public void onCheckedChanged(int position, boolean isChecked, int type) {
        // The keyword goes into search history only when the user acts on a result, not when the
        // search itself runs.
        searchRecordView.addRecord(keyword);
        getNbViewHolder().nbRight[0].setText(R.string.confirm);
        // Only rows carrying a userguid change the selection; rows without one are ignored here.
        if (dataArray.get(position).containsKey("userguid")) {
            if (isChecked) {
                ChooseUtil.getInstance().addUser(dataArray.get(position));
                // In single-select mode addUser has just dropped the earlier pick, so every row is
                // redrawn to clear its old tick.
                if (ChooseUtil.getInstance().singleSelect) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                ChooseUtil.getInstance().deleteUser(dataArray.get(position));
            }
        }
    }


    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        searchRecordView.setVisibility(View.GONE);

        // Only page 1 with a page size of 50 is requested; no further pages are fetched.
        Map<String, String> map = new HashMap<>();
        map.put("method", "searchContactsWithKeyword");
        map.put("currentpageindex", "1");
        map.put("pagesize", "50");
        map.put("keyword", keyword);

        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                List<Map<String, String>> list = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                // Clearing and refilling dataArray keeps the same list object that was handed to
                // the adapter in onCreate.
                dataArray.clear();
                dataArray.addAll(list);
                adapter.notifyDataSetChanged();

                if (dataArray.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(com.quaralia.ui.R.string.search_no_result));
                } else {
                    pageControl.getStatusPage().hideStatus();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                // On failure the rows from the previous search stay in dataArray; only the status
                // page and a toast change.
                pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(com.quaralia.ui.R.string.search_no_result));
                toast(errorMsg);
            }
        });
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        dataArray.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNbRight(View v, int i) {
        // Ticks were already stored in ChooseUtil as they happened, so closing undoes nothing,
        // whether the button reads cancel or confirm.
        super.onNbRight(v, i);
        finish();
    }

    public static void goActivity(Context context) {
        Intent intent = new Intent(context, ChoosePersonSearchActivity.class);
        intent.putExtra("searchType", "");
        context.startActivity(intent);
    }
}
