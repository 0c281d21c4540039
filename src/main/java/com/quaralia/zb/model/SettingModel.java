/*
 * Builds the grouped rows of a settings screen and reports which instant-messaging plugin is
 * active. The constructor first picks the plugin name and loads the row labels from string
 * resources. It then builds the row groups once, so getItemLists returns the same list on every
 * call, and the cache size shown in it is the value measured at construction. Each row is a map
 * keyed by ITEM_TEXT, with ITEM_TIP present only when there is tip text.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.zb.impl.ISetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingModel implements ISetting.IModel
{
    public static final String ITEM_TAG = "ITEM_TAG";
    public static final String ITEM_TEXT = "ITEM_TEXT";
    public static final String ITEM_TIP = "ITEM_TIP";
    private String imPluginName;
    private String set_clear_cache;
    private String set_notification;
    private String coming_call_title;
    private String set_im;
    private String logout;
    private String loginIn;
    private List<List<Map<String, String>>> itemLists;

    /**
     * When both plugins are enabled "fastmsg" wins; when neither is, imPluginName stays null and
     * getIMPluginName returns null.
     */
    public SettingModel(Context context) {
        if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            imPluginName = "fastmsg";
        }else if(AppConfig.getInstance().isPluginEnabled("qim")){
            imPluginName = "qim";
        }
        set_clear_cache = context.getString(R.string.set_clear_cache);
        set_notification = context.getString(R.string.set_notification);
        coming_call_title = context.getString(R.string.coming_call_title);
        set_im = context.getString(R.string.set_im_chat);
        logout = context.getString(R.string.user_btn_logout);
        loginIn = "立即登录";

        // Must run after the labels above are assigned, because getDefaultItemLists reads those
        // fields to build each row.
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

    private List<List<Map<String, String>>> getDefaultItemLists()
    {
        // Produces three or four groups in this order: the notification and incoming-call rows,
        // the clear-cache row with its size tip, an optional IM row, and a last group holding
        // either the logout row or the login row.
        List<List<Map<String, String>>> itemLists = new ArrayList<>();
        List<Map<String, String>> list1 = new ArrayList<>();
        list1.add(addItem(set_notification));
        list1.add(addItem(coming_call_title));
        itemLists.add(list1);
        List<Map<String, String>> list2 = new ArrayList<>();
        // Shown size is the image loader's disk cache plus the storage cache.
        String size = FileOpenUtil.formatSize(
                FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory())
                        + StorageUtil.getCacheSize());
        list2.add(addItem(set_clear_cache, size));
        itemLists.add(list2);
        List<Map<String, String>> list3;
        if (AppConfig.getInstance().isPluginEnabled("qim|fastmsg"))
        {
            list3 = new ArrayList<>();
            list3.add(addItem(set_im));
            itemLists.add(list3);
        }
        // A fresh list is made here so the logout or login row never lands in the IM group that
        // may have been added just above.
        list3 = new ArrayList<>();
        if(AppConfig.getInstance().isLogin())
        {
            list3.add(addItem(logout));
            itemLists.add(list3);
        }else{
            list3.add(addItem(loginIn));
            itemLists.add(list3);
        }
        return itemLists;
    }

    private Map<String, String> addItem(String text, String tipText)
    {
        Map<String, String> item = new HashMap<>();
        item.put(ITEM_TEXT, text);
        // Null or empty tip text leaves ITEM_TIP absent rather than storing an empty value, so
        // readers of these maps must handle a missing key.
        if (!TextUtils.isEmpty(tipText))
        {
            item.put(ITEM_TIP, tipText);
        }
        return item;
    }

    private Map<String, String> addItem(String text)
    {
        return addItem(text, null);
    }

}
