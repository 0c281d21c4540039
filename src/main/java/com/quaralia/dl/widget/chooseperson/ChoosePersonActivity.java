/*
 * Entry screen of the person chooser. go packs the single-select flag, the preselected user ids
 * and the blocked user ids into the intent, and initData passes that intent to the ChooseUtil
 * singleton. The selection is kept there and shared with the organization, group and search
 * screens opened from this one. Recent contacts come from the contact plugin and are shown with
 * checkboxes. Confirming, or a sub-screen returning RESULT_OK with request code 0, resolves all
 * selected users and returns them through ChooseUtil.returnChoose. The selection is cleared when
 * the screen is destroyed.
 */
package com.quaralia.dl.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择人员页面
 */
public class ChoosePersonActivity extends FrmBaseActivity implements View.OnClickListener, ChooseBottomActionBar.ISelectAll, ChoosePersonAdapter.CheckBoxChangeListener {
    @BindView(R.id.ll_choose_person_zzjg)
    LinearLayout organizationLl;
    @BindView(R.id.ll_choose_person_wdbm)
    LinearLayout myOuLl;
    @BindView(R.id.ll_choose_person_zdyfz)
    LinearLayout myGroupLl;
    @BindView(R.id.ll_choose_person_ggfz)
    LinearLayout publicGroupLl;
    @BindView(R.id.choose_person_rv)
    RecyclerView recentlyRv;
    @BindView(R.id.choose_person_cylxr_ll)
    LinearLayout cyllrLl;
    @BindView(R.id.choose_person_cylxr_tv)
    TextView cyllrTv;

