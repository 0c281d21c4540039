/*
 * Wraps another RecyclerView adapter and places header views before its items and footer views
 * after them. Positions run headers first, then the inner items shifted by the header count, then
 * footers. Each header or footer sits in a SparseArrayCompat under a key that doubles as its view
 * type, and getItemViewType and onCreateViewHolder use those keys to tell the three groups apart.
 * Everything else is forwarded to the inner adapter with the header offset removed.
 */
package com.quaralia.ui.widget.listener;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

// 添加头部视图和底布视图
public class HeaderFooterAdapter<T>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private RecyclerView.Adapter innerAdapter;
  private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
  private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
  /**
   * Footer keys start at this value, so footer view types stay apart from inner types below it;
   * SparseArrayCompat keeps keys sorted, so rising keys keep footers in the order they were added.
   */
  private int nextFooterKey = 200000;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    // Header and footer holders wrap the stored view itself, so nothing is inflated for them.
    if (headerViews.get(viewType) != null) {
      HeaderViewHolder holder = HeaderViewHolder.create(parent.getContext(), headerViews.get(viewType));
      return holder;
    }
    else if (footerViews.get(viewType) != null) {
      HeaderViewHolder holder = HeaderViewHolder.create(parent.getContext(), footerViews.get(viewType));
      return holder;
    }
    RecyclerView.ViewHolder holder = innerAdapter.onCreateViewHolder(parent, viewType);
    return holder;
  }
  
  public int getItemViewType(int position) {
    if (isHeaderPosition(position)) {
      // 在HeaderViews中的position就是viewType
      return headerViews.keyAt(position);
    }
    else if (isFooterPosition(position)) {
      // With 0 headers, 10 inner items and two footers, position 11 maps to footer index 1, the
      // second footer added.
      return footerViews.keyAt(position- getHeaderCount() -getInnerItemCount());
    }
    return innerAdapter.getItemViewType(position- getHeaderCount());
  }
  
  private int getInnerItemCount() {
    return innerAdapter.getItemCount();
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Header and footer views need no binding, since their content is already in the stored view.
    if (isHeaderPosition(position)) {
      return;
    }
    if (isFooterPosition(position)) {
      return;
    }
    innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
  }
  
  @Override
  public int getItemCount() {
    return getHeaderCount() + getFooterCount() + getInnerItemCount();
  }
  
  public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
    this.innerAdapter = innerAdapter;
  }
  
  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    // 解决Item占用空间问题
    SpanSizeHelper.setSpanSizeLookup(innerAdapter, recyclerView, new SpanSizeHelper.SpanSizeCallback() {
      @Override
      public int getSpanSize(GridLayoutManager layoutManager,
          GridLayoutManager.SpanSizeLookup oldLookup, int position) {
        // Headers and footers fill a whole grid row; other items keep the previous lookup's span
        // size, or 1 without one.
        int viewType = getItemViewType(position);
        if (headerViews.get(viewType) != null) {
          return layoutManager.getSpanCount();
        }
        if (footerViews.get(viewType) != null) {
          return layoutManager.getSpanCount();
        }
        if (oldLookup != null) {
          return oldLookup.getSpanSize(position);
        }
        return 1;
        // 返回1，实际就是底层默认的返回
      }
    });
  }
  
  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    // Forwarded to the inner adapter first, then header and footer holders are passed to
    // SpanSizeHelper.setFullSpan by their layout position.
    innerAdapter.onViewAttachedToWindow(holder);
    int position = holder.getLayoutPosition();
    if (isHeaderPosition(position) || isFooterPosition(position)) {
      SpanSizeHelper.setFullSpan(holder);
    }
  }
  
  private boolean isHeaderPosition(int position) {
    return position < getHeaderCount();
  }
  
  private boolean isFooterPosition(int position) {
    return position >= getHeaderCount() + getInnerItemCount();
  }
  
  /**
   * Nothing here notifies the RecyclerView, so a new footer only shows after the adapter is
   * refreshed.
   */
  public void addFooterView(View footerView) {
    // Keys start at 200000 and grow with each added footer, so each new footer gets a new view type,
    // also after clearFooterViews.
    footerViews.put(nextFooterKey++, footerView);
  }
  
  public void clearFooterViews() {
    footerViews.clear();
  }
  
  public int getHeaderCount() {
    return headerViews.size();
  }
  
  public int getFooterCount() {
    return footerViews.size();
  }
}
