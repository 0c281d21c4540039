/*
 * A person picker: the static go methods pack the preselected users, the users that cannot be
 * selected and the single-select flag into an intent, and initData hands that intent to the
 * ChooseUtil singleton. ChooseUtil holds the selection shared with the organization, group and
 * search screens this one opens. Recent contacts are loaded through a plugin call into a
 * ChoosePersonAdapter list, and person-row checkbox changes are forwarded to the bottom action
 * bar. Confirming loads all selected users and then returns them through ChooseUtil, and a child
 * screen started with request code 0 that returns OK does the same. The shared selection is
 * cleared in onDestroy.
 */
package com.quaralia.zb.widget.chooseperson;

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

public class ChoosePersonActivity extends FrmBaseActivity implements View.OnClickListener, ChooseBottomActionBar.ISelectAll, ChoosePersonAdapter.CheckBoxChangeListener
{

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
    @BindView(R.id.choose_person_cylxr_tv)
    TextView cyllrTv;
    @BindView(R.id.choose_person_cylxr_ll)
    LinearLayout cyllrLl;

    /**
     * Stays null until the first non-empty recent-contact response, which is why onResume checks
     * it before use.
     */
    private ChoosePersonAdapter adapter;
    private ChooseBottomActionBar bottomActionBar;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView uses the bound views and looks
        // up the bottom bar inside this layout.
        setLayout(R.layout.wpl_choose_person_activity);
        setTitle(getString(R.string.choose_person_title));
        initView();
        initData();


    }


    private void initView() {

        // The first right-hand navigation image becomes the search button, and a tap on it is
        // handled in onNbRight.
        getNbViewHolder().nbRightImages[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);

        recentlyRv.setLayoutManager(new LinearLayoutManager(this));
        recentlyRv.addOnScrollListener(new ImageLoaderScrollListener());
        recentlyRv.setItemAnimator(new DefaultItemAnimator());

        // This activity is passed as the bar's select-all listener, and the bar's confirm view is
        // wired to onClick just below.
        bottomActionBar = new ChooseBottomActionBar(pageControl, findViewById(R.id.bottom_action_bar), this);

        bottomActionBar.tvConfirm.setOnClickListener(this);
        organizationLl.setOnClickListener(this);
        myOuLl.setOnClickListener(this);
        myGroupLl.setOnClickListener(this);
        publicGroupLl.setOnClickListener(this);
        pageControl.finishInit();
    }

    private void initData() {
        // ChooseUtil reads the extras written by getIntent. This must happen before anything,
        // including adapter binding, queries its selection state.
        ChooseUtil.getInstance().initData(getIntent());

        showLoading();
        // The loading indicator is shown only for this check. The recent-contact request below
        // starts at once and does not wait for it.
        ChooseUtil.getInstance().checkSelectedUser(getContext(), new ResponseCallback2<String>() {
            @Override
            public void onResponse( String object )
            {
                hideLoading();
            }

            @Override
            public void onFailure( int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData )
            {
                hideLoading();
                toast(errorMsg);
            }
        });
        requestRecentContact();
    }

    @Override
    public void onClick( View v )
    {
        // Every branch starts its child screen with request code 0, which is the code
        // onActivityResult acts on. The first argument picks the organization view ("0" or "1") or
        // the group kind (1 or 0).
        if(v == organizationLl){
            ChooseOrganizationActivity.go(this, "0", 0);
        }
        else if(v == myOuLl){
            ChooseOrganizationActivity.go(this, "1", 0);
        }
        else if(v == publicGroupLl){
            ChooseGroupActivity.go(this, 1, 0);
        }
        else if(v == myGroupLl){
            ChooseGroupActivity.go(this, 0, 0);
        }
        else if(v == bottomActionBar.tvConfirm){
            showLoading();
            // Confirmation loads the full selected-user data before returning, and nothing is
            // returned if that load fails.
            ChooseUtil.getInstance().getAllSelectedUser(getContext(),new ResponseCallback2<String>() {
                @Override
                public void onResponse( String object )
                {
                    hideLoading();
                    // The response can arrive after the activity has begun finishing. In that case
                    // the result is not returned a second time.
                    if(!isFinishing()) {
                        ChooseUtil.getInstance().returnChoose(getActivity());
                    }
                }

                @Override
                public void onFailure( int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData )
                {
                    hideLoading();
                    // An empty server message is replaced by the generic user-data error string.
                    toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.org_user_data_error) : errorMsg );
                }
            });
        }
    }

    @Override
    public void onClickSelectAll( boolean checkAll )
    {

    }

    @Override
    public void onCheckedChanged( int position , boolean checked , int checkedCount )
    {
        // Only person rows reach the bottom bar. Department toggles still call back here, but they
        // are ignored.
        if(adapter.getItemViewType(position) == ChoosePersonAdapter.ITEM_TYPE_USER){
            bottomActionBar.selectPerson(adapter.getItem(position), checked);
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Binding reads its checked state from ChooseUtil, so a rebind on return shows any
        // selection changes made on the child screens.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

        bottomActionBar.resetBottomActionBar(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The selection lives in a process-wide singleton, so it would outlive this screen if it
        // were not cleared here.
        ChooseUtil.getInstance().clearSelected();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
        super.onActivityResult(requestCode, resultCode, data);
        // Only child screens started with request code 0 trigger the return.
        if(requestCode == 0 && resultCode == RESULT_OK){
            ChooseUtil.getInstance().returnChoose(this);
        }
    }


    @Override
    public void onNbBack()
    {
        // With nothing selected, the base class handles back. Otherwise the selection is dropped
        // and the screen finishes directly.
        if(ChooseUtil.getInstance().isSelectEmpty()){
            super.onNbBack();
        }else{
            ChooseUtil.getInstance().clearSelected();
            finish();
        }
    }

    @Override
    public void onNbRight( View v, int index )
    {
        super.onNbRight(v, index);
        ChoosePersonSearchActivity.goActivity(this);
    }

    @Override
    public void onBackPressed()
    {
        // The hardware back key takes the same path as the navigation-bar back button.
        onNbBack();
    }

    private void requestRecentContact(){
        Map<String, String> param = new HashMap<>();
        param.put("method", "getRecentContacts");
        PluginManager.getInstance().invoke(getContext(), "contact.provider.localOperation", param, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse( JsonObject object )
            {
                // The "infolist" array is parsed into one string map per contact. The adapter is
                // created only from the first non-empty list, and later responses just trigger a
                // redraw.
                List<Map<String, String>> list = new Gson().fromJson(object.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>(){}.getType());
                if(list == null || list.isEmpty()){
                    // INVISIBLE keeps the section's space in the layout while hiding it.
                    cyllrLl.setVisibility(View.INVISIBLE);
                    cyllrTv.setVisibility(View.INVISIBLE);
                }else{
                    cyllrLl.setVisibility(View.VISIBLE);
                    cyllrTv.setVisibility(View.VISIBLE);
                    if(adapter == null) {
                        adapter = new ChoosePersonAdapter(getContext(), list);
                        adapter.setChangeListener(ChoosePersonActivity.this);
                        recentlyRv.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure( int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData )
            {
                toast(errorMsg);
            }
        });
    }

    public static void go(Activity activity, boolean singleSelect, String selectedUsers, String unableSelectUsers, int requestCode) {
        Intent intent = getIntent(activity, singleSelect, selectedUsers, unableSelectUsers);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void go( Fragment fragment, boolean singleSelect, String selectedUsers, String unableSelectUsers, int requestCode) {
        Intent intent = getIntent(fragment.getContext(), singleSelect, selectedUsers, unableSelectUsers);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Empty or null user strings are left out of the intent entirely, and the boolean is stored as
     * the string "1" or "0".
     */
    private static Intent getIntent( Context context, boolean singleSelect, String selectedUsers, String unableSelectUsers){
        Intent intent = new Intent(context, ChoosePersonActivity.class);
        if(!TextUtils.isEmpty(selectedUsers)){
            intent.putExtra("selectedUsers", selectedUsers);
        }
        if(!TextUtils.isEmpty(unableSelectUsers)){
            intent.putExtra("unableSelectUsers", unableSelectUsers);
        }
        intent.putExtra("singleSelect", singleSelect ? "1" : "0");
        return intent;
    }
}
