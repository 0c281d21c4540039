/*
 * Builds the fixed menu of the personal centre screen as three groups of items. The constructor
 * reads each label from resources, then turns the labels into maps that hold the text and an icon
 * resource id stored as a string. The list is built once, so the labels of an existing instance do
 * not follow later resource changes.
 */
package com.quaralia.app.message;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.app.contract.MainSettingContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心选项 model *
 */

public class MineMenuPresenter implements MainSettingContract.MainSettingModel {

    private Context context;

    private List<List<Map<String, String>>> list;

    private String accountLabel;

    private String fileLabel;

    private String aboutLabel;

    private String feedbackLabel;

    private String settingsLabel;

    /**
     * 构造方法 *
     */
    public MineMenuPresenter(Context context) {
        this.context = context;
        // The labels must be set before createList runs, because it reads these fields.
        this.accountLabel = context.getString(R.string.set_account_save);
        this.fileLabel = context.getString(R.string.set_myfile);
        this.aboutLabel = context.getString(R.string.about_title);
        this.feedbackLabel = context.getString(R.string.feedback_title);
        this.settingsLabel = context.getString(R.string.set_title);
        list = createList();
    }

    @Override
    public List<List<Map<String, String>>> getItemLists() {
        return list;
    }

    /**
     * 创建 list *
     */
    private List<List<Map<String, String>>> createList() {
        // Groups in order: files and account, then feedback and about, then settings on its own.
        List<List<Map<String, String>>> groups = new ArrayList<>();

        List<Map<String, String>> child1 = new ArrayList<>();
        child1.add(simpleMenuItem(fileLabel, R.mipmap.img_mine_file_icon));
        child1.add(simpleMenuItem(accountLabel, R.mipmap.img_mine_accont_icon));
        groups.add(child1);

        List<Map<String, String>> child2 = new ArrayList<>();
        child2.add(simpleMenuItem(feedbackLabel, R.mipmap.img_mine_feedback_icon));
        child2.add(simpleMenuItem(aboutLabel, R.mipmap.img_mine_about_icon));
        groups.add(child2);

        List<Map<String, String>> child3 = new ArrayList<>();
        child3.add(simpleMenuItem(settingsLabel, R.mipmap.img_mine_setting_icon));
        groups.add(child3);
        return groups;
    }

    /**
     * @param labelName    label名称
     * @param labelIconRes icon资源
     * @return Map
     */
    private Map<String, String> simpleMenuItem(String labelName, int labelIconRes) {
        Map<String, String> item = new HashMap<>();
        item.put("ITEM_TEXT", labelName);
        // The icon id is stored as decimal text, so readers must convert it back to an int
        // resource id.
        item.put("ITEM_ICON", labelIconRes + "");
        return item;
    }

}
