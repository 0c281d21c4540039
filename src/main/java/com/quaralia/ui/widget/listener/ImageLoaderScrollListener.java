/*
 * Pauses ImageLoader's image loading while the user drags a RecyclerView and resumes it once
 * scrolling stops; the settling state after a fling changes nothing, so loading stays paused until
 * the list is idle.
 */
package com.quaralia.ui.widget.listener;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderScrollListener
    extends RecyclerView.OnScrollListener {
  private ImageLoader imageLoader = ImageLoader.getInstance();
  
  @Override
  public void onScrollStateChanged(RecyclerView view, int newState) {
    super.onScrollStateChanged(view, newState);
    switch (newState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        // 滑动后恢复加载图片
        imageLoader.resume();
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        // 滑动时暂停加载图片
        imageLoader.pause();
        break;
      default:
        break;
    }
  }
}
