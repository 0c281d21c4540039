/*
 * Picker screen that lists contact groups and, one level down, a group's members, reusing the
 * shared ChooseBottomActionBar and the ChooseUtil selection. Groups come from the contact plugin's
 * getGroupList call and members from getGroupMemberList, both made through PluginManager. dataList
 * is the only list the adapter shows. groupList and groupMemberList hold the last fetched level,
 * and isGroupMemberShow records which of them dataList currently copies. Back steps from members
 * to groups before leaving, and checking a group row selects or deselects all its members without
 * opening the group.
 */
package com.quaralia.zb.widget.chooseperson;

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
 * 我的分组和公共分组界面
 */
public class ChooseGroupActivity extends FrmBaseActivity implements ItemListeners.OnItemClickListener, ChooseBottomActionBar.ISelectAll, ChoosePersonAdapter.CheckBoxChangeListener {

    @BindView(R.id.rv_group_list)
    RecyclerView rv;
    private ChoosePersonAdapter adapter;
    /**
     * Read from the launch intent. A value of 1 requests public groups, and any other value sends
     * an empty type.
     */
    private int type = 0;
    private Gson gson;
    private List<Map<String, String>> groupList = new ArrayList<>();
    private List<Map<String, String>> groupMemberList = new ArrayList<>();
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * True while members are shown. It also decides whether select-all is offered, which happens
     * only at member level.
     */
    private boolean isGroupMemberShow = false;
    private ChooseBottomActionBar bottomActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_group_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        initData();
    }

    public void initView() {
        type = getIntent().getIntExtra("type", 0);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addOnScrollListener(new ImageLoaderScrollListener());
        FrameLayout statusView = (FrameLayout) findViewById(R.id.fl_status);
        StatusViewController statusViewController = new StatusViewController(pageControl, statusView, rv);
        statusView.addView(statusViewController.getStatusView());
        pageControl.setStatusPage(statusViewController);
        bottomActionBar = new ChooseBottomActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        pageControl.finishInit();
    }

    public void initData() {
        gson = new Gson();
        requestGroupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows and counts are redrawn on return, because another screen, such as the order editor
        // opened from the bar, may have changed ChooseUtil's selection.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Passing isGroupMemberShow keeps select-all hidden at the group level and shows it at the
        // member level.
        bottomActionBar.resetBottomActionBar(isGroupMemberShow);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Group rows have the non-user type; tapping one opens that group's members (model 0).
        if (adapter.getItemViewType(position) == ChoosePersonAdapter.ITEM_TYPE_DEPT) {
            requestGroupMemberList(position, 0);
        }
    }

    @Override
    public void onCheckedChanged(int position, boolean isSelect, int oldPosition) {
        // Checking a group fetches its members with model 1 to add them all, and unchecking uses
        // model 2 to remove them. Person rows change the selection directly.
        if (adapter.getItemViewType(position) == ChoosePersonAdapter.ITEM_TYPE_DEPT) {
            requestGroupMemberList(position, isSelect ? 1 : 2);
        } else {
            bottomActionBar.selectPerson(dataList.get(position), isSelect);
        }
    }

    @Override
    public void onNbBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // goBack returns true when it handled the step back to the group list, so the activity
        // closes only from the group level.
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * 处理全选逻辑
     */
    @Override
    public void onClickSelectAll(boolean isSelect) {
        if (isSelect) {
            // Adds or removes every row currently shown in dataList, then refreshes only the count
            // so the checkbox stays as the user set it.
            ChooseUtil.getInstance().addOusAndUsers(dataList);
        } else {
            ChooseUtil.getInstance().deleteOusAndUsers(dataList);
        }
        bottomActionBar.resetSelectCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * 返回上一级目录，主要处理全选checkbox的显示和数据源的切换
     */
    public boolean goBack() {
        if (isGroupMemberShow && adapter != null) {
            // Restores the cached group list without a new request and hides any empty-members
            // status.
            dataList.clear();
            dataList.addAll(groupList);
            adapter.notifyDataSetChanged();
            isGroupMemberShow = false;
            pageControl.getStatusPage().hideStatus();
            bottomActionBar.setCanSelectAll(isGroupMemberShow);
            bottomActionBar.showCheckboxAll();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 请求分组结果集
     */
    private void requestGroupList() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupList");
        // For example, type 1 sends "public" and type 0 sends an empty string.
        params.put("type", type == 1 ? "public" : "");
        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                hideLoading();
                List<Map<String, String>> dataObj = gson.fromJson(jsonObject.getAsJsonArray("grouplist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (dataObj != null) {
                    for (Map<String, String> stringStringMap : dataObj) {
                        // Group fields are copied under the OU key names ouname, ouguid and
                        // usercount so the rows can be shown through the {ouname} template. The
                        // original keys stay in the map.
                        if (stringStringMap.containsKey("groupname")) {
                            stringStringMap.put("ouname", stringStringMap.get("groupname"));
                        }
                        if (stringStringMap.containsKey("objectguid")) {
                            stringStringMap.put("ouguid", stringStringMap.get("objectguid"));
                        }
                        if (stringStringMap.containsKey("addresscount")) {
                            stringStringMap.put("usercount", stringStringMap.get("addresscount"));
                        }
                    }
                } else {
                    // A missing grouplist makes fromJson return null, so an empty list is used
                    // instead and the empty-status page is shown.
                    dataObj = new ArrayList<>();
                }
                groupList.clear();
                groupList.addAll(dataObj);
                dataList.clear();
                dataList.addAll(dataObj);
                if (groupList.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, "暂无分组");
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
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                hideLoading();
                pageControl.getStatusPage().showStatus(1);
                toast(s);
            }
        });
    }

    /**
     * 请求分组下的人员
     */
    private void requestGroupMemberList(int position, final int model) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getGroupMemberList");
        if (type == 1) {
            params.put("type", "public");
        } else {
            params.put("type", "");
        }
        // position is read from groupList, which matches dataList while the group level is shown.
        params.put("groupguid", groupList.get(position).get("groupguid"));
        PluginManager.getInstance().invoke(getContext(), "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                hideLoading();
                List<Map<String, String>> dataObj;
                // A userlist that is missing or is not a JSON array is treated as a group with no
                // members.
                if (jsonObject.get("userlist") instanceof JsonArray) {
                    dataObj = gson.fromJson(jsonObject.getAsJsonArray("userlist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                } else {
                    dataObj = new ArrayList<>();
                }
                for (Map<String, String> stringStringMap : dataObj) {
                    // Member fields are copied to displayname and userguid. userguid is the key
                    // ChooseBottomActionBar checks to treat a row as a person.
                    if (stringStringMap.containsKey("objectname")) {
                        stringStringMap.put("displayname", stringStringMap.get("objectname"));
                    }
                    if (stringStringMap.containsKey("objectguid")) {
                        stringStringMap.put("userguid", stringStringMap.get("objectguid"));
                    }
                }
                // Model 0 opens the group: dataList switches to the members, and select-all
                // becomes available.
                if (model == 0) {
                    isGroupMemberShow = true;
                    groupMemberList.clear();
                    groupMemberList.addAll(dataObj);
                    dataList.clear();
                    dataList.addAll(dataObj);
                    adapter.notifyDataSetChanged();
                    if (groupMemberList.isEmpty()) {
                        pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(R.string.org_member_empty));
                    } else {
                        pageControl.getStatusPage().hideStatus();
                    }
                    bottomActionBar.setCanSelectAll(isGroupMemberShow);
                    bottomActionBar.showCheckboxAll();
                } else if (model == 1) {
                    ChooseUtil.getInstance().addUsers(dataObj);
                    bottomActionBar.resetSelectCount();
                } else if (model == 2) {
                    ChooseUtil.getInstance().deleteUsers(dataObj);
                    bottomActionBar.resetBottomActionBar();
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                hideLoading();
                toast(s);
            }
        });
    }

    /**
     * The result comes back to the caller's onActivityResult under requestCode. type selects the
     * group kind, with 1 meaning public groups.
     */
    public static void go(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChooseGroupActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }
}
