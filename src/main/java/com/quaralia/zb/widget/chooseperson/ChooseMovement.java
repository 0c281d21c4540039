/*
 * Lets the user reorder the selected-person list by dragging rows of a RecyclerView. The list and
 * adapter passed in are shared with the screen that shows them. onMove swaps entries of that list
 * in place and then reports the move to the adapter. getMovementFlags and onSelectedChanged both
 * ask canDrag which rows may take part, and the row background is tinted during a drag and reset
 * in clearView.
 */
package com.quaralia.zb.widget.chooseperson;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChooseMovement extends ItemTouchHelper.Callback {

    /**
     * Same list instance the adapter displays; onMove changes it directly.
     */
    private List<Map<String, String>> list;
    private ChooserPersonOrderAdapter adapter;

    public ChooseMovement(List<Map<String, String>> list, ChooserPersonOrderAdapter adapter) {
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if (canDrag(viewHolder)) {
            // Grid layouts allow dragging in all four directions and linear ones only up and down;
            // swipe flags are always 0, so no swipe is enabled.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Positions at or beyond list.size() are adapter rows outside the list. A drop there is
        // clamped to the last entry, so with size 3 a target of 3 becomes 2, and a move that
        // starts from the last entry is refused.
        if (toPosition >= list.size()) {
            if (fromPosition == list.size() - 1) {
                return false;
            }
            toPosition--;
        }

        // Adjacent swaps shift the dragged entry one slot at a time, so moving from 0 to 2 swaps
        // (0,1) and then (1,2), and the entries in between keep their order.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {//不是静置状态
            if (canDrag(viewHolder)) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
    }

    /**
     * Dragging needs at least two entries and a row that maps to a list entry.
     */
    private boolean canDrag(RecyclerView.ViewHolder viewHolder) {
        return list.size() > 1 && viewHolder.getAdapterPosition() < list.size();
    }
}
