/*
 * Shows a swipeable pager of images whose paths and starting index arrive in the arguments under
 * "PATHS" and "ARG_CURRENT_ITEM". onCreate builds the path list and a PhotoPagerAdapter that holds
 * that same list object, so later edits to the list through setImages reach the adapter without
 * creating a new one. onCreateView attaches the adapter to the pager and jumps to the starting
 * index.
 */
package com.quaralia.ui.widget.previewimage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePagerFragment extends Fragment {

	private ViewPager viewPager;

	private ArrayList<String> imagePaths;
	private PhotoPagerAdapter adapter;
	private int currentItem = 0;

	/**
	 * Must run after onCreateView, which assigns viewPager. It refills the shared list in place,
	 * and the adapter's POSITION_NONE answer makes the pager rebuild every page.
	 */
	public void setImages(List<String> imagePaths, int position) {
		this.imagePaths.clear();
		this.imagePaths.addAll(imagePaths);
		this.currentItem = position;

		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePaths = new ArrayList<>();

		Bundle bundle = getArguments();
		if (bundle != null) {
			String[] paths = bundle.getStringArray("PATHS");
			imagePaths.clear();
			if (paths != null) {
				imagePaths = new ArrayList<>(Arrays.asList(paths));
			}
			currentItem = bundle.getInt("ARG_CURRENT_ITEM");
		}
		adapter = new PhotoPagerAdapter(com.bumptech.glide.Glide.with(this), imagePaths);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.__picker_picker_fragment_image_pager, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.vp_photos);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentItem);
		viewPager.setOffscreenPageLimit(5);
		return view;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public ArrayList<String> getImagePaths() {
		return imagePaths;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Emptying the shared list also gives the adapter a count of zero.
		imagePaths.clear();
		imagePaths = null;
		if (viewPager != null) {
			viewPager.setAdapter(null);
		}
	}
}
