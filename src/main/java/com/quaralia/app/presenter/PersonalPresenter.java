/*
 * Builds the personal page: a header with the user's name, department and avatar id from
 * AppConfig, followed by menu cards from the model. Each inner list becomes one vertical card with
 * full-width dividers at top and bottom and inset dividers between rows. Every row's clickable
 * area gets a string tag and routes taps to this presenter's onClick. onClick opens an Activity by
 * matching that tag against menu string resources.
 */
package com.quaralia.app.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.MainSettingContract;
import com.quaralia.app.message.MineMenuPresenter;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;
import java.util.Map;

public class PersonalPresenter implements View.OnClickListener, MainSettingContract.MainSettingPresenter
{
    private PageControl control;
    private MainSettingContract.MainSettingCallback view;
    private MainSettingContract.MainSettingModel model;
    private int itemMarginLr;
    private int cardSpacing;

    public PersonalPresenter(PageControl pageControl, MainSettingContract.MainSettingCallback callback)
    {
        control = pageControl;
        view = callback;
        model = new MineMenuPresenter(pageControl.getContext());
        // Pixel sizes are read once here: the left inset for inner dividers and the gap below each
        // card.
        itemMarginLr = control.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        cardSpacing = control.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    @Override
    public void start()
    {
        String userName = AppConfig.getInstance().getUserInfo().optString("displayname");
        String userDept = AppConfig.getInstance().getUserInfo().optString("ouname");
        String avatar = AppConfig.getInstance().getUserGuid();
        view.showMyInfo(userName, userDept, avatar);
        view.addItemView(model.getItemLists());
    }

    @Override
    public void addItemView(LinearLayout layout, List<List<Map<String, String>>> list)
    {
        // A null outer list adds nothing; null or empty groups are skipped inside addCardGroup.
        if (list != null) for (List<Map<String, String>> group : list)
        {
            addCardGroup(layout, group);
        }
    }

    private void addCardGroup(LinearLayout layout, List<Map<String, String>> list)
    {
        if (list == null || list.isEmpty())
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(control.getContext());
        LinearLayout group = new LinearLayout(control.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the bottom margin separates consecutive
        // cards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, 0, 0, cardSpacing);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setLayoutParams(params);
        // A group of three items yields seven children: full divider, row, inset divider, row,
        // inset divider, row, full divider.
        group.addView(createDivider(true));
        for (int i = 0; i < list.size(); i++)
        {
            Map<String, String> data = list.get(i);
            View row = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            if (i != 0)
            {
                group.addView(createDivider(false));
            }
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            // ITEM_ICON holds a drawable resource id as decimal text; a missing or non-numeric
            // value makes parseInt throw.
            icon.setImageResource(Integer.parseInt(data.get("ITEM_ICON")));
            ((TextView) row.findViewById(R.id.tv_text)).setText(data.get("ITEM_TEXT"));
            if (!TextUtils.isEmpty(data.get("ITEM_TIP")))
            {
                ((TextView) row.findViewById(R.id.tv_tips)).setText(data.get("ITEM_TIP"));
            }
            View rl_btn = row.findViewById(R.id.rl_btn);
            // The tag prefers ITEM_TAG and falls back to ITEM_TEXT, and onClick compares it with
            // menu string resources, so a row without ITEM_TAG needs its text to equal one of
            // those titles to open anything.
            if (!TextUtils.isEmpty(data.get("ITEM_TAG")))
            {
                rl_btn.setTag(data.get("ITEM_TAG"));
            }
            else
            {
                rl_btn.setTag(data.get("ITEM_TEXT"));
            }
            // The listener sits on rl_btn rather than the row root, so only that area reacts to
            // taps.
            rl_btn.setOnClickListener(this);
            rl_btn.setBackgroundResource(R.drawable.frm_click_listitem_bg);
            group.addView(row);
        }
        group.addView(createDivider(true));
        layout.addView(group);
    }

    private View createDivider(boolean noMarginLr)
    {
        LinearLayout divider = new LinearLayout(control.getContext());
        // Each divider is one pixel high and full width; inset dividers get only a left margin.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        if (!noMarginLr)
        {
            linearParams.setMargins(itemMarginLr, 0, 0, 0);
        }
        divider.setLayoutParams(linearParams);
        divider.setBackgroundResource(R.color.line);
        return divider;
    }

    @Override
    public void onClick(View view)
    {
        // The tag set in addCardGroup is a String; a tag that matches none of the five titles is
        // ignored.
        String tag = (String) view.getTag();
        if (TextUtils.equals(tag, control.getContext().getString(R.string.set_myfile)))
        {
            FileManageActivity.go(control.getContext());
        }
        else if (TextUtils.equals(tag, control.getContext().getString(R.string.set_account_save)))
        {
            SecuritySettingActivity.go(control.getContext());
        }
        else if (TextUtils.equals(tag, control.getContext().getString(R.string.feedback_title)))
        {
            FeedbackActivity.go(control.getContext());
        }
        else if (TextUtils.equals(tag, control.getContext().getString(R.string.about_title)))
        {
            AboutActivity.go(control.getContext());
        }
        else if (TextUtils.equals(tag, control.getContext().getString(R.string.set_title)))
        {
            SettingActivity.go(control.getContext());
        }
    }
}
