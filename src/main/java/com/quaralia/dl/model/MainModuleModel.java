/*
 * Turns the "card" configuration JSON into the home screen's card lists and orders them by the
 * user's display and hidden lists kept in AppConfig. The constructor and updateMainModuleModel
 * fill cardList, and they drop cards marked "1" while the global feature switch is off.
 * getAllEditCardList, which getCardList also calls, derives editCardBeanList from cardList without
 * "module" cards. updateList and getEditCardList then read editCardBeanList, so one of those two
 * getters must run first, because nothing else assigns it before them. Entries in the user lists
 * are matched by the text before the first "|".
 */
package com.quaralia.dl.model;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.FeatureSwitch;
import com.quaralia.dl.bean.CardBean;
import com.quaralia.dl.impl.IMainModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainModuleModel implements IMainModule.IModel {
    /**
     * Everything parsed from config, including "module" cards; stays null until config holds a
     * non-empty value that parses.
     */
    private List<CardBean> cardList;
    /**
     * The editable subset; getAllEditCardList rebuilds it and updateList replaces it with a
     * reordered list.
     */
    private List<CardBean> editCardBeanList;

    /**
     * Card views by id, taken from the presenter in updateList; hidden cards are removed from it
     * there.
     */
    Map<String, View> cardMap = new HashMap<>();

    private IMainModule.IPresenter presenter;

    /**
     * Parses the card config once at construction; an empty value leaves cardList null, and a
     * parse exception is swallowed, leaving cardList as it was.
     */
    public MainModuleModel(IMainModule.IPresenter presenter) {
        this.presenter = presenter;
        String cards = AppConfig.getValue("card");//卡片列表
        if (!TextUtils.isEmpty(cards)) {
            try {
                List<CardBean> card = new Gson().fromJson(cards, new TypeToken<List<CardBean>>() {
                }.getType());
                // Assigned only after fromJson returns, so a value that fails to parse keeps the
                // earlier list.
                cardList = new ArrayList<>();
                if (card != null) {
                    for (CardBean cardBean : card) {
                        //module卡片不可设置全局和个人是否显示，都必须要显示
                        if (!TextUtils.equals("module", cardBean.nativetag)) {
                            // Only the fields below are copied; nativetag is left as a fresh
                            // CardBean has it.
                            CardBean cb = new CardBean();
                            cb.id = cardBean.id;
                            cb.iconurl = cardBean.iconurl;
                            cb.title = cardBean.title;
                            cb.order = cardBean.order;

                            cb.pageurl = cardBean.pageurl;
                            cb.heightunit = cardBean.heightunit;
                            cb.mark = cardBean.mark;

                            //全局判断
                            if (TextUtils.equals(cardBean.mark, "1")) {
                                //1:控制 0：不控制
                                if (FeatureSwitch.getInstance().isOpen()) {//打开
                                    // Reached only for mark "1" with the switch open; a closed
                                    // switch keeps the card out of cardList entirely.
                                    cardList.add(cb);
                                }
                            } else {
                                // Any mark other than "1", null included, keeps the card
                                // regardless of the switch.
                                cardList.add(cb);
                            }
                        } else {
                            // Module cards go in as the parsed objects themselves, never filtered
                            // by mark.
                            cardList.add(cardBean);
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Re-parses the same config with the same rules as the constructor, replacing cardList only
     * when the value is non-empty and parses; editCardBeanList is not touched until
     * getAllEditCardList or getCardList runs again.
     */
    @Override
    public void updateMainModuleModel() {
        String cards = AppConfig.getValue("card");//卡片列表
        if (!TextUtils.isEmpty(cards)) {
            try {
                List<CardBean> card = new Gson().fromJson(cards, new TypeToken<List<CardBean>>() {
                }.getType());
                cardList = new ArrayList<>();
                if (card != null) {
                    for (CardBean cardBean : card) {
                        //module卡片不可设置全局和个人是否显示，都必须要显示
                        if (!TextUtils.equals("module", cardBean.nativetag)) {
                            CardBean cb = new CardBean();
                            cb.id = cardBean.id;
                            cb.iconurl = cardBean.iconurl;
                            cb.title = cardBean.title;
                            cb.order = cardBean.order;

                            cb.pageurl = cardBean.pageurl;
                            cb.heightunit = cardBean.heightunit;
                            cb.mark = cardBean.mark;

                            //全局判断
                            if (TextUtils.equals(cardBean.mark, "1")) {
                                //1:控制 0：不控制
                                if (FeatureSwitch.getInstance().isOpen()) {//打开
                                    cardList.add(cb);
                                }
                            } else {
                                cardList.add(cb);
                            }
                        } else {
                            cardList.add(cardBean);
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns cardList itself, module cards included, after rebuilding editCardBeanList as a side
     * effect; returns null while no config has loaded.
     */
    @Override
    public List<CardBean> getCardList() {
        getAllEditCardList();
        return cardList;
    }

    /**
     * Builds a fresh list of copies of every non-module card and applies the mark "1" switch check
     * again, so a switch turned off after loading also hides those cards; with cardList null the
     * result is empty. The returned list is the field itself, so a later updateList clears it.
     */
    @Override
    public List<CardBean> getAllEditCardList() {
        editCardBeanList = new ArrayList<>();
        if (cardList != null) {
            for (CardBean cb : cardList) {//去除模块类型的卡片
                if (!TextUtils.equals("module", cb.nativetag)) {
                    CardBean cardBean = new CardBean();
                    cardBean.id = cb.id;
                    cardBean.iconurl = cb.iconurl;
                    cardBean.title = cb.title;
                    cardBean.order = cb.order;

                    cardBean.pageurl = cb.pageurl;
                    cardBean.heightunit = cb.heightunit;
                    cardBean.mark = cb.mark;

                    //控制
                    if (TextUtils.equals(cb.mark, "1")) {
                        //1:控制 0：不控制
                        if (FeatureSwitch.getInstance().isOpen()) {//打开
                            editCardBeanList.add(cardBean);
                        }
                    } else {//不控制
                        editCardBeanList.add(cardBean);
                    }

                }
            }
        }

        return editCardBeanList;
    }

    /**
     * Rebuilds editCardBeanList for the edit screen: cards named in the display setting come first
     * in the setting's order, then cards named in the hidden setting, which also leave cardMap.
     * Example: cards A (title "a"), M (empty title), B (title "b") and C with display "B|1,A|2"
     * and hidden "C": the first entry adds M and B in list order, the second adds A, giving M, B,
     * A, then C.
     */
    @Override
    public void updateList() {
        cardMap = presenter.getCardView();
        List<CardBean> newList = new ArrayList<>();

        // An empty setting splits into one empty element, which is what the checks on index 0 test
        // for.
        String[] myCardList = AppConfig.getValue(UserCardKeys.displayCardsKey).split(",");//自定义卡片列表
        String[] noCardList = AppConfig.getValue(UserCardKeys.hiddenCardsKey).split(",");
        if (!"".equals(myCardList[0])) {//myCardList[0]==""--代表全部显示

            for (String s : myCardList) {
                for (CardBean cardBean : editCardBeanList) {
                    // Cards with an empty title are added once, at the first entry of the display
                    // list.
                    if (TextUtils.equals(s.split("\\|")[0], cardBean.id) ||
                            (s == myCardList[0] && TextUtils.isEmpty(cardBean.title))) {//包含在自定义列表中 || 模块类型卡片

                        CardBean cb = new CardBean();
                        cb.id = cardBean.id;
                        cb.heightunit = cardBean.heightunit;
                        cb.pageurl = cardBean.pageurl;

                        cb.iconurl = cardBean.iconurl;
                        cb.title = cardBean.title;
                        cb.order = cardBean.order;
                        newList.add(cb);
                    }
                }
            }
        } else {//显示全部
            // Without display entries, only cards with an empty title are carried over before the
            // hidden ones.
            for (CardBean cardBean : editCardBeanList) {
                if (TextUtils.isEmpty(cardBean.title)) {//模块类型卡片

                    CardBean cb = new CardBean();
                    cb.id = cardBean.id;
                    cb.heightunit = cardBean.heightunit;
                    cb.pageurl = cardBean.pageurl;

                    cb.iconurl = cardBean.iconurl;
                    cb.title = cardBean.title;
                    cb.order = cardBean.order;
                    newList.add(cb);
                }
            }
        }


        if (!"".equals(noCardList[0])) {//noCardList[0]==""--代表全部都不显示;控制（从第二页放到第一页）
            for (String s : noCardList) {
                for (CardBean cardBean : editCardBeanList) {
                    //如果是自定义隐藏列表
                    if (TextUtils.equals(s.split("\\|")[0], cardBean.id)) {

                        // Unlike the display copies above, these leave order unset; neither kind
                        // copies mark.
                        CardBean cb = new CardBean();
                        cb.id = cardBean.id;
                        cb.heightunit = cardBean.heightunit;
                        cb.pageurl = cardBean.pageurl;

                        cb.iconurl = cardBean.iconurl;
                        cb.title = cardBean.title;
                        newList.add(cb);
                        // Hidden cards are dropped by id from the map received from the presenter.
                        cardMap.remove(cardBean.id);
                    }
                }

            }
        }

        // Clearing first also empties any list previously returned by getAllEditCardList, since
        // that was this same object.
        editCardBeanList.clear();
        editCardBeanList = newList;
    }

    /**
     * Returns editCardBeanList reordered by the user settings and leaves the field unchanged;
     * cards in the hidden setting are left out. Example: cards A, B, C and D with display "C,A"
     * and hidden "D" give B, C, A. When both settings are empty, the field itself is returned
     * rather than copies.
     */
    @Override
    public List<CardBean> getEditCardList() {
        List<CardBean> newList = new ArrayList<>();//第一页
        List<CardBean> noNewList = new ArrayList<>();//第二页

        noNewList.clear();
        String[] myCardList = AppConfig.getValue(UserCardKeys.displayCardsKey).split(",");//自定义卡片列表
        String[] noCardList = AppConfig.getValue(UserCardKeys.hiddenCardsKey).split(",");
        if ("".equals(noCardList[0]) && "".equals(myCardList[0])) {
            return editCardBeanList;//全显示，无控制
        }

        //第二页
        for (CardBean cb : editCardBeanList) {
            // Ids are matched exactly against the entries of the hidden list.
            if (!containsId(noCardList, cb.id)) {
                noNewList.add(cb);
            }
        }
        for (CardBean cardBean : noNewList) {
            // Cards matching no display entry come first in the result. Cards matching display
            // entries follow in the config's order.
            if (!containsId(myCardList, cardBean.id)) {//不在自定义列表中
                // Copies keep id, heightunit, pageurl, iconurl and title only; order and mark are
                // left unset.
                CardBean cb = new CardBean();
                cb.id = cardBean.id;
                cb.heightunit = cardBean.heightunit;
                cb.pageurl = cardBean.pageurl;

                cb.iconurl = cardBean.iconurl;
                cb.title = cardBean.title;
                newList.add(cb);
            }
        }

        //第一页
        for (String s : myCardList) {
            for (CardBean cardBean : noNewList) {
                // A card is added once per display entry naming it, so a repeated id appears
                // twice.
                if (TextUtils.equals(s.split("\\|")[0], cardBean.id)) {

                    CardBean cb = new CardBean();
                    cb.id = cardBean.id;
                    cb.heightunit = cardBean.heightunit;
                    cb.pageurl = cardBean.pageurl;

                    cb.iconurl = cardBean.iconurl;
                    cb.title = cardBean.title;
                    newList.add(cb);
                }
            }
        }

        return newList;
    }

    /**
     * True when any entry's text before the first "|" equals id, for example "A|2" matches "A";
     * TextUtils.equals also treats two nulls as equal.
     */
    private static boolean containsId(String[] list, String id) {
        for (String s : list) {
            if (TextUtils.equals(s.split("\\|")[0], id)) {
                return true;
            }
        }
        return false;
    }
}
