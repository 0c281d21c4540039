/*
 * Builds the home-page card arrangement from the card configuration and the user's saved display
 * and hidden lists. The constructor filters the configured cards into lists. getDisplayCard and
 * getHiddedCard derive the two lists the editor shows, and saveData writes them back as
 * comma-separated id|order entries. saveData uses the fields those two getters set, so both must
 * be called before it.
 */
package com.quaralia.zb.model;

import android.text.TextUtils;

import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.impl.IEditCard;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 新首页模块编排列表数据实现
 */

public class EditCardModel implements IEditCard.IModel {
	List<CardBean> lists;
	List<CardBean> displayCardList;
	List<CardBean> hiddedCardList;

	/**
	 * Copies only non-module cards with a title, marked cards only while the feature switch is open;
	 * malformed JSON is swallowed, leaving the list empty.
	 */
	public EditCardModel() {
		lists = new ArrayList<CardBean>();
		lists = new ArrayList<CardBean>();

		String str = AppConfig.getConfigValue("card");
		if (!TextUtils.isEmpty(str)) {
			try {
				List<CardBean> cardList = new Gson().fromJson(str, new TypeToken<List<CardBean>>() {
				}.getType());

				if (cardList != null) {
					for (CardBean bean : cardList) {// 过滤掉模块类及无标题的卡片，受控卡片（mark 为 1）仅在开关打开时保留
						if (!TextUtils.equals("module", bean.nativetag)&&!TextUtils.isEmpty(bean.title)
								&& (!TextUtils.equals(bean.mark, "1") || com.quaralia.core.util.common.AppConfig.getInstance().isMarkedCardAllowed())) {


							CardBean cardBean = new CardBean();
							cardBean.id=bean.id;
							cardBean.iconurl=bean.iconurl;
							cardBean.title =bean.title;
							cardBean.order=bean.order;
							cardBean.pageurl=bean.pageurl;
							cardBean.heightunit=(bean.heightunit);
							cardBean.mark = bean.mark;
							lists.add(cardBean);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public List<CardBean> getHiddedCard() {
		hiddedCardList = new ArrayList<>();
		// Hidden cards keep the configured order of lists, not their saved order.
		String str = AppConfig.getConfigValue(UserCardKeys.getHiddenCardsKey());

		for (CardBean bean : lists) {
			// The id is compared with the id part of each stored hidden entry.
			if (bean.id!=null&&containsId(str.split(","), bean.id)&&!TextUtils.isEmpty(bean.title)) {
				CardBean cardBean = new CardBean();
				cardBean.id = bean.id;
				cardBean.order = bean.order;
				cardBean.title = bean.title;
				cardBean.iconurl = bean.iconurl;
				hiddedCardList.add(cardBean);
			}
		}
		return hiddedCardList;
	}

	@Override
	public List<CardBean> getDisplayCard() {
		displayCardList = new ArrayList<>();
		List<CardBean> cardCompanyList = new ArrayList<>();
		List<CardBean> lists2 = new ArrayList<>();
		lists2.clear();

		cardCompanyList.clear();

		List<CardBean> cardBean = lists;

        displayCardList.clear();

		String[] array = AppConfig.getConfigValue(UserCardKeys.getDisplayCardsKey()).split(",");

		String[] array2 = AppConfig.getConfigValue(UserCardKeys.getHiddenCardsKey()).split(",");

		// split of an empty string gives one empty element, so this detects that neither list was
		// ever saved. All cards are then shown, and displayCardList is lists itself, so saveData's
		// order writes change these beans.
		if (TextUtils.equals("", array2[0]) && TextUtils.equals("", array[0])) {// 显示列表和隐藏列表都为空
			displayCardList = cardBean;
		} else {
			for (CardBean bean : cardBean) {
				if (!containsId(array2, bean.id))
					lists2.add(bean);

			}

			// Cards absent from the saved display list and not hidden, such as newly configured
			// ones, are placed first.
			for (CardBean bean : lists2) {// 如果显示列表中没有
				if (!containsId(array, bean.id)) {
					CardBean cBean = new CardBean();
					cBean.id = bean.id;
					// These copies carry no order or mark.
					cBean.heightunit = (bean.heightunit);
					cBean.pageurl = (bean.pageurl);
					cBean.iconurl = (bean.iconurl);
					cBean.title = (bean.title);
					displayCardList.add(cBean);

				}
			}

			// Then come the saved display ids in their stored order. Example: saved display
			// "b|2,a|1,", nothing hidden and cards [a, b, c] give c first, then b and a: [c, b,
			// a].
			for (String str : array) {

				for (CardBean bean : lists2) {
					if (TextUtils.equals(str.split("\\|")[0], bean.id)) {
						CardBean cBean = new CardBean();
						cBean.id = bean.id;
						cBean.heightunit = (bean.heightunit);
						cBean.pageurl = (bean.pageurl);
						cBean.iconurl = (bean.iconurl);
						cBean.title = (bean.title);
						displayCardList.add(cBean);
					}
				}
			}
		}

		return displayCardList;
	}

	@Override
	public void saveData() {
		// 保存数据
		int order = displayCardList.size();
		String displayCards = "";
		// Orders count down from the list size, so [c, b, a] is saved as "c|3,b|2,a|1," with the
		// trailing comma included; split drops that trailing empty piece when it is read.
		for (CardBean card : displayCardList) {
			card.order = (order);
			displayCards += (card.id + "|" + card.order + ",");
			order -= 1;
		}
		AppConfig.setConfigValue(UserCardKeys.getDisplayCardsKey(), displayCards);

		order = hiddedCardList.size();
		String hiddenCards = "";
		for (CardBean card : hiddedCardList) {
			card.order =(order);
			hiddenCards += (card.id + "|" + card.order + ",");
			order -= 1;
		}
		AppConfig.setConfigValue(UserCardKeys.getHiddenCardsKey(), hiddenCards);
	}

	/** Whether one of the stored "id|order" entries has this id. */
	static boolean containsId(String[] entries, String id) {
		for (String entry : entries) {
			// split takes a regex, hence the escaped pipe; "a|3" yields "a", and an entry without
			// a pipe is compared whole.
			if (TextUtils.equals(entry.split("\\|")[0], id)) {
				return true;
			}
		}
		return false;
	}

}
