/*
 * Pages through a fixed set of images, one per entry of the URL array, loading each with Universal
 * Image Loader when its page is instantiated. Every ImageView is built in the constructor and
 * reused, so a page position always maps to the same view. Taps on a page are passed, with its
 * position, to the optional PageClick listener. The listener may be set at any time because it is
 * read on each click.
 */
package com.quaralia.dl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class IntroAdapter extends PagerAdapter {

    private ImageView[] ivs;

    private String[] localUrls;

    private PageClick pageClick;

    public IntroAdapter(Context context, String[] localUrls) {
        this.localUrls = localUrls;

        // Makes one centre-cropped, full-size view per URL up front; the array length also fixes
        // the page count.
        ivs = new ImageView[localUrls.length];
        for (int i = 0; i < localUrls.length; i++) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            view.setLayoutParams(params);
            ivs[i] = view;
        }
    }

    @Override
    public int getCount() {
        return localUrls.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is its ImageView, so an identity check is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = ivs[position];
        container.addView(imageView, 0);
        // The image is requested again every time the page is instantiated, including after it was
        // destroyed and recreated.
        ImageLoader.getInstance().displayImage(localUrls[position], imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pageClick != null) {
                    pageClick.onPageClickListener(arg0, position);
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same cached view that instantiateItem added for this position.
        container.removeView(ivs[position]);
    }

    public interface PageClick {
        /**
         * 页面点击
         *
         * @param view
         * @param position 当前页面下标
         */
        public void onPageClickListener(View view, int position);
    }

    public void setPageClick(PageClick pageClick) {
        this.pageClick = pageClick;
    }
}
