/*
 * ItemTouchHelper callback for drag-to-reorder, working on either the module list or the card list
 * as chosen by whitch. canDrag allows dragging only at positions backed by the list, and only when
 * it holds at least two items. onMove reorders that list in place with adjacent swaps and notifies
 * the adapter. The holder is highlighted while selected, clearView restores a background colour
 * for each mode, and swiping is off because the swipe flags are 0.
 */
package com.quaralia.zb.widget.modulecard;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.bean.ModuleBean;

import java.util.Collections;
import java.util.List;

public class ModuleCardMovement extends ItemTouchHelper.Callback {

    private List<ModuleBean> list;
    private List<CardBean> cardBeanList;
    private RecyclerView.Adapter adapter;
    /**
     * Any value other than 1 makes canDrag check cardBeanList.
     */
    private int whitch; //1 是模块列表  2是卡片列表

    public ModuleCardMovement(List<ModuleBean> list, List<CardBean> cardBeanList, RecyclerView.Adapter adapter, int whitch) {
        this.list = list;
        this.cardBeanList = cardBeanList;
        this.adapter = adapter;
        this.whitch = whitch;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return super.isLongPressDragEnabled();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if (canDrag(viewHolder)) {
            // Grids can move in all four directions; other layout managers move only vertically.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                //表示支持上下左右的拖动
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }

        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        //得到拖动ViewHolder的position
        int fromPosition = viewHolder.getAdapterPosition();
        //得到目标ViewHolder的position
        int toPosition = target.getAdapterPosition();

        //fromPosition和toPosition是改变位置的view
        if (whitch == 1) {
            // A target at or past the list size, such as an extra trailing item, is pulled back
            // one step. For example, with size 5, a move from 2 to 5 becomes 2 to 4; if the
            // dragged item is already last, the move is refused.
            if (toPosition >= list.size()) {
                if (fromPosition == list.size() - 1) {
                    return false;
                } else {
                    toPosition = toPosition - 1;
                }
            }

            // Adjacent swaps shift the items in between by one, like a remove and re-insert; a
            // move from 1 to 3 swaps (1,2) and then (2,3).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                //向左滑动
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list, i, i - 1);
                }
            }
        } else if (whitch == 2) {
            // Same clamping as for modules, against the card list size.
            if (toPosition >= cardBeanList.size()) {
                if (fromPosition == cardBeanList.size() - 1) {
                    return false;
                } else {
                    toPosition = toPosition - 1;
                }
            }

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(cardBeanList, i, i + 1);
                }
            } else {
                //向左滑动 或者向上拖动
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(cardBeanList, i, i - 1);
                }
            }
        }
        // Uses the possibly clamped toPosition so the adapter's view of the move matches the list.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    //拖拽时改变背景色
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Highlights only holders that canDrag accepts, and only while a drag or swipe state is
        // active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (canDrag(viewHolder)) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (whitch == 1) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        } else if (whitch == 2) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Positions past the list end, and lists with fewer than two items, are not draggable.
     */
    private boolean canDrag(RecyclerView.ViewHolder viewHolder) {
        if (whitch == 1) {
            //list最少要2个才可以排序，列表之外的项不可排序
            return list.size() > 1 && viewHolder.getAdapterPosition() < list.size();
        } else {
            return cardBeanList.size() > 1 && viewHolder.getAdapterPosition() < cardBeanList.size();
        }
    }
}
