/*
 * Lets the user walk the organization tree one level at a time and pick units or users from each
 * level. model.getParentOUList() is the breadcrumb path, shown in orientationRv. Its last entry is
 * the current level, and updateList loads that level's children into model.getOUAndUserList(),
 * which verticalRv shows. Tapping a unit row adds it to the path, while tapping a breadcrumb or
 * pressing back removes entries. Either way, changeDept then reloads the rows. Checked items are
 * passed to the bottom bar and to ChooseUtil, and onResume redraws them for changes made on the
 * search screen.
 */
package com.quaralia.dl.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.adapter.ParentOuAdapter;
import com.quaralia.dl.model.ContactModel;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择人员--按组织机构选择
 */
public class ChooseOrganizationActivity extends FrmBaseActivity implements ChooseBottomActionBar.ISelectAll, ChoosePersonAdapter.CheckBoxChangeListener {

    /**
     * Horizontal breadcrumb of the path, from the root to the current level.
     */
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    /**
     * Vertical list of the current level's units and users.
     */
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;

    private ParentOuAdapter parentOUAdapter;
    private ChoosePersonAdapter ouAndUserAdapter;
    private ChooseBottomActionBar bottomActionBar;
    private ContactModel model;
    /**
     * Set in initData so that the onResume right after onCreate skips a refresh the initial load
     * already covers.
     */
    private boolean isfirst;

