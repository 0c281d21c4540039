/*
 * Prepares the home-page cards for an edit screen that splits them into shown and hidden lists and
 * saves the user's choice. The constructor parses the card config into lists, dropping module
 * entries and, unless allowed, marked ones. getHiddedCard and getDisplayCard rebuild their lists
 * from saved id|order strings, and saveData writes both lists back in their current order. Both
 * getters must run before saveData, since it reads the lists they create.
 */
package com.quaralia.dl.model;

import android.text.TextUtils;

import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.bean.CardBean;
import com.quaralia.dl.impl.IEditCard;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EditCardModel implements IEditCard.IModel
{
    /**
     * Master list of editable cards from the config; the getters filter and copy from it.
     */
    List<CardBean> lists;
    List<CardBean> hiddedCardList;
    List<CardBean> displayCardList;

    public EditCardModel()
    {
        List<CardBean> tempList = new ArrayList<>();
        lists = new ArrayList<>();

        String cardStr = ConfigStore.getValue("card");
        if (!TextUtils.isEmpty(cardStr))
        {
            try
            {
                // A parse or loop error is swallowed by the empty catch below, leaving lists empty
                // or holding only the cards added before the error.
                tempList = new Gson().fromJson(cardStr, new TypeToken<List<CardBean>>()
                {
                }.getType()) ;
                if (tempList != null)
                {
                    for (CardBean item : tempList)
                    {
                        // Cards tagged module are never offered for editing.
                        if (TextUtils.equals("module", item.nativetag))
                        {
                            continue;
                        }
                        CardBean cardbean = new CardBean();
                        cardbean.id = item.id;
                        cardbean.iconurl = item.iconurl;
                        cardbean.title = item.title;
                        cardbean.order = item.order;
                        cardbean.pageurl = item.pageurl;
                        cardbean.heightunit = item.heightunit;
                        cardbean.mark = item.mark;
                        // A card marked 1 is kept only when the app config allows marked cards;
                        // cards with any other mark are kept.
                        if (TextUtils.equals(item.mark, "1"))
                        {
                            if (AppConfig.getInstance().isMarkedCardAllowed())
                            {
                                lists.add(cardbean);
                            }
                        }
                        else
                        {
                            lists.add(cardbean);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public List<CardBean> getHiddedCard()
    {
        hiddedCardList = new ArrayList<>();
        // Entries are comma separated; an empty setting splits into one empty entry, which matches
        // no non-empty id.
        String hiddenCards = ConfigStore.getValue(UserCardKeys.hiddenCardsKey);
        for (CardBean cardBean : lists)
        {
            // The id is compared with the id part of each saved hidden entry.
            if (cardBean.id != null && containsId(hiddenCards.split(","), cardBean.id))
            {
                // The hidden copy carries only id, order, title and icon; page URL and height are
                // not copied.
                CardBean cardbean = new CardBean();
                cardbean.id = cardBean.id;
                cardbean.order = cardBean.order;
                cardbean.title = cardBean.title;
                cardbean.iconurl = cardBean.iconurl;
                hiddedCardList.add(cardbean);
            }
        }
        return hiddedCardList;
    }

    @Override
    public List<CardBean> getDisplayCard()
    {
        displayCardList = new ArrayList<>();
        List<CardBean> templist = new ArrayList<>();
        templist.clear();
        displayCardList.clear();
        String[] displayarray = ConfigStore.getValue(UserCardKeys.displayCardsKey).split(",");
        String[] hiddenarray = ConfigStore.getValue(UserCardKeys.hiddenCardsKey).split(",");

        // With nothing saved yet, every card is shown in config order, and displayCardList becomes
        // the master list itself rather than a copy.
        if ("".equals(hiddenarray[0]) && "".equals(displayarray[0]))
        {
            displayCardList = lists;
        }
        else
        {
            for (CardBean cardBean : lists)
            {
                if (!containsId(hiddenarray, cardBean.id))
                {
                    templist.add(cardBean);
                }
            }

            // 先加入未记录顺序的卡片，再按已保存的顺序加入其余卡片
            for (CardBean cardBean : templist)
            {
                // Example: saved display "b|2,a|1," with cards a, b, c and none hidden gives c
                // first, then b and a in the saved order.
                if (!containsId(displayarray, cardBean.id))
                {
                    CardBean cardbean1 = new CardBean();
                    cardbean1.id = cardBean.id;
                    cardbean1.heightunit = cardBean.heightunit;
                    cardbean1.pageurl = cardBean.pageurl;
                    cardbean1.iconurl = cardBean.iconurl;
                    cardbean1.title = cardBean.title;
                    displayCardList.add(cardbean1);
                }
            }

            for (String displayEntry : displayarray)
            {
                for (CardBean cardBean : templist)
                {
                    // The pipe is escaped because split takes a regex; an entry without a pipe is
                    // compared whole.
                    String[] strs = displayEntry.split("\\|");
                    if (TextUtils.equals(strs[0], cardBean.id))
                    {
                        CardBean cardbean1 = new CardBean();
                        cardbean1.id = cardBean.id;
                        cardbean1.heightunit = cardBean.heightunit;
                        cardbean1.pageurl = cardBean.pageurl;
                        cardbean1.iconurl = cardBean.iconurl;
                        cardbean1.title = cardBean.title;
                        displayCardList.add(cardbean1);
                    }
                }
            }
        }

        return displayCardList;
    }

    @Override
    public void saveData()
    {
        // Orders count down from the list size, so the first card gets the highest number: three
        // cards get 3, 2, 1.
        int i = displayCardList.size();
        String displayCards = "";
        for (CardBean itemCard : displayCardList)
        {
            itemCard.order = i;
            // Each entry ends with a comma, which a later split drops as a trailing empty string.
            displayCards += itemCard.id + "|" + itemCard.order + ",";
            i--;
        }
        // Both settings are rewritten in full on each save, replacing the earlier values.
        ConfigStore.setValue(UserCardKeys.displayCardsKey, displayCards);

        int j = hiddedCardList.size();
        String hiddenCards = "";
        for (CardBean cardBean : hiddedCardList)
        {
            cardBean.order = j;
            hiddenCards += cardBean.id + "|" + cardBean.order + ",";
            j--;
        }
        ConfigStore.setValue(UserCardKeys.hiddenCardsKey, hiddenCards);
    }

    /**
     * Matches on the text before the first pipe; limit -1 keeps empty parts, so an empty entry
     * gives an empty id that a null id does not match.
     */
    private static boolean containsId(String[] entries, String id)
    {
        for (String entry : entries)
        {
            if (TextUtils.equals(entry.split("\\|", -1)[0], id))
            {
                return true;
            }
        }
        return false;
    }
}
