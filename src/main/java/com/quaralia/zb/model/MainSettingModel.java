/*
 * Builds the grouped rows of the settings screen as three groups. Each group is a list of maps
 * holding a row's text under ITEM_TEXT and its icon resource id, as a decimal string, under
 * ITEM_ICON. Row texts are resolved from string resources in the constructor before the default
 * groups are built, because addItem reads those fields. Callers may swap the whole structure
 * through setItemList.
 */
package com.quaralia.zb.model;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.zb.impl.IMainSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainSettingModel implements IMainSetting.IModel {
    public static final String ITEM_TEXT = "ITEM_TEXT";
    public static final String ITEM_ICON = "ITEM_ICON";
    public static final String ITEM_TAG = "ITEM_TAG";
    public static final String ITEM_TIP = "ITEM_TIP";

    private Context context;
    private List<List<Map<String, String>>> itemLists;
    private String set_account_save;
    private String set_myfile;
    private String about_title;
    private String feedback;
    private String setting;

    public MainSettingModel(Context context) {
        this.context = context;
        set_account_save = context.getString(R.string.set_account_save);
        set_myfile = context.getString(R.string.set_myfile);
        about_title = context.getString(R.string.about_title);
        feedback = context.getString(R.string.feedback_title);
        setting = context.getString(R.string.set_title);

        // Must stay after the string lookups above; otherwise the rows get null texts.
        itemLists = getDefaultItemLists();
    }

    @Override
    public void setItemList(List<List<Map<String, String>>> itemList) {
        // Stores the given list as is, replacing the defaults.
        this.itemLists = itemList;
    }

    @Override
    public List<List<Map<String, String>>> getItemLists() {
        return itemLists;
    }


    private List<List<Map<String, String>>> getDefaultItemLists() {
        List<List<Map<String, String>>> itemLists = new ArrayList<>();
        // 第一组
        List<Map<String, String>> itemList = new ArrayList<>();
        itemList.add(addItem(set_myfile, R.mipmap.img_mine_file_icon));
        // Read once at construction, so the account-save row appears only if the switch was on
        // then. The first group therefore has one or two rows.
        if (AppConfig.getInstance().isAccountSaveEnable()) {
            itemList.add(addItem(set_account_save, R.mipmap.img_mine_accont_icon));
        }
        itemLists.add(itemList);
        // 第二组
        List<Map<String, String>> itemList2 = new ArrayList<>();
        itemList2.add(addItem(feedback, R.mipmap.img_mine_feedback_icon));
        itemList2.add(addItem(about_title, R.mipmap.img_mine_about_icon));
        itemLists.add(itemList2);

        // 第三组
        List<Map<String, String>> itemList3 = new ArrayList<>();
        itemList3.add(addItem(setting, R.mipmap.img_mine_setting_icon));
        itemLists.add(itemList3);

        return itemLists;
    }

    private Map<String, String> addItem(String item_text, int item_icon) {
        Map<String, String> map = new HashMap<>();
        map.put(ITEM_TEXT, item_text);
        // Only ITEM_TEXT and ITEM_ICON are filled here; ITEM_TAG and ITEM_TIP are never set by
        // this method.
        map.put(ITEM_ICON, item_icon + "");
        return map;
    }

}