    /**
     * True when the screen was opened with "isMyOU" equal to "1". The path then starts at the
     * user's own unit.
     */
    private boolean isMyOU = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_organization_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        initData();
    }

    public void initView() {
        getNbViewHolder().rightButtons[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);

        // The bottom bar reports select-all back to this activity through ISelectAll.
        bottomActionBar = new ChooseBottomActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        bottomActionBar.resetBottomActionBar();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orientationRv.setLayoutManager(manager);
        verticalRv.setLayoutManager(new LinearLayoutManager(this));
        verticalRv.addOnScrollListener(new ImageLoaderScrollListener());

        // The status view sits over verticalRv and shows the empty-list image when a level has no
        // rows.
        FrameLayout statusView = findViewById(R.id.fl_status);
        StatusViewController controller = new StatusViewController(pageControl, statusView, verticalRv);
        statusView.addView(controller.getView());
        pageControl.setStatusController(controller);
        pageControl.completeInit();
    }

    public void initData() {
        isfirst = true;
        model = new ContactModel(getContext());

        String parentId = "";
        // TextUtils.equals is null-safe, so a missing extra gives false.
        isMyOU = TextUtils.equals("1", getIntent().getStringExtra("isMyOU"));
        if (isMyOU) {
            parentId = AppConfig.getInstance().getUserInfo().optString("ouguid");
            Map<String, String> map = new HashMap<>();
            map.put("ouguid", parentId);
            map.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
            // The user's own unit is put on the path before any request. updateList, called at the
            // end of this method, reads whatever the path holds at that moment.
            model.getParentOUList().add(map);
        }

        model.requestParentOUList(parentId, new ResponseCallback2() {
            @Override
            public void onResponse(Object result) {
                updateOUAdapter();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorInfo) {
                toast(errorMessage);
                updateOUAdapter();
            }
        });
        // Runs right after the parent-list request is started, without waiting for its response.
        updateList();
    }

    @Override
    public void onBackPressed() {
        // A path of one entry or fewer is the root, so back leaves the screen. Otherwise back
        // drops the last level; for example, path [Top, A, B] becomes [Top, A] and A's children
        // are reloaded.
        if (model.getParentOUList().size() <= 1) {
            super.onBackPressed();
        } else {
            model.getParentOUList().remove(model.getParentOUList().size() - 1);
            changeDept();
        }
    }

    @Override
    public void onClickSelectAll(boolean isSelected) {
        // Select-all acts on all rows of the current level as loaded now, not on deeper levels.
        if (isSelected) {
            ChooseUtil.getInstance().addOusAndUsers(model.getOUAndUserList());
        } else {
            ChooseUtil.getInstance().deleteOusAndUsers(model.getOUAndUserList());
        }
        ouAndUserAdapter.notifyDataSetChanged();
        bottomActionBar.resetSelectCount();
    }

    private void updateOUAdapter() {
        // The breadcrumb adapter is created only once and wraps the model's list itself, so later
        // calls only need a notify.
        if (parentOUAdapter == null) {
            // An empty path gets one root entry: the user's unit in isMyOU mode, otherwise an
            // empty ouguid with the top-level label.
            if (model.getParentOUList().isEmpty()) {
                Map<String, String> map = new HashMap<>();
                if (isMyOU) {
                    map.put("ouguid", AppConfig.getInstance().getUserInfo().optString("ouguid"));
                    map.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
                } else {
                    map.put("ouguid", "");
                    map.put("ouname", getString(R.string.org_topou));
                }
                model.getParentOUList().add(map);
            }
            parentOUAdapter = new ParentOuAdapter(getContext(), model.getParentOUList());
            parentOUAdapter.setItemclickListener(new ItemListeners.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                    List<Map<String, String>> list = model.getParentOUList();
                    // Removes every entry after the tapped one. For example, with 4 entries and
                    // position 1 tapped, backNumber is 2, which leaves entries 0 and 1. Tapping
                    // the last entry removes nothing and just reloads.
                    int backNumber = list.size() - position - 1;
                    for (int i = 0; i < backNumber; i++) {
                        list.remove(list.size() - 1);
                    }
                    changeDept();
                }
            });
            orientationRv.setAdapter(parentOUAdapter);
        } else {
            parentOUAdapter.notifyDataSetChanged();
        }
    }

    private void updateOuAndUserAdapter() {
        if (ouAndUserAdapter == null) {
            // The adapter holds the model's own row list, so clearing or refilling that list and
            // then notifying keeps the two in step.
            ouAndUserAdapter = new ChoosePersonAdapter(this, model.getOUAndUserList());
            ouAndUserAdapter.setItemclickListener(new ItemListeners.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                    Map<String, String> map = model.getOUAndUserList().get(position);
                    // Rows without "userguid" are units. Tapping one adds the row map to the path
                    // and goes down into it. Tapping a user row does nothing here; selection goes
                    // through the checkbox.
                    if (!map.containsKey("userguid")) {
                        model.getParentOUList().add(model.getOUAndUserList().get(position));
                        changeDept();
                    }
                }
            });
            ouAndUserAdapter.setChangeListener(this);
            verticalRv.setAdapter(ouAndUserAdapter);
        } else {
            ouAndUserAdapter.notifyDataSetChanged();
        }

        // Runs after every load, failures included, so a failed load with no rows also shows the
        // empty status.
        if (model.getOUAndUserList().isEmpty()) {
            pageControl.getStatusController().showStatus(R.mipmap.img_person_none_bg, getContext().getString(R.string.org_user_empty));
        } else {
            pageControl.getStatusController().hideStatus();
        }
    }

    /**
     * The breadcrumb bar is refreshed only once updateOUAdapter has built parentOUAdapter. It
     * also clears select-all, since the new level starts unselected.
     */
    private void changeDept() {
        if (parentOUAdapter != null) {
            parentOUAdapter.notifyDataSetChanged();
            // Scrolls to the last breadcrumb, the level just entered or returned to.
            orientationRv.smoothScrollToPosition(parentOUAdapter.getItemCount() - 1);
        }
        bottomActionBar.cbAll.setChecked(false);
        updateList();
    }

    private void updateList() {
        showLoading();
        // Old rows are cleared before the request, so the previous level's items are not shown or
        // checkable while loading. This is skipped before the first adapter exists.
        if (ouAndUserAdapter != null) {
            model.getOUAndUserList().clear();
            ouAndUserAdapter.notifyDataSetChanged();
        }

        // The current level is the last path entry, or null when the path is missing or empty.
        Map<String, String> map = (model.getParentOUList() == null || model.getParentOUList().isEmpty())
                ? null : model.getParentOUList().get(model.getParentOUList().size() - 1);
        model.requestOUAndUserList(map, new ResponseCallback2() {
            @Override
            public void onResponse(Object result) {
                hideLoading();
                updateOuAndUserAdapter();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorInfo) {
                hideLoading();
                toast(errorMessage);
                updateOuAndUserAdapter();
            }
        });
    }

    @Override
    public void onCheckedChanged(int position, boolean checkbox, int key) {
        // The row map and the adapter go to the bottom bar, which handles the checked unit or
        // user.
        bottomActionBar.selectPersonOrOu(model.getOUAndUserList().get(position), checkbox, ouAndUserAdapter);
    }

    @Override
    public void onNbRight(View view, int i) {
        super.onNbRight(view, i);
        ChoosePersonSearchActivity.goActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from search, redraw the rows and the count from the
        // shared selection.
        if (!isfirst) {
            bottomActionBar.resetSelectCount();
            if (ouAndUserAdapter != null) {
                ouAndUserAdapter.notifyDataSetChanged();
            }
        }
        isfirst = false;
    }

    /**
     * Passing "1" as myou starts from the user's own unit. Any other value starts from the default
     * root.
     */
    public static void go(Activity activity, String myou, int requestCode) {
        Intent intent = new Intent(activity, ChooseOrganizationActivity.class);
        intent.putExtra("isMyOU", myou);
        activity.startActivityForResult(intent, requestCode);
    }
}
