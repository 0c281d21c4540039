/*
 * Builds the grouped rows of a settings screen as lists of string maps, each with a label under
 * ITEM_TEXT and an optional ITEM_TIP. The labels come from string resources, and the groups are
 * assembled once in the constructor, so the cache size shown is a snapshot from that moment. The
 * IM plugin name prefers fastmsg over qim and stays null when neither is enabled.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.dl.impl.ISetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingModel implements ISetting.IModel {

	public static final String ITEM_TEXT = "ITEM_TEXT";
	public static final String ITEM_TAG = "ITEM_TAG";
	public static final String ITEM_TIP = "ITEM_TIP";
	private String set_clear_cache;/*清除缓存*/
	private String set_notification;/*设置通知*/
	private String coming_call_title;/*接听来电*/
	private String set_im;
	private String logout;
	private String imPluginName;
	private List<List<Map<String, String>>> itemLists;

	public SettingModel(Context context) {

		if (CommonInfo.getInstance().isPluginEnabled("fastmsg")) {
			imPluginName = "fastmsg";
		} else if (CommonInfo.getInstance().isPluginEnabled("qim")) {
			imPluginName = "qim";
		}
		set_clear_cache = context.getString(R.string.set_clear_cache);
		set_notification = context.getString(R.string.set_notification);
		coming_call_title = context.getString(R.string.coming_call_title);
		set_im = context.getString(R.string.set_im_chat);
		logout = context.getString(R.string.user_btn_logout);

		// Must run after the label fields above are set, because getDefaultItemLists reads them;
		// called earlier, the rows would carry null text.
		itemLists = getDefaultItemLists();
	}

	@Override
	public List<List<Map<String, String>>> getItemLists() {

		return itemLists;
	}

	@Override
	public String getIMPluginName() {
		return imPluginName;
	}

	/**
	 * 默认列表语句
	 */
	private List<List<Map<String, String>>> getDefaultItemLists() {
		// Groups are added in this order: notifications (two rows), cache, IM only when the plugin
		// check passes, then logout, so the result has three or four groups.
		List<List<Map<String, String>>> lists = new ArrayList<>();

		List<Map<String, String>> notificationItems = new ArrayList<>();
		notificationItems.add(addItem(set_notification));
		notificationItems.add(addItem(coming_call_title));

		lists.add(notificationItems);

		List<Map<String, String>> cacheItems = new ArrayList<>();
		// The tip is the image loader's disk cache folder size plus StorageUtil's cache size,
		// summed first and then formatted as one value.
		String cacheSize = FileOpenUtil.formatFileSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()) + StorageUtil.getCacheSize());
		cacheItems.add(addItem(set_clear_cache, cacheSize));
		lists.add(cacheItems);

		if (CommonInfo.getInstance().isPluginEnabled("qim|fastmsg")) {
			List<Map<String, String>> imItems = new ArrayList<>();
			imItems.add(addItem(set_im));
			lists.add(imItems);
		}

		List<Map<String, String>> logoutItems = new ArrayList<>();
		logoutItems.add(addItem(logout));
		lists.add(logoutItems);
		return lists;
	}

	private Map<String, String> addItem(String text, String tip) {
		Map<String, String> map = new HashMap<>();
		map.put(ITEM_TEXT, text);
		// A null or empty tip leaves ITEM_TIP out of the map instead of storing an empty string,
		// so readers should test for the key.
		if (!TextUtils.isEmpty(tip)) {
			map.put(ITEM_TIP, tip);
		}
		return map;
	}

	private Map<String, String> addItem(String text) {
		return addItem(text, null);
	}
}
