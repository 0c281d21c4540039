/*
 * Builds the home screen's card list from the stored "card" JSON and derives from it the list the
 * user edits and orders. The constructor parses the config into cardList. getCardList or
 * getAllEditCardList then rebuilds editCardBeanList from it, and updateList and getEditCardList
 * reorder or filter that list using the stored display and hidden id settings. editCardBeanList is
 * shared state that updateList and getEditCardList read without a null check, so one of the two
 * builders must run first. Cards with mark "1" appear only while the core AppConfig switch allows
 * them.
 */
package com.quaralia.zb.model;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.impl.IMainModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainModuleModel implements IMainModule.IModel {

    private IMainModule.IPresenter presenter;
    /**
     * Cards parsed from config: module cards as parsed, the rest as copies. Stays null until a
     * non-empty "card" value parses.
     */
    private List<CardBean> cardList;
    /**
     * Working list of non-module cards. It is replaced wholesale by getAllEditCardList and
     * updateList, and getEditCardList returns it directly when no display or hidden ids are
     * stored.
     */
    private List<CardBean> editCardBeanList;
    /**
     * Views keyed by card id. updateList takes this map from the presenter and then drops the
     * hidden ids from it.
     */
    Map<String, View> cardMap = new HashMap<>();


    public MainModuleModel(IMainModule.IPresenter presenter) {
        this.presenter = presenter;
        // Parses at construction so that getCardList has data on its first call.
        updateMainModuleModel();
    }

    /**
     * Reads the stored "card" JSON again. A card marked "1" is kept only while the feature switch
     * is open; module cards are always kept. A parse failure is swallowed, so cardList may stay
     * null or hold only the cards added before the failure.
     */
    @Override
    public void updateMainModuleModel() {
        String cards = AppConfig.getConfigValue("card");//卡片列表
        if (!TextUtils.isEmpty(cards)) {
            try {
                List<CardBean> card = new Gson().fromJson(cards, new TypeToken<List<CardBean>>() {
                }.getType());
                // A fresh list is made on each parse, so a later call replaces the cards rather
                // than appending to them. An empty "card" value skips this and leaves the previous
                // list untouched.
                cardList = new ArrayList<>();
                if (card != null) {
                    for (CardBean cardBean : card) {
                        //module卡片不可设置全局和个人是否显示，都必须要显示
                        if (!TextUtils.equals("module", cardBean.nativetag)) {
                            // nativetag is not copied onto the new bean, so only the module cards
                            // added as parsed keep their tag.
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
                                if (com.quaralia.core.util.common.AppConfig.getInstance().isMarkedCardAllowed()) {//打开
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

    @Override
    public List<CardBean> getCardList() {
        // Called for its side effect of rebuilding editCardBeanList from the current cardList; its
        // return value is dropped.
        getAllEditCardList();
        return cardList;
    }

    @Override
    public List<CardBean> getAllEditCardList() {
        // Skips entries whose nativetag is "module" (and marked ones while the feature switch is
        // closed) and copies the rest into new beans, so edits to this list never touch cardList.
        // Returns an empty list when cardList is null.
        editCardBeanList = new ArrayList<>();
        if (cardList != null) {
            for (CardBean cardBean : cardList) {
                if (!TextUtils.equals("module", cardBean.nativetag)) {
                    CardBean bean = new CardBean();
                    bean.id = cardBean.id;
                    bean.iconurl = cardBean.iconurl;
                    bean.title = cardBean.title;
                    bean.order = cardBean.order;
                    bean.pageurl = cardBean.pageurl;
                    bean.heightunit = cardBean.heightunit;
                    bean.mark = cardBean.mark;

                    //控制
                    if (TextUtils.equals(cardBean.mark, "1")) {
                        //1:控制 0：不控制
                        if (com.quaralia.core.util.common.AppConfig.getInstance().isMarkedCardAllowed()) {//打开
                            editCardBeanList.add(bean);
                        }
                    } else {//不控制
                        editCardBeanList.add(bean);
                    }
                }
            }
        }

        return editCardBeanList;
    }

    @Override
    public void updateList() {
        // Hidden ids found below are removed from this presenter map.
        cardMap = presenter.getCardView();
        List<CardBean> cardBeanID = new ArrayList<>();

        // Each setting is a comma list whose entries hold an id, optionally followed by "|" and
        // more. Only the part before the first "|" is matched, and an entry without "|" is matched
        // whole.
        String[] displayID = AppConfig.getConfigValue(UserCardKeys.getDisplayCardsKey()).split(",");
        String[] hideID = AppConfig.getConfigValue(UserCardKeys.getHiddenCardsKey()).split(",");

        // Displayed cards go first, in the order of the stored display entries, with their order
        // copied. Example: display "b|1,a|1" over the edit list [a, b, c] yields b and then a. An
        // id listed twice is added twice.
        if (displayID[0] != "") {
            for (String idEntry : displayID) {
                for (CardBean editBean : editCardBeanList) {
                    if (TextUtils.equals(idEntry.split("\\|")[0], editBean.id)) {
                        CardBean bean = new CardBean();
                        bean.id = editBean.id;
                        bean.heightunit = editBean.heightunit;
                        bean.pageurl = editBean.pageurl;
                        bean.iconurl = editBean.iconurl;
                        bean.title = editBean.title;
                        bean.order = editBean.order;
                        cardBeanID.add(bean);

                    }

                }


            }
        }
        // Hidden cards follow the displayed ones without their order field, and each one's view is
        // removed from cardMap. Continuing the example, hidden "c" gives the final list [b, a, c].
        if (hideID[0] != "") {
            for (String idEntry : hideID) {
                for (CardBean editBean : editCardBeanList) {
                    if (TextUtils.equals(idEntry.split("\\|")[0], editBean.id)) {
                        CardBean bean = new CardBean();
                        bean.id = editBean.id;
                        bean.heightunit = editBean.heightunit;
                        bean.pageurl = editBean.pageurl;
                        bean.iconurl = editBean.iconurl;
                        bean.title = editBean.title;
                        cardBeanID.add(bean);
                        cardMap.remove(editBean.id);
                    }

                }


            }
        }
        // Clearing empties the list object last returned by getAllEditCardList, so a caller still
        // holding that list sees it empty. Cards named in neither setting are left out of the new
        // list.
        editCardBeanList.clear();
        editCardBeanList = cardBeanID;
    }

    @Override
    public List<CardBean> getEditCardList() {

        List<CardBean> cardBeensEditList = new ArrayList<>();
        List<CardBean> cardBeans = new ArrayList<>();
        cardBeans.clear();
        String[] displayID = AppConfig.getConfigValue(UserCardKeys.getDisplayCardsKey()).split(",");
        String[] hideID = AppConfig.getConfigValue(UserCardKeys.getHiddenCardsKey()).split(",");

        // An empty setting splits to [""], so this branch means both settings are empty. The
        // working list itself is returned, not a copy.
        if ("".equals(hideID[0]) && "".equals(displayID[0])) {
            cardBeensEditList = editCardBeanList;
        } else {
            // Hidden cards are filtered out first; the result is then built from the remaining
            // cards in two passes.
            for (CardBean bean : editCardBeanList) {
                // The id is compared with the id part of each stored entry.
                if (!EditCardModel.containsId(hideID, bean.id)) {
                    cardBeans.add(bean);
                }
            }

            // First pass: visible cards named in no display entry, in working-list order. Example:
            // working list [a, b, c, d], display "b,a" and hidden "c" give d here.
            for (CardBean visibleBean : cardBeans) {
                if (!EditCardModel.containsId(displayID, visibleBean.id)) {
                    CardBean bean = new CardBean();
                    bean.id = visibleBean.id;
                    bean.heightunit = visibleBean.heightunit;
                    bean.pageurl = visibleBean.pageurl;
                    bean.iconurl = visibleBean.iconurl;
                    bean.title = visibleBean.title;
                    cardBeensEditList.add(bean);
                }

            }
            // Second pass appends the displayed cards in stored order, giving [d, b, a] for the
            // example. The copies made in both passes carry neither order nor mark.
            for (String idEntry : displayID) {
                for (CardBean visibleBean : cardBeans) {
                    if (TextUtils.equals(idEntry.split("\\|")[0], visibleBean.id)) {
                        CardBean bean = new CardBean();
                        bean.id = visibleBean.id;
                        bean.heightunit = visibleBean.heightunit;
                        bean.pageurl = visibleBean.pageurl;
                        bean.iconurl = visibleBean.iconurl;
                        bean.title = visibleBean.title;
                        cardBeensEditList.add(bean);
                    }
                }
            }


        }
        return cardBeensEditList;
    }


}
