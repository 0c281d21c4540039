/*
 * Builds the main settings screen as stacked cards of rows and routes taps on those rows to other
 * screens. The constructor creates the model and reads two pixel sizes once. start() passes the
 * user's display name, unit name and head image URL to the view, then hands it the model's grouped
 * item lists. addItemView turns each inner list into one card. Each card has full-width lines at
 * its top and bottom and indented lines between rows. Each row's click area carries a tag string,
 * and onClick matches that tag against localized titles to pick the screen to open.
 */
package com.quaralia.zb.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.IMainSetting;
import com.quaralia.zb.model.MainSettingModel;
import com.quaralia.zb.view.AboutActivity;
import com.quaralia.zb.view.FileManageActivity;
import com.quaralia.zb.view.SecuritySettingActivity;
import com.quaralia.zb.view.SettingActivity;

import java.util.List;
import java.util.Map;

/**
 * Acts as both the screen presenter and the single click listener for every row it builds.
 */
public class MainSettingPresenter
        implements View.OnClickListener, IMainSetting.IPresenter {
    private IMainSetting.IModel model;
    private IMainSetting.IView settingView;
    private PageControl pageControl;
    private int padding;//left indent of the inner divider lines.
    private int margin;//distance of between items.

    public MainSettingPresenter(PageControl pageControl, IMainSetting.IView settingView) {
        this.pageControl = pageControl;
        this.settingView = settingView;
        // The model built here is the source of the grouped item lists used by start() and
        // getItemList().
        model = new MainSettingModel(pageControl.getContext());
        // Both sizes are read once in pixels, so every divider indent and every gap between cards
        // uses the same values.
        padding = pageControl.getContext().getResources()
                .getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        margin = pageControl.getContext().getResources()
                .getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    @Override
    public void start() {
        String myname = AppConfig.getInstance().getUserInfo().optString("displayname");
        String department = AppConfig.getInstance().getUserInfo().optString("ouname");
        // The head image URL from AppConfig is what goes into the third argument of showMyInfo.
        String phone = AppConfig.getInstance().getHeadUrl();
        //设置    
        settingView.showMyInfo(myname, department, phone);
        // The model's item lists go to the view here; the rows themselves are built by
        // addItemView.
        settingView.addItemView(model.getItemLists());
    }

    @Override
    public List<List<Map<String, String>>> getItemList() {
        return model.getItemLists();
    }

    @Override
    public void setItemList(List<List<Map<String, String>>> list) {
        model.setItemList(list);
    }

    @Override
    public void addItemView(LinearLayout lltCenterlayout, List<List<Map<String, String>>> list) {

        // A null list adds nothing. Each inner list becomes one card, appended to the layout in
        // list order.
        if (list != null) {
            for (List<Map<String, String>> innerList : list) {
                addView(lltCenterlayout, innerList);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag comes from addView: ITEM_TAG when it is non-empty, otherwise ITEM_TEXT. A tag
        // that matches none of the five titles below opens nothing.
        String item = (String) view.getTag();

        if (TextUtils.equals(item, pageControl.getContext().getString(R.string.set_myfile))) {
            FileManageActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(item, pageControl.getContext().getString(R.string.set_account_save))) {
            SecuritySettingActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(item, pageControl.getContext().getString(R.string.feedback_title))) {
            // The feedback page opens in the web loader, using the "feedback_url" value read
            // through the core.config AppConfig. This is a different class from the imported
            // util.common AppConfig.
            EJSWebLoader.go(pageControl.getContext(), com.quaralia.core.config.AppConfig.getConfigValue("feedback_url"));
        } else if (TextUtils.equals(item, pageControl.getContext().getString(R.string.about_title))) {
            AboutActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(item, pageControl.getContext().getString(R.string.set_title))) {
            SettingActivity.go(pageControl.getContext());
        }

    }

    /**
     * 一组Item。
     */
    private void addView(LinearLayout lltCenterlayout, List<Map<String, String>> list) {
        // A null or empty group returns before any container is made, so no empty card or lone
        // divider lines appear.
        if (list == null || list.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        LinearLayout view = new LinearLayout(pageControl.getContext());
        // The card fills the parent's width, and its bottom margin is the gap that separates it
        // from the next card.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 0, 0, margin);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(linearParams);

        // The top divider has no left indent.
        view.addView(getLine(true));

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            // The row is inflated with no parent, so it is not attached yet; it joins the card
            // after its separator below.
            View itemView = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            // A separator goes before every row except the first. For three rows the card holds
            // top line, row, line, row, line, row, bottom line: four lines in all.
            if (i != 0) {
                view.addView(getLine(false));
            }

            //初始化view
            ImageView icon = (ImageView) itemView.findViewById(com.quaralia.sm.R.id.icon);
            icon.setVisibility(View.VISIBLE);
            // ITEM_ICON must hold a drawable resource id as decimal text; a missing or non-numeric
            // value makes parseInt throw NumberFormatException.
            icon.setImageResource(Integer.parseInt(map.get("ITEM_ICON")));
            TextView text = (TextView) itemView.findViewById(com.quaralia.ui.R.id.tv_text);
            text.setText(map.get("ITEM_TEXT"));
            // The tip is only set when it is non-empty; otherwise the tip view keeps whatever the
            // layout gives it.
            if (!TextUtils.isEmpty(map.get("ITEM_TIP"))) {
                ((TextView) itemView.findViewById(R.id.tv_tips)).setText(map.get("ITEM_TIP"));
            }
            View rlBtn = itemView.findViewById(R.id.rl_btn);
            if (!TextUtils.isEmpty(map.get("ITEM_TAG"))) {
                rlBtn.setTag(map.get("ITEM_TAG"));
            } else {
                rlBtn.setTag(map.get("ITEM_TEXT"));
            }
            // Clicks go to the whole row area rather than to the icon or text alone.
            rlBtn.setOnClickListener(this);
            rlBtn.setBackgroundResource(com.quaralia.ui.R.drawable.frm_click_listitem_bg);

            view.addView(itemView);
        }
        view.addView(getLine(true));//最后一个
        lltCenterlayout.addView(view);
    }

    /**
     * 获取分割线（水平）。
     *
     * @param noIcon 是否放置于左侧是头像的位置下，没有头像。
     */
    private View getLine(boolean noIcon) {
        // Each divider is a 1-pixel-tall, full-width view filled with the line color.
        LinearLayout lineView = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // Inner dividers are indented on the left by padding, while the outer top and bottom lines
        // are not.
        if (!noIcon) {
            lineParam.setMargins(padding, 0, 0, 0);
        }
        lineView.setLayoutParams(lineParam);
        lineView.setBackgroundResource(R.color.line);
        return lineView;
    }
}
