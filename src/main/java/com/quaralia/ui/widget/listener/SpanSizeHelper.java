package com.quaralia.ui.widget.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * Span helpers that let header/footer rows of a wrapping adapter fill a whole grid row.
 */
public class SpanSizeHelper {
    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }

    /** Installs a lookup on a GridLayoutManager that asks the callback, passing the previous lookup. */
    public static void setSpanSizeLookup(RecyclerView.Adapter innerAdapter, RecyclerView recyclerView,
                                         final SpanSizeCallback callback) {
        // Runs first so that a lookup the inner adapter installs is the one captured as oldLookup
        // below.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Other layout managers are left unchanged.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            final GridLayoutManager.SpanSizeLookup oldLookup = gridLayoutManager.getSpanSizeLookup();
            // Each call wraps the current lookup again, so install it once per layout manager.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridLayoutManager, oldLookup, position);
                }
            });
        }
    }

    /** Marks the holder's item full span in a StaggeredGridLayoutManager. */
    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // No-op outside a StaggeredGridLayoutManager or while the item has no layout params.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
