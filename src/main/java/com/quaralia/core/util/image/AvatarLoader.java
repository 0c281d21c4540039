package com.quaralia.core.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaralia.ui.R;

/**
 * Shows a user's avatar: an ImageView with the picture at url, laid over by a TextView that shows
 * the last two characters of the name on the default background until (or unless) the picture
 * loads.
 */
public class AvatarLoader {

    /**
     * The default background shows while loading, for an empty URL and on failure, so the name
     * overlay always has a background behind it.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.img_head_default_bg)
            .showImageForEmptyUri(R.mipmap.img_head_default_bg)
            .showImageOnFail(R.mipmap.img_head_default_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void loadAvatar(ImageView imageView, TextView textView, String name, String url) {
        loadAvatar(imageView, textView, name, url, 0, 0);
    }

    /**
     * @param textColor colour of the name text, 0 keeps the current one (-1 is white)
     * @param textSize  size of the name text in sp, 0 keeps the current one
     */
    public static void loadAvatar(ImageView imageView, final TextView textView, String name, String url,
                                  int textColor, int textSize) {
        // Any non-zero value is applied, so -1 (0xFFFFFFFF) sets white; only 0 keeps the current
        // colour.
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        // Keeps the last two characters, e.g. "Alexander" shows "er"; names of one or two
        // characters show whole, and null shows nothing.
        String text = name == null ? "" : name.length() > 2 ? name.substring(name.length() - 2) : name;
        textView.setText(text);
        // Cancels this view's pending load first, so an earlier URL cannot land on a reused view
        // after the reset below.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(R.mipmap.img_head_default_bg);
        // A null or empty URL keeps the default background with the name on it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The name is cleared only when a bitmap arrived; on failure it stays visible.
                if (loadedImage != null) {
                    textView.setText("");
                }
            }
        });
    }
}
