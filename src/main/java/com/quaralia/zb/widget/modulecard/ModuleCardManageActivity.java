/*
 * Screen for choosing favourite modules and their order. Favourite and other modules are loaded
 * from ModuleDbUtil into two lists shown in two grids. Tapping a cell's button moves that module
 * to the other list, and an ItemTouchHelper with ModuleCardMovement works on the favourites grid
 * only. Finish writes both lists back with an isFav flag and a descending orderNum, then returns
 * RESULT_OK. Cancel returns RESULT_CANCELED without writing. recover replaces the favourites with
 * a list stored as JSON under a per-user config key.
 */
package com.quaralia.zb.widget.modulecard;

import android.app.Activity;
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
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.db.ModuleDbUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 模块管理
 */
public class ModuleCardManageActivity extends FrmBaseActivity implements ItemListeners.OnItemClickListener {
    @BindView(R.id.rv_fav)
    RecyclerView rvFav;
    @BindView(R.id.rv_other)
    RecyclerView rvOther;
    /**
     * This same list instance is shared with favAdapter and ModuleCardMovement, so changes made
     * here appear after a notify call.
     */
    private List<ModuleBean> favModules;
    private List<ModuleBean> otherModules;
    private String lastModuleJson;
    private ModuleCardManageAdapter favAdapter, otherAdapter;

    /**
     * The result goes back to the calling fragment's onActivityResult.
     */
    public static void goForResult(Fragment fragment, int requestCode, int spanCount) {
        Intent intent = new Intent(fragment.getContext(), ModuleCardManageActivity.class);
        intent.putExtra("spanCount", spanCount);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_modulemanage_activity);
        initView();
    }

    //初始化view
    public void initView() {
        setTitle(getString(R.string.module_manage));
        this.pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.finish));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);

        // Falls back to 3 columns when the caller passed no span count.
        int spanCount = getIntent().getIntExtra("spanCount", 3);
        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);
        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);
        // "1" and "0" are the same values onNbRight writes into isFav for favourites and the rest.
        favModules = ModuleDbUtil.getModules("1");
        otherModules = ModuleDbUtil.getModules("0");

        //常用
        favAdapter = new ModuleCardManageAdapter(pageControl.getContext(), favModules, true);
        favAdapter.setItemclickListener(this);
        rvFav.setItemAnimator(new DefaultItemAnimator());
        rvFav.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvFav.setAdapter(favAdapter);

        //未添加到常用
        otherAdapter = new ModuleCardManageAdapter(pageControl.getContext(), otherModules, false);
        otherAdapter.setItemclickListener(this);
        rvOther.setItemAnimator(new DefaultItemAnimator());
        rvOther.setLayoutManager(new GridLayoutManager(pageControl.getContext(), spanCount));
        rvOther.setAdapter(otherAdapter);

        // Attached only to the favourites grid, so the other grid gets no drag or swipe handling.
        ItemTouchHelper helper = new ItemTouchHelper(new ModuleCardMovement(favModules, new ArrayList<CardBean>(), favAdapter, 1));
        helper.attachToRecyclerView(rvFav);
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        List<ModuleBean> list = new ArrayList<ModuleBean>();
        // orderNum counts down from the total. For example, 2 favourites and 3 others give the
        // favourites 5 and 4 and the others 3, 2 and 1, so favourites rank first and list order is
        // kept.
        int count = favModules.size() + otherModules.size();
        for (ModuleBean bean : favModules) {
            //常用
            bean.isFav = 1;
            //序号
            bean.orderNum = count;
            list.add(bean);
            count--;
        }
        for (ModuleBean bean : otherModules) {
            //非常用
            bean.isFav = 0;
            bean.orderNum = count;
            list.add(bean);
            count--;
        }
        ModuleDbUtil.updateModulesOrder(list);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    //恢复默认
    @OnClick
    public void recover() {
        // The JSON is looked up once, under the key prefix plus the logged-in loginid, and then
        // cached in lastModuleJson.
        if(TextUtils.isEmpty(lastModuleJson)) {
            lastModuleJson = com.quaralia.core.config.AppConfig.getConfigValue(AppConfig.getInstance().getKeyPrefix() + AppConfig.getInstance().getUserInfo().optString("loginid"));
        }
        if (!TextUtils.isEmpty(lastModuleJson)) {
            List<ModuleBean> defaultList = new Gson().fromJson(lastModuleJson, new TypeToken<ArrayList<ModuleBean>>() {
            }.getType());
            favModules.clear();
            otherModules.clear();
            Collections.sort(favModules);
            favModules.addAll(defaultList);
            otherAdapter.notifyDataSetChanged();
            favAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View v, int postion) {
        // The tag is the Boolean isFav that the adapter set on the button. true means the position
        // indexes favModules. The moved module is added at the end of the other list, and both
        // adapters are notified because both lists change.
        if ((boolean) v.getTag()) {
            ModuleBean bean = favModules.get(postion);
            favModules.remove(postion);
            otherModules.add(bean);
        } else {
            ModuleBean bean = otherModules.get(postion);
            otherModules.remove(postion);
            favModules.add(bean);
        }
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();
    }
}
