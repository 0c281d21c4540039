/*
 * Holds the grouped menu shown on a settings screen, built from string and icon resources at
 * construction. Each group is a list of item maps keyed by the ITEM_* constants, and setItemList
 * swaps the whole structure for one supplied by the caller.
 */
package com.quaralia.dl.model;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.dl.impl.IMainSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainSettingModel implements IMainSetting.IModel {

    /**
     * The outer list holds groups in display order; each inner list holds that group's items as
     * String maps.
     */
    private List<List<Map<String, String>>> itemLists;

    /**
     * Map keys shared with code that reads the item maps.
     */
    public static final String ITEM_TEXT = "ITEM_TEXT";
    public static final String ITEM_ICON = "ITEM_ICON";
    public static final String ITEM_TIP = "ITEM_TIP";
    public static final String ITEM_TAG = "ITEM_TAG";

    private Context context;
    private String set_account_save;
    private String set_myfile;
    private String about_title;
    private String feedback;
    private String setting;

    /**
     * The label fields must be resolved before getDefaultItemLists runs, because it reads them.
     */
    public MainSettingModel(Context context) {
        this.context = context;
        set_account_save = context.getString(R.string.set_account_save);
        set_myfile = context.getString(R.string.set_myfile);
        about_title = context.getString(R.string.about_title);
        feedback = context.getString(R.string.feedback_title);
        setting = context.getString(R.string.set_title);
        itemLists = getDefaultItemLists();
    }

    @Override
    public void setItemList(List<List<Map<String, String>>> itemList) {
        // Stores the caller's list itself, so getItemLists then returns that same object.
        this.itemLists = itemList;
    }

    @Override
    public List<List<Map<String, String>>> getItemLists() {
        return itemLists;
    }

    /**
     * Three groups: my files and account; feedback and about; settings.
     */
    private List<List<Map<String, String>>> getDefaultItemLists() {
        List<List<Map<String, String>>> itemLists = new ArrayList<>();
        List<Map<String, String>> itemList1 = new ArrayList<>();
        itemList1.add(addItem(set_myfile, R.mipmap.img_mine_file_icon));
        itemList1.add(addItem(set_account_save, R.mipmap.img_mine_accont_icon));
        itemLists.add(itemList1);

        List<Map<String, String>> itemList2 = new ArrayList<>();
        itemList2.add(addItem(feedback, R.mipmap.img_mine_feedback_icon));
        itemList2.add(addItem(about_title, R.mipmap.img_mine_about_icon));
        itemLists.add(itemList2);

        List<Map<String, String>> itemList3 = new ArrayList<>();
        itemList3.add(addItem(setting, R.mipmap.img_mine_setting_icon));
        itemLists.add(itemList3);

        return itemLists;
    }

    /**
     * The icon resource id is stored as decimal text to keep the map String to String; readers
     * must parse it back to an int.
     */
    private Map<String, String> addItem(String text, int icon) {
        Map<String, String> item = new HashMap<>();
        item.put(ITEM_TEXT, text);
        item.put(ITEM_ICON, icon + "");
        return item;
    }
}
