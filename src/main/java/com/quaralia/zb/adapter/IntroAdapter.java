/*
 * Pages full-size images for intro screens, one per entry in localUrls, loading each through
 * Universal Image Loader whenever its page is instantiated. All ImageViews are created once in the
 * constructor and reused, so instantiateItem and destroyItem only add and remove the same view for
 * a position, and isViewFromObject compares by identity. Page taps go to an optional PageClick
 * along with the page index.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 引导页适配器
 */
public class IntroAdapter extends PagerAdapter {
    private String[] localUrls;
    private ImageView[] ivs;
    private PageClick pageClick;

    public interface PageClick {
        void onPageClickListener(View v, int index);
    }

    public IntroAdapter(Context context, String[] localUrls) {
        this.localUrls = localUrls;
        // One view per url, created up front; an empty array gives a pager with no pages.
        ivs = new ImageView[localUrls.length];
        for (int i = 0; i < localUrls.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(layoutParams);
            ivs[i] = iv;
        }
    }

    @Override
    public int getCount() {
        return localUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = ivs[position];
        // destroyItem must detach this same view before its position is instantiated again,
        // because a view can have only one parent.
        container.addView(view, 0);
        ImageLoader.getInstance().displayImage(localUrls[position], view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageClick != null) {
                    pageClick.onPageClickListener(view, position);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(ivs[position]);
    }

    /**
     * Can be set before or after pages are shown, since the click handler reads the field when the
     * tap happens.
     */
    public void setPageClick(PageClick pageClick) {
        this.pageClick = pageClick;
    }

}