    /**
     * Stays null until the plugin returns at least one recent contact; onResume checks for this.
     */
    private ChoosePersonAdapter adapter;
    private ChooseBottomActionBar bottomActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_person_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        initData();
    }

    private void initView() {
        getNbViewHolder().rightButtons[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);

        recentlyRv.setLayoutManager(new LinearLayoutManager(this));
        recentlyRv.addOnScrollListener(new ImageLoaderScrollListener());
        recentlyRv.setItemAnimator(new DefaultItemAnimator());

        bottomActionBar = new ChooseBottomActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        // The bottom bar's confirm button is handled by this activity's onClick.
        bottomActionBar.tvConfirm.setOnClickListener(this);

        organizationLl.setOnClickListener(this);
        myOuLl.setOnClickListener(this);
        myGroupLl.setOnClickListener(this);
        publicGroupLl.setOnClickListener(this);

        pageControl.completeInit();
    }

    private void initData() {
        // Gives the launch extras to ChooseUtil before any selection call below uses them.
        ChooseUtil.getInstance().initData(getIntent());

        showLoading();
        // Loading stays on until the selected-user check ends. A failure only shows its message.
        ChooseUtil.getInstance().checkSelectedUser(getContext(), new ResponseCallback2<String>() {
            @Override
            public void onResponse(String result) {
                hideLoading();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorInfo) {
                hideLoading();
                toast(errorMessage);
            }
        });
        // The recent-contact request starts without waiting for the check above.
        requestRecentContact();
    }

    @Override
    public void onClick(View v) {
        if (v == organizationLl) {
            // Every sub-screen is started with request code 0, which onActivityResult matches when
            // the sub-screen confirms.
            ChooseOrganizationActivity.go(this, "0", 0);
        } else if (v == myOuLl) {
            ChooseOrganizationActivity.go(this,"1",  0);
        } else if (v == publicGroupLl) {
            ChooseGroupActivity.go(this, 1, 0);
        } else if (v == myGroupLl) {
            ChooseGroupActivity.go(this, 0, 0);
        } else if (v == bottomActionBar.tvConfirm) {
            showLoading();
            ChooseUtil.getInstance().getAllSelectedUser(getContext(), new ResponseCallback2<String>() {
                @Override
                public void onResponse(String result) {
                    hideLoading();
                    // The response can arrive after the screen has begun finishing, and the result
                    // is not returned then.
                    if (!isFinishing()) {
                        ChooseUtil.getInstance().returnChoose(getActivity());
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorInfo) {
                    hideLoading();
                    // Falls back to a fixed data-error message when the failure carries no text.
                    toast(TextUtils.isEmpty(errorMessage) ? getString(R.string.org_user_data_error) : errorMessage);
                }
            });
        }
    }

    @Override
    public void onClickSelectAll(boolean isSelected) {
    }

    @Override
    public void onCheckedChanged(int position, boolean checkbox, int key) {
        // Only rows of view type 1 are passed to selectPerson. Checking any other row type does
        // nothing here.
        if (adapter.getItemViewType(position) == 1) {
            bottomActionBar.selectPerson(adapter.getItem(position), checkbox);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows and the bottom bar are refreshed on every resume, because sub-screens may change
        // the shared selection.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bottomActionBar.resetBottomActionBar(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's selection so the next launch of the chooser starts empty.
        ChooseUtil.getInstance().clearSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sub-screen that confirms with RESULT_OK makes this screen return the selection too.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ChooseUtil.getInstance().returnChoose(this);
        }
    }

    @Override
    public void onNbBack() {
        // With nothing selected, the default back handling runs. Otherwise the selection is
        // cleared and the screen finishes.
        if (ChooseUtil.getInstance().isSelectEmpty()) {
            super.onNbBack();
        } else {
            ChooseUtil.getInstance().clearSelected();
            finish();
        }
    }

    @Override
    public void onNbRight(View view, int tag) {
        super.onNbRight(view, tag);
        ChoosePersonSearchActivity.goActivity(this);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same path as the navigation back button.
        onNbBack();
    }

    private void requestRecentContact() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getRecentContacts");
        PluginManager.getInstance().invoke(getContext(), "contact.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject pluginResult) {
                // Gson returns null when "infolist" is missing, and the null check below covers
                // that case.
                List<Map<String, String>> recentContactList = new Gson().fromJson(pluginResult.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (recentContactList == null || recentContactList.isEmpty()) {
                    // INVISIBLE hides the recent section but keeps its space in the layout.
                    cyllrLl.setVisibility(View.INVISIBLE);
                    cyllrTv.setVisibility(View.INVISIBLE);
                } else {
                    cyllrLl.setVisibility(View.VISIBLE);
                    cyllrTv.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result and takes this activity
                    // as its checkbox listener.
                    if (adapter == null) {
                        adapter = new ChoosePersonAdapter(getContext(), recentContactList);
                        adapter.setChangeListener(ChoosePersonActivity.this);
                        recentlyRv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorInfo) {
                toast(errorMessage);
            }
        });
    }

    /**
     * 选择人员界面转跳方法
     *
     * @param activity
     * @param singleSelect    是否单选
     * @param selectedUsers   选中的用户guid
     * @param unableSelectIds 无法选择的用户guid
     * @param requestCode     结果回调值
     */
    public static void go(Activity activity, boolean singleSelect, String selectedUsers, String unableSelectIds, int requestCode) {
        Intent intent = getIntent(activity, singleSelect, selectedUsers, unableSelectIds);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择人员界面转跳方法
     *
     * @param fragment
     * @param singleSelect    是否单选
     * @param selectedUsers   选中的用户guid
     * @param unableSelectIds 无法选择的用户guid
     * @param requestCode     结果回调值
     */
    public static void go(Fragment fragment, boolean singleSelect, String selectedUsers, String unableSelectIds, int requestCode) {
        final Intent intent = getIntent(fragment.getContext(), singleSelect, selectedUsers, unableSelectIds);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Null or empty id strings leave the matching extra unset. singleSelect is stored as the
     * string "1" or "0", not as a boolean.
     */
    private static Intent getIntent(Context context, boolean singleSelect, String selectedUsers, String unableSelectIds) {
        Intent intent = new Intent(context, ChoosePersonActivity.class);

        if (!TextUtils.isEmpty(selectedUsers)) {
            intent.putExtra("selectedUsers", selectedUsers);
        }

        if (!TextUtils.isEmpty(unableSelectIds)) {
            intent.putExtra("unableSelectUsers", unableSelectIds);
        }

        intent.putExtra("singleSelect", singleSelect ? "1" : "0");
        return intent;
    }
}
