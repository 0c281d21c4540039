/*
 * Drag-and-drop callback that reorders either the module list (whitch 1) or the card list (whitch
 * 2) in place and tells the adapter about the move. Only items whose adapter position lies inside
 * the chosen list can be dragged, and only when that list has at least two entries. A drop target
 * past the list end is pulled back to the last index. onSelectedChanged greys the row while it is
 * dragged, and clearView restores a background chosen by whitch. Swiping is turned off.
 */
package com.quaralia.dl.widget.modulecard;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.quaralia.dl.bean.CardBean;
import com.quaralia.dl.bean.ModuleBean;

import java.util.Collections;
import java.util.List;

public class ModuleCardMovement extends ItemTouchHelper.Callback {
    private List<ModuleBean> list;
    private List<CardBean> cardBeanList;
    private RecyclerView.Adapter adapter;
    /**
     * Any value other than 1 or 2 moves nothing in onMove, while canDrag still checks the card
     * list.
     */
    private int whitch; //1是模块 2 是卡片

    public ModuleCardMovement(List<ModuleBean> list, List<CardBean> cardBeanList, RecyclerView.Adapter adapter, int whitch) {
        this.list = list;
        this.cardBeanList = cardBeanList;
        this.adapter = adapter;
        this.whitch = whitch;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A grid allows dragging in all four directions and other layouts only up and down; zero
        // disables dragging for that holder.
        final int dragFlags = canDrag(viewHolder) ? (
                (recyclerView.getLayoutManager() instanceof GridLayoutManager) ?
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT :
                ItemTouchHelper.UP | ItemTouchHelper.DOWN) : 0;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (whitch == 1) {
            // A target at or past the list end is clamped to the last index. For size 5, a move
            // from 2 to 5 becomes 2 to 4; a drag that starts on the last item is refused.
            if (toPosition >= list.size()) {
                if (fromPosition == list.size() - 1) {
                    return false;
                }
                toPosition--;
            }

            // Adjacent swaps slide the item step by step. From 1 to 3 swaps (1,2) then (2,3),
            // leaving the item at 3 and shifting the two between back by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }

        } else if (whitch == 2) {
            if (toPosition >= cardBeanList.size()) {
                if (fromPosition == cardBeanList.size() - 1) {
                    return false;
                }
                toPosition--;
            }

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(cardBeanList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(cardBeanList, i, i - 1);
                }
            }
        }
        // Reports the clamped target, matching the list change just made.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The highlight is applied only while a drag is active on a draggable holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && canDrag(viewHolder)) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the background per list kind; for other whitch values the highlight set during
        // the drag stays.
        if (whitch == 1) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        } else if (whitch == 2) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Requires at least two items and a holder inside the list, which excludes any adapter rows
     * after the data.
     */
    private boolean canDrag(RecyclerView.ViewHolder viewHolder) {
        if (whitch == 1) {
            return list.size() > 1 && (viewHolder.getAdapterPosition() < list.size()) ;
        } else {
            return cardBeanList.size() > 1 && (viewHolder.getAdapterPosition() < cardBeanList.size()) ;
        }
    }
}
