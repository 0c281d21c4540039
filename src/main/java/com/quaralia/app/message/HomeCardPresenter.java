/*
 * Builds the home-screen card list from the JSON config value "card" and orders it with two stored
 * lists of entries, one for displayed cards and one for hidden cards. The constructor and
 * clearCards parse the config into cards, dropping cards marked "1" unless marked cards are
 * allowed. filterCards, run through getCardList, copies the non-"module" cards into filteredCards,
 * which refreshCards and getRecentCards then read. filteredCards is null until filterCards has
 * run, so that call must come first. refreshCards replaces filteredCards with the displayed cards
 * followed by the hidden ones, and removes the hidden cards' ids from the view map it gets from
 * the view.
 */
package com.quaralia.app.message;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListContract;
import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页 model层 从配置项“card”中取List<CardBean>
 */

public class HomeCardPresenter implements CardListContract.CardListModel {
    /**
     * Keyed by card id; refreshCards replaces it with the view's map and then removes the ids of
     * hidden cards.
     */
    Map<String, View> cardViews = new HashMap<>();// 所有卡片集合
    /**
     * Stays null when the "card" config is empty or fails to parse on first load.
     */
    private List<CardBean> cards;// 原始卡片列表
    /**
     * Supplies the card views that refreshCards works on.
     */
    private CardListContract.CardListPresenter view;
    /**
     * Null until filterCards runs; refreshCards replaces it with its reordered list.
     */
    private List<CardBean> filteredCards;

