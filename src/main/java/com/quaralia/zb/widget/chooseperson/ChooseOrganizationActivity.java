/*
 * Browses the organisation tree one level at a time to pick organisations and persons. A
 * horizontal breadcrumb shows the path held in ContactModel's parent OU list, whose last entry is
 * the current level, and the vertical list shows that level's organisations and users. Tapping an
 * organisation adds it to the path, while a breadcrumb tap or the back key removes entries. Every
 * path change goes through changeDept to updateList, which clears the rows and requests them
 * again. Selections are recorded in ChooseUtil through ChooseBottomActionBar, and the counts are
 * refreshed when the screen returns to the foreground.
 */
package com.quaralia.zb.widget.chooseperson;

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
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.ParentOuAdapter;
import com.quaralia.zb.model.ContactModel;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择人员组织树
 */
public class ChooseOrganizationActivity extends FrmBaseActivity
        implements ChooseBottomActionBar.ISelectAll, ChoosePersonAdapter.CheckBoxChangeListener {

    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;

    private ParentOuAdapter parentOUAdapter;
    private ChoosePersonAdapter ouAndUserAdapter;
    private ChooseBottomActionBar bottomActionBar;
    private ContactModel model;
    /**
     * True when the launch extra isMyOU is "1", which roots the tree at the user's own
     * organisation.
     */
    private boolean isMyOU = false;
    /**
     * Lets onResume skip its refresh on the first call after creation.
     */
    private boolean isfirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_organization_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        initData();
    }

    public void initView() {
        getNbViewHolder().nbRightImages[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);
        // The bottom bar receives this activity as its select-all listener.
        bottomActionBar = new ChooseBottomActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        bottomActionBar.resetBottomActionBar();
        LinearLayoutManager orientationLayoutManager = new LinearLayoutManager(this);
        orientationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orientationRv.setLayoutManager(orientationLayoutManager);
        verticalRv.setLayoutManager(new LinearLayoutManager(this));
        verticalRv.addOnScrollListener(new ImageLoaderScrollListener());
        // The status page shares the fl_status frame with verticalRv and is registered on
        // pageControl, where updateOuAndUserAdapter later shows or hides it.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_status);
        StatusViewController controller = new StatusViewController(pageControl, frameLayout, verticalRv);
        frameLayout.addView(controller.getStatusView());
        pageControl.setStatusPage(controller);
        pageControl.finishInit();
    }

    public void initData() {
        isfirst = true;
        model = new ContactModel(getContext());
        // Stays empty unless isMyOU is set; in that case the breadcrumb is seeded with the user's
        // own organisation from AppConfig before the request.
        String firstOUGuid = "";
        isMyOU = TextUtils.equals("1", getIntent().getStringExtra("isMyOU"));
        if (isMyOU) {
            firstOUGuid = AppConfig.getInstance().getUserInfo().optString("ouguid");
            Map<String, String> myOU = new HashMap<>();
            myOU.put("ouguid", firstOUGuid);
            myOU.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
            model.getParentOUList().add(myOU);
        }
        // updateList below runs without waiting for this request. The breadcrumb adapter is
        // created only in this callback, whether the request succeeds or fails.
        model.requestParentOUList(firstOUGuid, new ResponseCallback2() {
            @Override
            public void onResponse(@Nullable Object object) {
                updateOUAdapter();
            }

            @Override
            public void onFailure(int i, @Nullable String msg, @Nullable JsonObject jsonObject) {
                toast(msg);
                updateOUAdapter();
            }
        });
        updateList();
    }

    @Override
    public void onBackPressed() {
        // Back removes one breadcrumb level and reloads; the activity closes only when one level
        // or none remains.
        if (model.getParentOUList().size() <= 1) {
            super.onBackPressed();
        } else {
            model.getParentOUList().remove(model.getParentOUList().size() - 1);
            changeDept();
        }
    }

    @Override
    public void onClickSelectAll(boolean isAll) {
        // Select-all adds or removes every row of the current level at once, then rebinds the rows
        // and recounts the selection.
        if (isAll) {
            ChooseUtil.getInstance().addOusAndUsers(model.getOUAndUserList());
        } else {
            ChooseUtil.getInstance().deleteOusAndUsers(model.getOUAndUserList());
        }
        ouAndUserAdapter.notifyDataSetChanged();
        bottomActionBar.resetSelectCount();
    }


    private void updateOUAdapter() {
        if (parentOUAdapter == null) {
            // If the request left the breadcrumb empty, a root entry is added: the user's
            // organisation when isMyOU is set, otherwise an entry with an empty guid named by
            // org_topou.
            if (model.getParentOUList().isEmpty()) {
                Map<String, String> parentOU = new HashMap<>();
                if (isMyOU) {
                    parentOU.put("ouguid", AppConfig.getInstance().getUserInfo().optString("ouguid"));
                    parentOU.put("ouname", AppConfig.getInstance().getUserInfo().optString("ouname"));
                } else {
                    parentOU.put("ouguid", "");
                    parentOU.put("ouname", getString(R.string.org_topou));
                }
                model.getParentOUList().add(parentOU);
            }
            parentOUAdapter = new ParentOuAdapter(getContext(), model.getParentOUList());
            parentOUAdapter.setItemclickListener(new ItemListeners.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int i) {
                    List<Map<String, String>> parentOUList = model.getParentOUList();
                    // Keeps entries 0 to i. With 4 levels and a tap on index 1, backNumber is 2,
                    // so 2 levels remain; tapping the last entry removes nothing but still
                    // reloads.
                    int backNumber = parentOUList.size() - i - 1;
                    for (int j = 0; j < backNumber; j++) {
                        int size = parentOUList.size();
                        parentOUList.remove(size - 1);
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
            ouAndUserAdapter = new ChoosePersonAdapter(this, model.getOUAndUserList());
            ouAndUserAdapter.setItemclickListener(new ItemListeners.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, View view, int i) {
                    // Rows without a userguid are organisations, and tapping one goes down into
                    // it; tapping a user does nothing here.
                    if (!model.getOUAndUserList().get(i).containsKey("userguid")) {
                        model.getParentOUList().add(model.getOUAndUserList().get(i));
                        changeDept();
                    }
                }
            });

            ouAndUserAdapter.setChangeListener(this);
            verticalRv.setAdapter(ouAndUserAdapter);
        } else {
            ouAndUserAdapter.notifyDataSetChanged();
        }

        // An empty level shows the empty status page, and this includes the case after a failed
        // request.
        if (model.getOUAndUserList().isEmpty()) {
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getContext().getString(R.string.org_user_empty));
        } else {
            pageControl.getStatusPage().hideStatus();
        }
    }

    /**
     * Refreshes the breadcrumb only once parentOUAdapter exists; it is built from the same list when
     * the parent request returns.
     */
    private void changeDept() {
        if (parentOUAdapter != null) {
            parentOUAdapter.notifyDataSetChanged();
            orientationRv.smoothScrollToPosition(parentOUAdapter.getItemCount() - 1);
        }
        // Select-all is unchecked because its state belonged to the previous level's rows.
        bottomActionBar.cbAll.setChecked(false);

        updateList();
    }

    private void updateList() {
        showLoading();
        // Old rows are cleared before the request so the previous level is not shown while the new
        // one loads.
        if (ouAndUserAdapter != null) {
            model.getOUAndUserList().clear();
            ouAndUserAdapter.notifyDataSetChanged();
        }
        Map<String, String> parentOU = null;
        // The current level is the last breadcrumb entry, or null while the breadcrumb is still
        // empty.
        if (model.getParentOUList() != null && !model.getParentOUList().isEmpty()) {
            parentOU = model.getParentOUList().get(model.getParentOUList().size() - 1);
        }
        model.requestOUAndUserList(parentOU, new ResponseCallback2() {
            @Override
            public void onResponse(@Nullable Object object) {
                hideLoading();
                updateOuAndUserAdapter();
            }

            @Override
            public void onFailure(int i, @Nullable String msg, @Nullable JsonObject jsonObject) {
                hideLoading();
                toast(msg);
                updateOuAndUserAdapter();
            }
        });

    }

    @Override
    public void onCheckedChanged(int position, boolean isSelected, int type) {
        // Forwards the toggled row's map, its new state and the adapter to the bottom bar; type is
        // not used here.
        bottomActionBar.selectPersonOrOu(model.getOUAndUserList().get(position), isSelected, ouAndUserAdapter);
    }

    @Override
    public void onNbRight(View rightView, int id) {
        super.onNbRight(rightView, id);
        // The right nav image opens person search; on return, onResume refreshes counts and rows.
        ChoosePersonSearchActivity.goActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selection may have changed in another screen such as search, so counts and check
        // marks are refreshed on every resume except the first.
        if (!isfirst) {
            bottomActionBar.resetSelectCount();
            if (ouAndUserAdapter != null) {
                ouAndUserAdapter.notifyDataSetChanged();
            }
        }
        isfirst = false;
    }

    /**
     * @param isMyOU 1只显示当前组织
     *               其他或不传显示所有
     */
    public static void go(Activity activity, String isMyOU, int requestAddPerson) {
        // requestAddPerson is the request code the caller receives back in onActivityResult.
        Intent intent = new Intent(activity, ChooseOrganizationActivity.class);
        intent.putExtra("isMyOU", isMyOU);
        activity.startActivityForResult(intent, requestAddPerson);
    }


}
