/*
 * Gives header and footer views of HeaderFooterAdapter a RecyclerView holder: it wraps the given
 * view as its item view, and create is the one factory both header and footer paths call.
 */
package com.quaralia.ui.widget.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

// 头部和底部视图使用的ViewHolder
public class HeaderViewHolder
    extends RecyclerView.ViewHolder {
  private Context context;
  private View contentView;
  private SparseArray<View> views;
  
  public HeaderViewHolder(Context context, View itemView) {
    super(itemView);
    this.context = context;
    this.contentView = itemView;
    this.views = new SparseArray<>();
  }
  
  // 所有item都是同一种创建方式
  public static HeaderViewHolder create(Context context, View itemView) {
    return new HeaderViewHolder(context, itemView);
  }
  
}