    /**
     * 构造函数
     */
    public HomeCardPresenter(CardListContract.CardListPresenter view) {
        this.view = view;
        String cardString = ConfigStore.getConfigValue("card");
        // With no "card" config the list stays null, and filterCards then produces an empty list.
        if (!TextUtils.isEmpty(cardString)) {
            try {
                List<CardBean> tmpcards = new Gson().fromJson(cardString, new TypeToken<List<CardBean>>() {
                }.getType());
                cards = new ArrayList<>();
                if(tmpcards!=null){
                    for (CardBean card : tmpcards) {
                        // Cards with nativetag "module" are kept as the parsed object. Every other
                        // card is copied, and the copy carries only the seven fields set below.
                        if (!TextUtils.equals("module", card.nativetag)) {
                            CardBean c = new CardBean();
                            c.id = card.id;
                            c.iconurl = card.iconurl;
                            c.title = card.title;
                            c.order = card.order;
                            c.pageurl = card.pageurl;
                            c.heightunit = card.heightunit;
                            c.mark = card.mark;
                            // A card marked "1" is kept only while marked cards are allowed. For
                            // example, mark "1" with the setting off is dropped, while mark "0" or
                            // a null mark is always kept.
                            if(TextUtils.equals(card.mark,"1")){
                                if(AppConfig.getInstance().isMarkedCardAllowed()){
                                    cards.add(c);
                                }
                            }else{
                                cards.add(c);
                            }
                        }else{
                            cards.add(card);
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * 重新读取卡片配置
     */
    @Override
    public void clearCards() {
        // Same parsing as the constructor. An empty config leaves the previously parsed cards in
        // place instead of clearing them.
        String cardString = ConfigStore.getConfigValue("card");
        if (!TextUtils.isEmpty(cardString)) {
            try {
                List<CardBean> tmpcards = new Gson().fromJson(cardString, new TypeToken<List<CardBean>>() {
                }.getType());
                cards = new ArrayList<>();
                if(tmpcards!=null){
                    for (CardBean card : tmpcards) {
                        if (!TextUtils.equals("module", card.nativetag)) {
                            CardBean c = new CardBean();
                            c.id = card.id;
                            c.iconurl = card.iconurl;
                            c.title = card.title;
                            c.order = card.order;
                            c.pageurl = card.pageurl;
                            c.heightunit = card.heightunit;
                            c.mark = card.mark;
                            if(TextUtils.equals(card.mark,"1")){
                                if(AppConfig.getInstance().isMarkedCardAllowed()){
                                    cards.add(c);
                                }
                            }else{
                                cards.add(c);
                            }
                        }else{
                            cards.add(card);
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * 获取原始List<CardBean>
     */
    @Override
    public List<CardBean> getCardList() {
        // Rebuilds filteredCards as a side effect, but returns cards, which still holds any
        // "module" cards.
        filterCards();
        return cards;
    }

    /**
     * 过滤卡片列表
     */
    public List<CardBean> filterCards() {
        filteredCards = new ArrayList<>();
        if (cards != null) {
            for (CardBean bean : cards) {
                // Module cards are left out here, so filteredCards never holds one.
                if (!TextUtils.equals("module", bean.nativetag)) {
                    CardBean c = new CardBean();
                    c.id=bean.id;
                    c.iconurl=bean.iconurl;
                    c.title=bean.title;
                    c.order=bean.order;
                    c.pageurl=bean.pageurl;
                    c.heightunit=bean.heightunit;
                    c.mark=bean.mark;
                    // The marked-card setting is read again at call time, so a change made since
                    // parsing takes effect here.
                    if(TextUtils.equals(bean.mark,"1")){
                        if(AppConfig.getInstance().isMarkedCardAllowed()) {
                            filteredCards.add(c);
                        }
                    }else{
                        filteredCards.add(c);
                    }
                }
            }
        }
        return filteredCards;
    }

    /**
     * 已显示的、隐藏的及未整理的卡片刷新
     */
    @Override
    public void refreshCards() {
        // The ids of hidden cards are removed from this map further down.
        cardViews = view.getViews();

        List<CardBean> beans = new ArrayList<>();
        // Entries are split on ","; an empty config value gives a one-element array holding "".
        // Only the part of an entry before the first "|" is compared with card ids; for example,
        // "a|x,b|y" gives the ids "a" and "b".
        String[] displayCards = ConfigStore.getConfigValue(UserCardKeys.displayCardsKey).split(",");
        String[] hiddenCards = ConfigStore.getConfigValue(UserCardKeys.hiddenCardsKey).split(",");

        //对已显示卡片存的id进行比较，相同的为已显示卡片
        if (displayCards[0] != "") {
            for (String str : displayCards) {
                for (CardBean bean : filteredCards) {
                    // Cards with an empty title match the first display entry and are added once.
                    if (TextUtils.isEmpty(bean.title) ? !hasId(beans, bean.id) : TextUtils.equals(str.split("\\|")[0], bean.id)) {
                        CardBean cb = new CardBean();
                        cb.id=bean.id;
                        cb.heightunit=bean.heightunit;
                        cb.pageurl=bean.pageurl;
                        cb.iconurl=bean.iconurl;
                        cb.title=bean.title;
                        cb.order=bean.order;
                        // Cards come out in the order of the display entries, not of
                        // filteredCards, and an id listed twice is added twice.
                        beans.add(cb);
                    }
                }
            }
        } else {
            // With no display entries, only the title-less cards are kept as displayed.
            for (CardBean bean : filteredCards) {
                if (TextUtils.isEmpty(bean.title)) {
                    CardBean cb = new CardBean();
                    cb.id=bean.id;
                    cb.heightunit=bean.heightunit;
                    cb.pageurl=bean.pageurl;
                    cb.iconurl=bean.iconurl;
                    cb.title=bean.title;
                    cb.order=bean.order;
                    beans.add(cb);
                }
            }
        }

        //对隐藏卡片存的id进行比较，相同的为隐藏卡片
        if (hiddenCards[0] != "") {
            // Hidden cards are appended after all displayed ones. Cards in neither list are left
            // out of the new filteredCards.
            for (String str : hiddenCards) {
                for (CardBean bean : filteredCards) {
                    if (TextUtils.equals(str.split("\\|")[0], bean.id)) {
                        CardBean cb = new CardBean();
                        cb.id=bean.id;
                        cb.heightunit=bean.heightunit;
                        cb.pageurl=bean.pageurl;
                        cb.iconurl=bean.iconurl;
                        cb.title=bean.title;
                        beans.add(cb);
                        cardViews.remove(bean.id);
                    }
                }
            }
        }

        // The old list is emptied before being dropped; getRecentCards may have handed out this
        // same object when no card was organised.
        filteredCards.clear();
        filteredCards = beans;
    }

    @Override
    public List<CardBean> getRecentCards() {
        List<CardBean> list = new ArrayList<>();
        List<CardBean> tempList = new ArrayList<>();

        tempList.clear();
        String[] displayCards = ConfigStore.getConfigValue(UserCardKeys.displayCardsKey).split(",");
        String[] hiddenCards = ConfigStore.getConfigValue(UserCardKeys.hiddenCardsKey).split(",");

        // 如果所有卡片都未整理，则list为全部卡片；如果至少有一个卡片不为未整理状态，则未整理的卡片为保存的key中不包含其id的卡片
        if (TextUtils.equals("", hiddenCards[0]) && TextUtils.equals("", displayCards[0])) {
            // Returns filteredCards itself, not a copy, so changes the caller makes also change
            // this presenter's list.
            list = filteredCards;
        } else {
            //将所有卡片存到tempList以待处理，去掉隐藏的卡片
            for (CardBean bean : filteredCards) {
                String id = bean.id;
                // The id is compared with the id part of each stored hidden entry.
                if (!containsId(hiddenCards, id)) {
                    tempList.add(bean);
                }
            }
            //将所有卡片id与存的key进行对比，相同的代表已显示，不相同的代表未整理，存入未整理卡片集合中
            for (CardBean bean : tempList) {
                String id = bean.id;
                // Cards whose id matches no stored display entry are unorganised, and they
                // come first in the result.
                if (!containsId(displayCards, id)) {
                    CardBean cb = new CardBean();
                    cb.id=bean.id;
                    cb.heightunit=bean.heightunit;
                    cb.pageurl=bean.pageurl;
                    cb.iconurl=bean.iconurl;
                    cb.title=bean.title;
                    list.add(cb);
                }
            }
            // Displayed cards follow the unorganised ones, in display-entry order. For example,
            // display "b,a" with cards a, b and c and nothing hidden gives c, b, a.
            for (String str : displayCards) {
                for (CardBean bean : tempList) {
                    if (TextUtils.equals(str.split("\\|")[0], bean.id)) {
                        CardBean cb = new CardBean();
                        cb.id=bean.id;
                        cb.heightunit=bean.heightunit;
                        cb.pageurl=bean.pageurl;
                        cb.iconurl=bean.iconurl;
                        cb.title=bean.title;
                        list.add(cb);
                    }
                }
            }
        }
        return list;
    }

    /**
     * True when the part before the first "|" in any entry equals id. An empty entry yields "",
     * which matches only an empty id, and TextUtils.equals treats two nulls as equal.
     */
    private static boolean containsId(String[] entries, String id) {
        for (String entry : entries) {
            if (TextUtils.equals(entry.split("\\|")[0], id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan by id, used so that a title-less card is added once instead of once per display
     * entry.
     */
    private static boolean hasId(List<CardBean> list, String id) {
        for (CardBean b : list) {
            if (TextUtils.equals(b.id, id)) {
                return true;
            }
        }
        return false;
    }
}
