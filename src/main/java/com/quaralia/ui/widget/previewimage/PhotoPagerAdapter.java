/*
 * Supplies pager pages that each show one image from a list of paths, loading them with Glide. Web
 * addresses are loaded directly and local paths go through a file URI. Pages are built in
 * instantiateItem and torn down in destroyItem, which also clears the Glide request tied to the
 * page view. Tapping an image acts as a back press on the hosting Activity.
 */
package com.quaralia.ui.widget.previewimage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

	private List<String> imagePaths = new ArrayList<>();
	private RequestManager requestManager;

	public PhotoPagerAdapter(RequestManager requestManager, List<String> paths) {
		this.imagePaths = paths;
		this.requestManager = requestManager;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Context context = container.getContext();
		View itemView = LayoutInflater.from(context).inflate(R.layout.frm_preview_item_pager, container, false);

		ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_pager);

		String path = imagePaths.get(position);
		Uri uri;
		// Any path beginning with "http", including "https", is parsed as a URI; every other path
		// is treated as a local file.
		if (path.startsWith("http")) {
			uri = Uri.parse(path);
		} else {
			uri = FileOpenUtil.getUriForFile(new File(path));
		}
		if (ImageLoadChecker.isContextValid(context)) {
			RequestOptions options = new RequestOptions();
			// Images are decoded at no more than 800 by 800 pixels, and thumbnail(0.1f) first
			// shows a tenth-size version while the full one loads.
			options.dontAnimate()
					.dontTransform()
					.override(800, 800)
					.placeholder(PhotoPagerActivity.placeholderImage)
					.error(PhotoPagerActivity.errorImage);
			requestManager
					.setDefaultRequestOptions(options)
					.load(uri)
					.thumbnail(0.1f)
					.into(imageView);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
					((Activity) context).onBackPressed();
				}
			}
		});

		container.addView(itemView);

		return itemView;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		requestManager.clear(view);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all
		// pages, so a refilled path list is redrawn.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
