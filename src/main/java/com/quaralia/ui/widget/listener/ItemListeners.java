/*
 * Groups two callback interfaces for RecyclerView item taps and long presses; each passes the
 * adapter, the touched view and its position.
 */
package com.quaralia.ui.widget.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemListeners {
  
  // RecyclerView Item点击事件
  public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position);
  }
  
  public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.Adapter adapter, View view,
        int position);
  }
}
