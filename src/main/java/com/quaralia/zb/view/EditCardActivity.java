/*
 * Lets the user choose which cards are shown. One list holds the displayed cards and another the
 * hidden ones, and tapping a row moves its card to the other list. Both lists come from the
 * presenter and are handed by reference to their adapters, so edits to them reach the screen after
 * a notify. The finish button asks the presenter to save and returns RESULT_OK. Cancel returns
 * RESULT_CANCELED without saving. Callers start the screen through goForResult.
 */
package com.quaralia.zb.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.EditCardManagerAdapter;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.impl.IEditCard;
import com.quaralia.zb.presenter.EditCardPresenter;
import com.quaralia.zb.widget.modulecard.ModuleCardMovement;

import java.util.ArrayList;
import java.util.List;

public class EditCardActivity extends FrmBaseActivity implements ItemListeners.OnItemClickListener {
    /**
     * Public and not final, so any code can change it. goForResult takes its own request code
     * rather than reading this field.
     */
    public static int REQUEST_CODE = 3;

    @BindView(R.id.rv_fav)
    RecyclerView rvFav;
    @BindView(R.id.rv_other)
    RecyclerView rvOther;

    private IEditCard.IPresenter presenter;
    private EditCardManagerAdapter favAdapter;
    private EditCardManagerAdapter otherAdapter;
    /**
     * Hidden cards. otherAdapter renders this same list.
     */
    public List<CardBean> hiddedCardList;
    /**
     * Displayed cards in order. favAdapter and the drag callback both work on this same list.
     */
    public List<CardBean> displayCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_card_activity);
        presenter = new EditCardPresenter();
        initView();
    }

    public void initView() {
        setTitle(getString(R.string.custom_card));
        // The back arrow is hidden, so the screen is left through the cancel and finish buttons,
        // both of which set a result.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.finish));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);

        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);
        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);

        // The lists are read once here and must exist before the adapters and the drag callback
        // are built, since those receive them.
        hiddedCardList = presenter.getHiddedCard();
        displayCardList = presenter.getDisplayCard();

        favAdapter = new EditCardManagerAdapter(pageControl.getContext(), displayCardList, true);
        favAdapter.setItemclickListener(this);
        rvFav.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFav.setLayoutManager(layoutManager);
        rvFav.setAdapter(favAdapter);
        otherAdapter = new EditCardManagerAdapter(pageControl.getContext(), hiddedCardList, false);
        otherAdapter.setItemclickListener(this);
        rvOther.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        rvOther.setLayoutManager(layoutManager2);
        rvOther.setAdapter(otherAdapter);
        // Dragging is attached only to the displayed list, so only displayed cards can be
        // reordered. An empty ModuleBean list is passed alongside the card list.
        ItemTouchHelper.Callback callback = new ModuleCardMovement(new ArrayList<ModuleBean>(), displayCardList, favAdapter, 2);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvFav);
    }

    @Override
    public void onNbRight(View view, int buttonindex) {
        super.onNbRight(view, buttonindex);
        // saveData takes no arguments, so it works from the presenter's own state.
        presenter.saveData();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View itemView, int position) {
        // The item view's tag must hold a Boolean: true for a row in the displayed list, false for
        // a hidden one.
        boolean isFavOpertion = (boolean) itemView.getTag();
        if (isFavOpertion) {
            CardBean cardBean = displayCardList.get(position);
            // Moved cards go to the end of the other list. For example, with displayed [A, B, C],
            // tapping position 1 leaves displayed [A, C] and appends B to the hidden list.
            displayCardList.remove(position);
            hiddedCardList.add(cardBean);
        } else {
            CardBean cardBean = hiddedCardList.get(position);
            hiddedCardList.remove(position);
            displayCardList.add(cardBean);
        }
        // Both lists changed size, so both adapters are refreshed in full.
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();
    }

    public static void goForResult(Fragment fragment,int requestCode) {
        Intent intent = new Intent(fragment.getActivity(),EditCardActivity.class);
        fragment.startActivityForResult(intent,requestCode);
    }
}
