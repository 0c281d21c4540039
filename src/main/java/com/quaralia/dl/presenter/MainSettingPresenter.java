/*
 * Builds the settings page: start shows the user's name, department and department id, then passes
 * the model's item groups to the view, which calls back addItemView with its container. Each inner
 * list becomes one card: a vertical LinearLayout framed by full-width dividers, with indented
 * dividers between rows and a bottom margin separating it from the next card. Each row's clickable
 * area carries a string tag, and onClick routes by comparing that tag with localized strings to
 * open the matching screen.
 */
package com.quaralia.dl.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.storage.KeyValueStore;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.IMainSetting;
import com.quaralia.dl.model.MainSettingModel;
import com.quaralia.dl.view.AboutActivity;
import com.quaralia.dl.view.FileManageActivity;
import com.quaralia.dl.view.SecuritySettingActivity;
import com.quaralia.dl.view.SettingActivity;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

/**
 * 设置
 */
public class MainSettingPresenter implements View.OnClickListener, IMainSetting.IPresenter {

    private PageControl pageControl;
    private IMainSetting.IModel model;
    private IMainSetting.IView settingView;
    /**
     * Left inset, in pixels, of the dividers between rows inside a card.
     */
    private int padding;
    /**
     * Bottom margin, in pixels, between consecutive cards.
     */
    private int margin;

    public MainSettingPresenter(PageControl pageControl, IMainSetting.IView settingView) {
        this.pageControl = pageControl;
        this.settingView = settingView;
        model = new MainSettingModel(pageControl.getContext());
        padding = pageControl.getContext().getResources()
                .getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);// 分割线边距
        margin = pageControl.getContext().getResources()
                .getDimensionPixelSize(R.dimen.wpl_card_item_spacing);// 圆角卡片边距
    }

    @Override
    public void start() {
        //获取个人信息
        String displayname = AppConfig.getInstance().getUserInfo().optString("displayname");
        String ouname = AppConfig.getInstance().getUserInfo().optString("ouname");
        String ouguid = AppConfig.getInstance().getOuGuid();
        settingView.showMyInfo(displayname, ouname, ouguid);

        //添加列表
        settingView.addItemView(model.getItemLists());
    }

    @Override
    public List<List<Map<String, String>>> getItemList() {
        return model.getItemLists();
    }

    @Override
    public void setItemList(List<List<Map<String, String>>> itemLists) {
        model.setItemList(itemLists);
    }

    @Override
    public void addItemView(LinearLayout llitems, List<List<Map<String, String>>> itemlists) {
        // A null list adds nothing; null or empty groups inside it are skipped by addView, so they
        // create no empty card.
        if (itemlists != null) {
            for (int i = 0; i < itemlists.size(); i++) {
                addView(llitems, itemlists.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the ITEM_TAG or, failing that, the ITEM_TEXT set in addView, so an untagged
        // row matches only if its text equals one of these strings; unmatched tags do nothing.
        String tag = (String) v.getTag();
        if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_myfile))) {
            FileManageActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_account_save))) {
            SecuritySettingActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.feedback_title))) {
            // The feedback page address is read from the key-value store at click time, not when
            // the list is built.
            EJSWebLoader.go(pageControl.getContext(), KeyValueStore.getValue("feedback_url"));
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.about_title))) {
            AboutActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_title))) {
            SettingActivity.go(pageControl.getContext());
        }
    }

    /**
     * 添加一组卡片列表项
     */
    private void addView(LinearLayout mainView, List<Map<String, String>> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        LinearLayout ll_items = new LinearLayout(pageControl.getContext());
        // Children for a group of n rows: top line, n rows, n-1 indented lines, bottom line; for
        // example 3 rows give 7 children.
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparam.setMargins(0, 0, 0, margin);
        ll_items.setOrientation(LinearLayout.VERTICAL);
        ll_items.setLayoutParams(layoutparam);
        ll_items.addView(getLine(true));
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> item = items.get(i);
            // Inflated without a parent, so the row's root layout params from XML are not applied.
            View mView = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            if (i != 0) {
                ll_items.addView(getLine(false));
            }
            ImageView iv_file_type = (ImageView) mView.findViewById(com.quaralia.sm.R.id.icon);
            iv_file_type.setVisibility(View.VISIBLE);
            // ITEM_ICON must hold a drawable resource id as a decimal string; a missing or
            // non-numeric value makes parseInt throw and stops building the page.
            iv_file_type.setImageResource(Integer.parseInt(item.get("ITEM_ICON")));
            //设置条目文字
            ((TextView) mView.findViewById(com.quaralia.ui.R.id.tv_text)).setText(item.get("ITEM_TEXT"));
            // With no tip the tips view keeps its layout text.
            if (!TextUtils.isEmpty(item.get("ITEM_TIP"))) {
                ((TextView) mView.findViewById(R.id.tv_tips)).setText(item.get("ITEM_TIP"));
            }
            View rlbtn = mView.findViewById(R.id.rl_btn);
            if (!TextUtils.isEmpty(item.get("ITEM_TAG"))) {
                // Falling back to the display text lets untagged items be routed by their label in
                // onClick.
                rlbtn.setTag(item.get("ITEM_TAG"));
            } else {
                rlbtn.setTag(item.get("ITEM_TEXT"));
            }
            rlbtn.setOnClickListener(this);
            rlbtn.setBackgroundResource(com.quaralia.ui.R.drawable.frm_click_listitem_bg);
            ll_items.addView(mView);
        }
        ll_items.addView(getLine(true));
        mainView.addView(ll_items);
    }

    /**
     * 获取分割线
     *
     * @param fill 是否为长线
     */
    private View getLine(boolean fill) {
        LinearLayout llline = new LinearLayout(pageControl.getContext());
        // Height 1 here is in pixels, so the divider is one physical pixel thick on any screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!fill) {
            // Short lines start padding pixels from the left; full lines span the whole width.
            layoutParams.setMargins(padding, 0, 0, 0);
        }
        llline.setLayoutParams(layoutParams);
        llline.setBackgroundResource(R.color.line);
        return llline;
    }


}
