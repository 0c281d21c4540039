/*
 * Holds the state behind a search screen: the search mode read from the launching Intent, a sorted
 * list of searchable modules for global search, and the contact results of the latest keyword
 * search. The module list is filled once in the constructor, and only in global mode. The user
 * list is refilled in place each time a contact search succeeds, so a caller holding the list from
 * getUserList sees the new rows once the callback fires. Contact searches go through the plugin
 * manager and ask for one page sized by getMaxUser.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.core.net.RequestCallback;
import com.quaralia.dl.bean.ModuleBean;
import com.quaralia.dl.db.ModuleDbUtil;
import com.quaralia.dl.impl.ISearch;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索模块model实现
 */
public class SearchModel implements ISearch.IModel {
	/**
	 * Key of the Intent extra that the constructor reads to pick the search mode.
	 */
	public static final String TAG = "TAG";
	/**
	 * 需要搜索联系人
	 */
	public static final int TAG_SEARCH_CONTACT = 0;
	/**
	 * 全局搜索
	 */
	public static final int TAG_SEARCH_DEFAULT = -1;

	private List<ModuleBean> moduleList;
	private List<Map<String, String>> userList;
	private Gson gson;
	/**
	 * 当前搜索的tag
	 */
	private int tag;

	/**
	 * A missing extra yields TAG_SEARCH_DEFAULT (-1), which loads the searchable modules;
	 * TAG_SEARCH_CONTACT (0) or any other value leaves the module list empty.
	 */
	public SearchModel(Intent intent) {
		moduleList = new ArrayList<>();
		userList = new ArrayList<>();
		gson = new Gson();
		tag = intent.getIntExtra(TAG, TAG_SEARCH_DEFAULT);

		if (tag == TAG_SEARCH_DEFAULT) {
			moduleList.addAll(ModuleDbUtil.getCanSearchModules());
			// Collections.sort uses the natural ordering of ModuleBean, so the list comes out in
			// that order.
			Collections.sort(moduleList);
		}
	}

	@Override
	public int getTag() {
		return tag;
	}

	@Override
	public List<ModuleBean> getModuleList() {
		return moduleList;
	}

	@Override
	public List<Map<String, String>> getUserList() {
		return userList;
	}

	@Override
	public void searchContactList(Context context, String keyword, final RequestCallback callback) {
		requestCall(context, keyword, callback);
	}

	private void requestCall(Context context, String keyword, final RequestCallback callBack) {
		Map<String, String> map = new HashMap<>();
		map.put("method", "searchContactsWithKeyword");
		map.put("keyword", keyword);
		map.put("currentpageindex", "1");
		// Always asks for page 1, with a page size of getMaxUser(), that is "50".
		map.put("pagesize", getMaxUser() + "");

		PluginManager.getInstance().request(context, "contact.provider.serverOperation", map, new RequestCallback<JsonObject>() {
			@Override
			public void onResponse(JsonObject result) {
				// If the response has no infolist member, getAsJsonArray returns null and Gson
				// returns null, which the next check turns into an empty list.
				List<Map<String, String>> list = gson.fromJson(result.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() { }.getType());
				if (list == null) {
					list = new ArrayList<>();
				}
				// Clearing and refilling keeps the same list instance that getUserList hands out,
				// rather than replacing the field.
				userList.clear();
				userList.addAll(list);

				if (callBack != null) {
					// Completion is signalled with null; callers read the rows through
					// getUserList.
					callBack.onResponse(null);
				}
			}

			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject returnObject) {
				if (callBack != null) {
					callBack.onFailure(code, msg, returnObject);
				}
			}
		});
	}

	@Override
	public int getMaxUser() {
		return 50;
	}

}
