/*
 * An ItemTouchHelper callback that lets the user drag rows of the selected-user list to reorder
 * it. It changes the given list in place and reports each move to the adapter. Swiping is off. A
 * row can be dragged only when the list has more than one item and the row lies inside the list's
 * bounds. The dragged row is tinted while held and restored in clearView.
 */
package com.quaralia.dl.widget.chooseperson;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChooseMovement extends ItemTouchHelper.Callback {

    //列表数据
    private List<Map<String, String>> list;
    private ChooserPersonOrderAdapter adapter;

    public ChooseMovement(List<Map<String, String>> list, ChooserPersonOrderAdapter adapter) {
        this.list = list;
        this.adapter = adapter;
    }

    /**
     * Left empty because swipe flags are always 0, so no swipe reaches here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * 该方法需要返回值，所以需要return super
     *
     * @return bool
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The idle state is reported when a drag ends; the colour is restored in clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            //非手动的情况下不做处理
        } else {
            //该选中条目是否在范围内
            boolean canDrag = canDrag(viewHolder);
            if (canDrag) {
                //改变背景颜色
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //在这个方法里恢复原来的颜色
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 网格和列表的拖拽flag不同；
        final int dragFlags, swipeFlags;

        boolean canDrag = canDrag(viewHolder);
        // Grids allow all four directions and lists only up and down; flags of 0 block dragging.
        int drag = canDrag ? (recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN) : 0;
        dragFlags = drag;
        swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 是否可以拖拽
     *
     * @param viewHolder 条目
     * @return 列表多于一项且条目在列表范围内时为true
     */
    private boolean canDrag(RecyclerView.ViewHolder viewHolder) {
        // With 3 items, positions 0 to 2 can be dragged and a row at position 3 cannot; with 1
        // item, none can.
        boolean canDrag = true;
        // 无拖拽和非拖动范围内，则不可动
        if (list.size() <= 1 || viewHolder.getAdapterPosition() >= list.size()) {
            canDrag = false;
        }
        return canDrag;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        // With 3 items, a target at position 3 is pulled back to 2, unless the source is already
        // 2, in which case the move is refused.
        if (toPos >= list.size()) {
            if (fromPos == list.size() - 1) {
                return false;
            } else {
                toPos--;
            }
        }
        // Stepwise swaps shift each item in between by one: moving 0 to 2 turns [A,B,C] into
        // [B,C,A].
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // Uses the clamped toPos so the adapter matches the list.
        adapter.notifyItemMoved(fromPos, toPos);
        return true;
    }
}
