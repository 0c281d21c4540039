/*
 * Builds the groups of the settings list. The list has notification and incoming-call items, a
 * clear-cache item whose tip shows the current cache size, an IM chat group only when the plugin
 * check passes, and logout last. The IM plugin name prefers "fastmsg" over "qim" and stays null
 * when neither is enabled. The groups and the cache size are computed once in the constructor, so
 * a new size appears only in a new instance.
 */
package com.quaralia.app.message;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.SettingContract;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * settings界面列表 presenter *
 */

public class SettingsPresenter implements SettingContract.SettingModel {

    private List<List<Map<String, String>>> groups;
    private String incomingCallLabel;

    private String clearCacheLabel;

    private String notificationLabel;

    private String imChatLabel;

    private String logoutLabel;

    /**
     * Null when neither plugin is enabled.
     */
    private String imType;


    /**
     * 构造方法 *
     */
    public SettingsPresenter(Context context) {
        if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            imType = "fastmsg";
        } else if (AppConfig.getInstance().isPluginEnabled("qim")) {
            imType = "qim";
        }
        // The labels must be set before createGroups runs, because it reads these fields.
        this.clearCacheLabel = context.getString(R.string.set_clear_cache);
        this.notificationLabel = context.getString(R.string.set_notification);
        this.incomingCallLabel = context.getString(R.string.coming_call_title);
        this.imChatLabel = context.getString(R.string.set_im_chat);
        this.logoutLabel = context.getString(R.string.user_btn_logout);
        groups = createGroups();
    }

    @Override
    public List<List<Map<String, String>>> getItemLists() {
        return groups;
    }

    @Override
    public String getIMPluginName() {
        return imType;
    }

    /**
     * 创建 groups *
     */
    private List<List<Map<String, String>>> createGroups() {
        List<List<Map<String, String>>> list = new ArrayList<>();
        List<Map<String, String>> group0 = new ArrayList<>();
        group0.add(simpleMenuItem(notificationLabel));
        group0.add(simpleMenuItem(incomingCallLabel));
        list.add(group0);

        List<Map<String, String>> group1 = new ArrayList<>();
        // 图片缓存目录大小加上其他缓存大小
        String memoryStr = FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance()
                .getDiskCache().getDirectory()) + StorageUtil.getCacheSize());
        group1.add(simpleMenuItem(clearCacheLabel, memoryStr));
        list.add(group1);

        // The list holds 3 or 4 groups depending on this check, so the index of the logout group
        // shifts with it.
        if (AppConfig.getInstance().isPluginEnabled("qim|fastmsg")) {
            List<Map<String, String>> group2 = new ArrayList<>();
            group2.add(simpleMenuItem(imChatLabel));
            list.add(group2);
        }

        List<Map<String, String>> group3 = new ArrayList<>();
        group3.add(simpleMenuItem(logoutLabel));
        list.add(group3);
        return list;
    }

    /**
     * 创建一个带有提示信息项的键值对 *
     */
    private Map<String, String> simpleMenuItem(String labelName, String labelTip) {
        Map<String, String> item = new HashMap<>();
        item.put("ITEM_TEXT", labelName);
        // A null or empty tip leaves ITEM_TIP out of the map, so readers must handle the missing
        // key.
        if (!TextUtils.isEmpty(labelTip)) {
            item.put("ITEM_TIP", labelTip);
        }
        return item;
    }

    /**
     * 创建一个单纯只有文本的键值对 *
     */
    private Map<String, String> simpleMenuItem(String labelName) {
        return simpleMenuItem(labelName, null);
    }
}
