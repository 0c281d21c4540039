/*
 * Lets the user choose favourite modules: one grid lists favourites with remove buttons and drag
 * reordering, the other lists the rest with add buttons. Both adapters share the activity's
 * favorites and others lists, and the drag callback shares favorites, so a tap only moves a bean
 * between the lists and refreshes both grids. Finish writes the new order and flags to
 * ModuleRegistry and returns RESULT_OK; cancel returns RESULT_CANCELED without saving.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.db.ModuleRegistry;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleCardManageActivity extends FrmBaseActivity implements ItemListeners.OnItemClickListener {
    @BindView(R.id.rv_fav)
    RecyclerView rvFav;
    @BindView(R.id.rv_other)
    RecyclerView rvOther;
    private List<ModuleBean> favorites;
    private List<ModuleBean> others;
    private ModuleCardManageAdapter favAdapter;
    private ModuleCardManageAdapter otherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_modulemanage_activity);
        initView();
    }

    public void initView() {
        setTitle(getString(R.string.module_manage));
        pageControl.getNbBar().show();

        getNbViewHolder().rightTexts[0].setText(getString(R.string.finish));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);

        getNbViewHolder().leftText.setText(getString(R.string.cancel));
        getNbViewHolder().leftText.setVisibility(View.VISIBLE);

        // Falls back to 3 columns when launched without the extra.
        int spanCount = getIntent().getIntExtra("spanCount", 3);

        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);

        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);

        // The arguments match the isFav values 1 and 0 that onNbRight writes back.
        favorites = ModuleRegistry.getModules("1");
        others = ModuleRegistry.getModules("0");

        favAdapter = new ModuleCardManageAdapter(pageControl.getContext(), favorites, true);
        favAdapter.setItemClickListener(this);
        rvFav.setItemAnimator(new DefaultItemAnimator());
        rvFav.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvFav.setAdapter(favAdapter);

        otherAdapter = new ModuleCardManageAdapter(pageControl.getContext(), others, false);
        otherAdapter.setItemClickListener(this);
        rvOther.setItemAnimator(new DefaultItemAnimator());
        rvOther.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvOther.setAdapter(otherAdapter);

        // Only the favourites grid gets drag support; its callback works on the same favorites
        // list and adapter.
        ModuleCardTouchCallback callback = new ModuleCardTouchCallback(favorites, new ArrayList<ModuleBean>(), favAdapter, 1);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvFav);
    }

    @Override
    public void onNbRight(View v, int actionid) {
        super.onNbRight(v, actionid);
        List<ModuleBean> newBeans = new ArrayList<>();
        // Order numbers count down from the total, so favourites rank above all others: 3
        // favourites and 2 others get 5, 4, 3 and then 2, 1.
        int orderNum = favorites.size() + others.size();
        for (ModuleBean bean : favorites) {
            bean.isFav = 1;
            bean.orderNum = orderNum;
            newBeans.add(bean);
            orderNum--;
        }
        for (ModuleBean bean : others) {
            bean.isFav = 0;
            bean.orderNum = orderNum;
            newBeans.add(bean);
            orderNum--;
        }
        ModuleRegistry.saveModules(newBeans);
        // 返回结果
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Kept after the first non-empty read, so later recover calls reuse it instead of reading
     * ConfigStore again.
     */
    private String cachedJson;

    @OnClick
    public void recover() {
        if (TextUtils.isEmpty(cachedJson)) {
            // The key is the configured prefix followed by the logged-in user's loginid, so each
            // user has a separate stored list.
            cachedJson = ConfigStore.getValue(AppConfig.getInstance().getKeyPrefix() + AppConfig.getInstance().getUserInfo().optString("loginid"));
        }
        if (!TextUtils.isEmpty(cachedJson)) {
            Gson gson = new Gson();
            // The parsed list replaces the favourites entirely and others is left empty.
            List<ModuleBean> defaultBeans = gson.fromJson(cachedJson, new TypeToken<ArrayList<ModuleBean>>() {
            }.getType());
            favorites.clear();
            others.clear();
            Collections.sort(favorites);
            favorites.addAll(defaultBeans);
            otherAdapter.notifyDataSetChanged();
            favAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
        // The tag is the editable flag that the manage adapter puts on its button, so true means
        // the tap came from the favourites grid.
        boolean editable = (boolean) v.getTag();
        if (editable) {
            // A removed favourite goes to the end of others and an added module to the end of
            // favorites; both grids are refreshed because both lists changed.
            ModuleBean bean = favorites.get(position);
            favorites.remove(position);
            others.add(bean);
        } else {
            ModuleBean bean = others.get(position);
            others.remove(position);
            favorites.add(bean);
        }
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();
    }

    /**
     * The caller receives the result in its own onActivityResult, with tag as the request code.
     */
    public static void launch(Fragment fragment, int tag, int spanCount) {
        Intent intent = new Intent(fragment.getContext(), ModuleCardManageActivity.class);
        intent.putExtra("spanCount", spanCount);
        fragment.startActivityForResult(intent, tag);
    }

}
