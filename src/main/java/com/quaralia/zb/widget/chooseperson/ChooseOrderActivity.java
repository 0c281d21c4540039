/*
 * Shows the organisations and persons currently picked in the ChooseUtil singleton and lets the
 * user reorder the persons by dragging or clear everything. initLocalData must run before initView
 * because initView attaches the adapters that initLocalData creates. The person adapter and
 * ChooseMovement receive the same selectedUserList, so a drag and the display act on one list.
 * resetView sets the visibility of the organisation section, the reminder and the empty page from
 * the two list sizes, and it runs again after clearing or after ChooseOrderOuAdapter deletes the
 * last organisation.
 */
package com.quaralia.zb.widget.chooseperson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.listener.ImageLoaderScrollListener;

public class ChooseOrderActivity extends FrmBaseActivity {

    @BindView(R.id.choose_order_ou_rv)
    RecyclerView ouRv;
    @BindView(R.id.choose_order_ou_ll)
    LinearLayout ouLl;
    @BindView(R.id.choose_order_person_rv)
    RecyclerView selectRv;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.remind_line)
    View remindLine;

    private ChooserPersonOrderAdapter adapter;
    private ChooseOrderOuAdapter ouAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_order_activity);
        setTitle(getString(R.string.choose_person_checked));
        initLocalData();
        initView();
    }

    private void initView() {
        // The first right-hand nav button becomes the clear action handled in onNbRight.
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.clear));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        ouRv.setLayoutManager(new LinearLayoutManager(this));
        ouRv.setAdapter(ouAdapter);
        selectRv.addOnScrollListener(new ImageLoaderScrollListener());
        selectRv.setHasFixedSize(true);
        selectRv.setNestedScrollingEnabled(false);
        selectRv.setLayoutManager(new LinearLayoutManager(this));
        selectRv.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ChooseMovement(ChooseUtil.getInstance().selectedUserList, adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(selectRv);
        resetView();
        pageControl.finishInit();
    }

    private void initLocalData() {
        adapter = new ChooserPersonOrderAdapter(this, ChooseUtil.getInstance().selectedUserList);
        ouAdapter = new ChooseOrderOuAdapter(this);
    }

    /**
     * Also called by ChooseOrderOuAdapter when its last organisation is deleted.
     */
    public void resetView() {
        if (ChooseUtil.getInstance().selectedOuList.size() <= 0) {
            ouLl.setVisibility(View.GONE);
        } else {
            ouLl.setVisibility(View.VISIBLE);
        }

        // The reminder is hidden when only organisations are selected, for example 2 organisations
        // and 0 persons; it stays visible whenever persons are present.
        if (ChooseUtil.getInstance().selectedOuList.size() > 0 && ChooseUtil.getInstance().selectedUserList.size() <= 0) {
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
        } else {
            tvRemind.setVisibility(View.VISIBLE);
            remindLine.setVisibility(View.VISIBLE);
        }

        // When both lists are empty this overrides the branch above and shows the empty status
        // page instead.
        if (ChooseUtil.getInstance().selectedOuList.size() <= 0 && ChooseUtil.getInstance().selectedUserList.size() <= 0) {
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.choose_person_empty));
        }
    }

    @Override
    public void onNbRight(View rightView, int id) {
        super.onNbRight(rightView, id);
        // Clearing happens only after the user confirms. Both adapters read the singleton lists,
        // so each gets a full refresh after the clear.
        DialogUtil.showConfirmDialog(this, getString(R.string.confirm), getString(R.string.choose_person_confrim_clear), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChooseUtil.getInstance().selectedOuList.clear();
                ChooseUtil.getInstance().clearUserList();
                resetView();
                adapter.notifyDataSetChanged();
                ouAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * Started with no extras; all its data comes from ChooseUtil.
     */
    public static void go(Context context) {
        context.startActivity(new Intent(context, ChooseOrderActivity.class));
    }
}
