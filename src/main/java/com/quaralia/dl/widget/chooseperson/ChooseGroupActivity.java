/*
 * Lets the user pick people through contact groups. It fetches the group list by plugin request
 * and copies group fields under the ou key names that ChoosePersonAdapter reads, so groups render
 * like org units. dataList backs the single RecyclerView and is swapped between groupList and the
 * members of one group; isGroupMemberShow records which one is shown and controls select-all and
 * back navigation. Tapping a group row loads and shows its members. Ticking a group's box loads
 * its members and adds or removes all of them in ChooseUtil without leaving the list.
 */
package com.quaralia.dl.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择分组
 */
public class ChooseGroupActivity extends FrmBaseActivity implements ChooseBottomActionBar.ISelectAll
        , ChoosePersonAdapter.CheckBoxChangeListener, ItemListeners.OnItemClickListener {

    @BindView(R.id.rv_group_list)
    RecyclerView rv;

    // 后台传递列表数据
    private List<Map<String, String>> groupList = new ArrayList<>();

    // 分组人员列表数据
    private List<Map<String, String>> groupMemberList = new ArrayList<>();

    // 用于显示的列表
    private List<Map<String, String>> dataList = new ArrayList<>();

    // 单选是否是公共选择人员
    private int type = 0;

    // 底部处理条
    private ChooseBottomActionBar bottomActionBar;

    // 原生解析数据
    private Gson gson;

    // 可复用的适配器
    private ChoosePersonAdapter adapter;

    // 分组成员是否展示
    private boolean isGroupMemberShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_group_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        initData();
    }

    public void initView() {
        // Read from the extra set in go(); 1 requests public groups, and any other value sends an
        // empty type.
        type = getIntent().getIntExtra("type", 0);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addOnScrollListener(new ImageLoaderScrollListener());

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_status);
        // The status view overlays the list inside fl_status and is later used for empty, error
        // and content states.
        StatusViewController statusViewController = new StatusViewController(pageControl, frameLayout, rv);
        frameLayout.addView(statusViewController.getView());
        pageControl.setStatusViewController(statusViewController);
        // This activity is the select-all listener, so select-all applies to whatever dataList
        // holds at that moment.
        bottomActionBar = new ChooseBottomActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);


        pageControl.onViewReady();
    }

    public void initData() {
        gson = new Gson();
        requestGroupList();
    }

    @Override
    protected void onResume() {
        // The order screen can change ChooseUtil's selection, so rows and the count are refreshed
        // on return; select-all is only allowed while members are shown.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bottomActionBar.resetBottomActionBar(isGroupMemberShow);
    }

    /**
     * 显示点击分组成员
     *
     * @param rv       列表
     * @param position 索引
     */
    @Override
    public void onItemClick(RecyclerView.Adapter rv, View v, int position) {
        // Only rows of view type 0, the group rows here, react to taps: model 0 loads the group's
        // members for display.
        if (rv.getItemViewType(position) == 0) {
            requestGroupMemberList(position, 0);
        }
    }

    /**
     * 选中处理
     *
     * @param position 索引
     * @param isChecked true/false
     * @param adapterType 适配器类型
     */
    @Override
    public void onCheckedChanged(int position, boolean isChecked, int adapterType) {
        // A group row's box fetches its members, adding them (model 1) or removing them (model 2);
        // any other row selects the single person at the same dataList position.
        if (adapter.getItemViewType(position) == 0) {
            requestGroupMemberList(position, isChecked ? 1 : 2);
        } else {
            bottomActionBar.selectPerson(dataList.get(position), isChecked);
        }
    }

    /**
     * 设置返回的处理
     */
    @Override
    public void onNbBack() {
        onBackPressed();
    }

    /**
     * 重写该方法
     */
    @Override
    public void onBackPressed() {
        // Back first leaves the member view; only on the group list does it close the screen.
        if(!goBack()){
            super.onBackPressed();
        }
    }

    /**
     * 全选处理
     *
     * @param isSelect 是否选择
     */
    @Override
    public void onClickSelectAll(boolean isSelect) {
        // Adds or removes every row currently in dataList. Only the count is refreshed, not
        // showCheckboxAll, so the checkbox keeps its tick.
        if (isSelect) {
            ChooseUtil.getInstance().addOusAndUsers(dataList);
        } else {
            ChooseUtil.getInstance().deleteOusAndUsers(dataList);
        }
        bottomActionBar.resetSelectCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the group rows from groupList. Returns false when the group list is already shown
     * or no adapter exists yet, letting the caller close the screen.
     */
    public boolean goBack() {
        boolean wentBack = false;
        if (isGroupMemberShow && adapter != null) {
            dataList.clear();
            dataList.addAll(groupList);
            adapter.notifyDataSetChanged();
            isGroupMemberShow = false;
            pageControl.getStatusViewController().showContent();
            // isGroupMemberShow is false at this point, so select-all is hidden on the group list.
            bottomActionBar.setCanSelectAll(this.isGroupMemberShow);
            bottomActionBar.showCheckboxAll();
            wentBack = true;
        }
        return wentBack;
    }

    /**
     * 获取分组列表
     */
    private void requestGroupList() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("method", "getGroupList");
        map.put("type", type == 1 ? "public" : "");
        PluginManager.getInstance().request(getContext(), "contact.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                hideLoading();

                // Gson returns null when "grouplist" is absent, which the null check below turns
                // into an empty list.
                List<Map<String, String>> groupList = gson.fromJson(data.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (groupList != null) {
                    // Copies values under ouname, ouguid and usercount while keeping the original
                    // keys; with no "userguid" key these maps count as ous in selectPersonOrOu.
                    for (Map<String, String> group : groupList) {
                        if (group.containsKey("groupname")) {
                            group.put("ouname", group.get("groupname"));
                        }
                        if (group.containsKey("objectguid")) {
                            group.put("ouguid", group.get("objectguid"));
                        }
                        if (group.containsKey("addresscount")) {
                            group.put("usercount", group.get("addresscount"));
                        }
                    }
                } else {
                    groupList = new ArrayList<>();
                }
                // The local groupList shadows the field, so the field is reached through
                // ChooseGroupActivity.this.
                ChooseGroupActivity.this.groupList.clear();
                ChooseGroupActivity.this.groupList.addAll(groupList);
                dataList.clear();
                dataList.addAll(groupList);
                if (ChooseGroupActivity.this.groupList.isEmpty()) {
                    pageControl.getStatusViewController().showEmpty(R.mipmap.img_person_none_bg, "暂无分组");
                } else if (adapter == null) {
                    adapter = new ChoosePersonAdapter(getContext(), dataList, "{ouname}");
                    adapter.setCanOuSelected(false);
                    adapter.setItemclickListener(ChooseGroupActivity.this);
                    adapter.setChangeListener(ChooseGroupActivity.this);
                    rv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject data) {
                hideLoading();
                // Failure leaves the list unchanged and shows the error status; errMsg may be
                // null.
                pageControl.getStatusViewController().showStatus(1);
                toast(errMsg);
            }
        });
    }

    /**
     * 获取选择项下的子分组成员
     *
     * @param position 索引
     */
    private void requestGroupMemberList(int position, int model) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("method", "getGroupMemberList");
        if (type == 1) {
            map.put("type", "public");
        } else {
            map.put("type", "");
        }
        // position indexes groupList, which matches the displayed rows only while the group list
        // is shown.
        map.put("groupguid", groupList.get(position).get("groupguid"));
        PluginManager.getInstance().request(getContext(), "contact.provider.serverOperation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                hideLoading();
                //返回的数据未知，做防守
                List<Map<String, String>> groupMemberList;
                // A missing key gives null and a non-array value fails the check; both leave the
                // member list empty.
                if (data.get("userlist") instanceof JsonArray) {
                    groupMemberList = gson.fromJson(data.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                } else {
                    groupMemberList = new ArrayList<>();
                }
                // objectguid is copied to userguid so each member counts as a person in ChooseUtil
                // and selectPersonOrOu.
                for (Map<String, String> member : groupMemberList) {
                    if (member.containsKey("objectname")) {
                        member.put("displayname", member.get("objectname"));
                    }
                    if (member.containsKey("objectguid")) {
                        member.put("userguid", member.get("objectguid"));
                    }
                }
                // Model 0 swaps the view to members; the adapter exists because a group row was
                // clicked to get here.
                if (model == 0) {
                    isGroupMemberShow = true;
                    ChooseGroupActivity.this.groupMemberList.clear();
                    ChooseGroupActivity.this.groupMemberList.addAll(groupMemberList);
                    dataList.clear();
                    dataList.addAll(groupMemberList);
                    adapter.notifyDataSetChanged();
                    if (ChooseGroupActivity.this.groupMemberList.isEmpty()) {
                        pageControl.getStatusViewController().showEmpty(R.mipmap.img_person_none_bg, getString(R.string.org_member_empty));
                    } else {
                        pageControl.getStatusViewController().showContent();
                    }
                    bottomActionBar.setCanSelectAll(isGroupMemberShow);
                    bottomActionBar.showCheckboxAll();
                } else if (model == 1) {
                    ChooseUtil.getInstance().addUsers(groupMemberList);
                    bottomActionBar.resetSelectCount();
                } else if (model == 2) {
                    ChooseUtil.getInstance().deleteUsers(groupMemberList);
                    bottomActionBar.resetBottomActionBar();
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable JsonObject data) {
                hideLoading();
                // On failure nothing is added, removed or redisplayed.
                toast(errMsg);
            }
        });
    }

    /**
     * 提供数据显示
     *
     * @param activity    调用页面的activity
     * @param type        选择选项
     * @param requestCode 请求码
     */
    public static void go(Activity activity, int type, int requestCode) {
        // type travels as an intent extra; the result comes back when the bottom bar's confirm
        // finishes this activity.
        Intent intent = new Intent(activity, ChooseGroupActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }
}
