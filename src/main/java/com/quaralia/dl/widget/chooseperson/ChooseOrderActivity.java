/*
 * Shows the current selection held in ChooseUtil: selected ous in one list and selected users in a
 * second list that can be reordered by dragging. ChooseMovement and the user adapter both work on
 * ChooseUtil's selectedUserList, so each drag reorders the shared selection itself. The right
 * navigation button clears everything after a confirm dialog. resetView decides which sections,
 * reminder and empty state are visible from the two list sizes.
 */
package com.quaralia.dl.widget.chooseperson;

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

/**
 * 选中的列表（可调整顺序）
 */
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
        // initLocalData must run first, because initView attaches the adapters it creates.
        initLocalData();
        initView();
    }

    private void initView() {
        // nbRight[0] acts as the clear button, and its clicks arrive in onNbRight.
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.clear));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);

        ouRv.setLayoutManager(new LinearLayoutManager(this));
        ouRv.setAdapter(ouAdapter);

        selectRv.addOnScrollListener(new ImageLoaderScrollListener());
        selectRv.setHasFixedSize(true);
        selectRv.setNestedScrollingEnabled(false);
        selectRv.setLayoutManager(new LinearLayoutManager(this));
        selectRv.setAdapter(adapter);
        // The callback gets the same list object as the adapter, so drags reorder the stored
        // selection directly.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ChooseMovement(ChooseUtil.getInstance().selectedUserList, adapter));
        mItemTouchHelper.attachToRecyclerView(selectRv);
        resetView();
        pageControl.onViewReady();
    }

    private void initLocalData() {
        adapter = new ChooserPersonOrderAdapter(this, ChooseUtil.getInstance().selectedUserList);
        ouAdapter = new ChooseOrderOuAdapter(this);
    }

    public void resetView() {
        // Ous only: ou section shown and reminder hidden. Any users: reminder shown. Nothing
        // selected: reminder hidden and the empty status shown.
        if (ChooseUtil.getInstance().selectedOuList.size() > 0) {
            ouLl.setVisibility(View.VISIBLE);
        } else {
            ouLl.setVisibility(View.GONE);
        }
        if (ChooseUtil.getInstance().selectedOuList.size() > 0 && ChooseUtil.getInstance().selectedUserList.size() <= 0) {
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
        } else {
            tvRemind.setVisibility(View.VISIBLE);
            remindLine.setVisibility(View.VISIBLE);
        }
        if (ChooseUtil.getInstance().selectedOuList.size() <= 0 && ChooseUtil.getInstance().selectedUserList.size() <= 0) {
            tvRemind.setVisibility(View.GONE);
            remindLine.setVisibility(View.GONE);
            pageControl.getStatusViewController().showEmpty(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.choose_person_empty));
        }

    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        // Clearing runs in the listener passed to the dialog, not directly on the button tap.
        DialogUtil.show(this, getString(R.string.confirm), getString(R.string.choose_person_confrim_clear), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The ou list is cleared in place and users through clearUserList; both adapters
                // are then refreshed.
                ChooseUtil.getInstance().selectedOuList.clear();
                ChooseUtil.getInstance().clearUserList();
                resetView();
                adapter.notifyDataSetChanged();
                ouAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * Started without a request code, so no result comes back to the caller.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, ChooseOrderActivity.class);
        context.startActivity(intent);
    }
}
