/*
 * Builds the settings page as cards of clickable rows and handles taps on them. The model supplies
 * a list of groups, and each non-empty group becomes a card. A card has full-width lines at its
 * top and bottom and indented lines between rows. Each row button is tagged with ITEM_TAG, or with
 * ITEM_TEXT when no tag is given. onClick compares that tag with localized strings to open
 * notification or incoming-call settings, clear caches, open the IM plugin's settings page, or
 * confirm logout. The cache tip view is tagged with its row text plus "_tip" so clearCahce can
 * find it later.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.dl.impl.ISetting;
import com.quaralia.dl.model.SettingModel;
import com.quaralia.dl.view.ComingCallSettingActivity;
import com.quaralia.dl.view.NotificationSettingActivity;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPresenter implements View.OnClickListener, ISetting.IPresenter {
    private PageControl pageControl;
    private ISetting.IView settingView;
    private ISetting.IModel model;
    /**
     * Left inset, in pixels, for the divider lines between rows.
     */
    private int padding;
    /**
     * Gap in pixels below each card.
     */
    private int margin;


    public SettingPresenter(PageControl pageControl, ISetting.IView settingView) {
        this.pageControl = pageControl;
        this.settingView = settingView;
        this.model = new SettingModel(pageControl.getContext());
        // Pixel sizes are read once here and reused for every card and divider.
        padding = pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        margin = pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    @Override
    public void start() {
        settingView.addItemView(model.getItemLists());
    }

    @Override
    public void addItemView(LinearLayout containerView, List<List<Map<String, String>>> lists) {
        // A null list adds nothing, and addView drops empty groups. Each call appends to the
        // container without clearing it first.
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                addView(containerView, lists.get(i));
            }
        }
    }

    @Override
    public void clearCahce() {
        // Sizes are measured before anything is cleared, so the prompt can show what will be
        // freed: oldCacheSize covers the image loader's disk cache and otherCache the StorageUtil
        // total.
        final String oldCacheSize = FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String otherCache = StorageUtil.getCacheSizeText();
        DialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext()
                .getString(R.string.set_clear_cache_confirm), String
                .format(pageControl.getContext()
                        .getString(R.string.set_clear_cache_prompt), oldCacheSize, otherCache), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the memory and disk image caches, the StorageUtil cache, the app
                // cache directory and both WebView databases are removed before the success toast.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                StorageUtil.clearCache();
                FileOpenUtil.deleteFile(new File(pageControl.getContext().getCacheDir().getAbsolutePath()));
                pageControl.getContext().deleteDatabase("webview.db");
                pageControl.getContext().deleteDatabase("webviewCache.db");
                pageControl.toast(pageControl.getContext().getString(R.string.set_clear_cache_success));
                // The tip view is found by the "_tip" tag that addView sets, which happens only
                // when the clear-cache row has a non-empty ITEM_TIP.
                TextView tvCache = (TextView) pageControl.getRootView().findViewWithTag(pageControl.getContext()
                        .getString(R.string.set_clear_cache) + "_tip");
                // The new tip adds the remaining disk cache bytes to StorageUtil.getCacheSize
                // before formatting, rather than joining two formatted texts as the prompt does.
                tvCache.setText(FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()) + StorageUtil
                        .getCacheSize()));
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        // Tags are compared with localized strings, so a row's ITEM_TAG or ITEM_TEXT must equal
        // the resource text exactly to be handled; a tag that matches none of them does nothing.
        String tag = (String) v.getTag();
        if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_notification))) {
            NotificationSettingActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.coming_call_title))) {
            ComingCallSettingActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_clear_cache))) {
           clearCahce();
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_im_chat))) {
            Map<String, String> map = new HashMap<>();
            // Asks the IM plugin's "provider" to open a new page with method "goSetting"; success
            // needs no action, and only a failure message is shown.
            map.put("method", "goSetting");
            PluginManager.getInstance().invoke(pageControl.getContext(), model.getIMPluginName(), "provider", "openNewPage", map, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    pageControl.toast(errorMsg);
                }
            });
        } else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.user_btn_logout))) {
            DialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext()
                    .getString(R.string.prompt), pageControl.getContext().getString(R.string.user_quit), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppContext.getInstance().logout(pageControl.getContext());
                }
            }, null);
        }
    }

    private void addView(LinearLayout containerView, List<Map<String, String>> items) {
        // Null or empty groups add no card, so no bare divider lines appear.
        if (items == null || items.isEmpty()) {
            return;

        }
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        LinearLayout card = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, which gives the gap between one card and the next.
        cardParams.setMargins(0, 0, 0, margin);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setLayoutParams(cardParams);
        card.addView(getLine(true));
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> map = items.get(i);

            View view = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            // An inner divider goes before every row but the first, so n rows get n-1 inner lines
            // plus the two full-width outer lines; three rows give top, row, inner, row, inner,
            // row, bottom.
            if (i != 0) {
                card.addView(getLine(false));
            }
            String item_text = map.get("ITEM_TEXT");
            TextView tvText = (TextView) view.findViewById(com.quaralia.ui.R.id.tv_text);
            tvText.setText(item_text);
            // The logout row is recognized by its text: it is drawn red and centered, and its
            // right arrow is hidden.
            if (TextUtils.equals(pageControl.getContext().getString(R.string.user_btn_logout), item_text)) {//退出登录
                tvText.setTextColor(Color.RED);
                view.findViewById(R.id.iv_right).setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) tvText.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (!TextUtils.isEmpty(map.get("ITEM_TIP"))) {
                TextView tvTip = (TextView) view.findViewById(R.id.tv_tips);
                tvTip.setText(map.get("ITEM_TIP"));
                // Tagging the tip with its row text plus "_tip" is what lets clearCahce find it
                // and update it later.
                tvTip.setTag(map.get("ITEM_TEXT") + "_tip");
            }
            View btn = view.findViewById(R.id.rl_btn);
            // A non-empty ITEM_TAG overrides the text as the click key, so a row can show one
            // label but be routed by another.
            if (!TextUtils.isEmpty(map.get("ITEM_TAG"))) {
                btn.setTag(map.get("ITEM_TAG"));
            } else {
                btn.setTag(map.get("ITEM_TEXT"));
            }
            btn.setOnClickListener(this);
            btn.setBackgroundResource(com.quaralia.ui.R.drawable.frm_click_listitem_bg);
            card.addView(view);
        }
        card.addView(getLine(true));
        containerView.addView(card);
    }

    private View getLine(boolean topOrBottom) {
        LinearLayout line = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        if (!topOrBottom) {
            params.setMargins(padding, 0, 0, 0);
        }
        line.setLayoutParams(params);
        line.setBackgroundResource(R.color.line);
        return line;
    }
}
