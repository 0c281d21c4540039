/*
 * Builds the settings page from the model's groups of item maps and handles clicks on their rows.
 * Each group becomes a vertical card with full-width lines at top and bottom and inset lines
 * between rows. Each row's clickable area is tagged with ITEM_TAG, or ITEM_TEXT when that is
 * empty, and this presenter, as the click listener, matches that tag against localized strings. A
 * row with a tip gets its tip view tagged ITEM_TEXT plus "_tip", which clearCahce uses to refresh
 * the size after clearing.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.project.view.CZLoginActivity;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.ISetting;
import com.quaralia.zb.model.SettingModel;
import com.quaralia.zb.view.ComingCallSettingActivity;
import com.quaralia.zb.view.NotificationSettingActivity;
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
     * padding is the left inset of separator lines between rows, and margin is the bottom gap
     * after each card. Both are read once, in pixels, in the constructor.
     */
    private int padding;
    private int margin;


    public SettingPresenter(PageControl pageControl, ISetting.IView settingView) {
        this.pageControl = pageControl;
        this.settingView = settingView;
        model = new SettingModel(pageControl.getContext());
        padding = pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        margin = pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }


    @Override
    public void start() {
        // Hands the model's item groups to the view to be laid out.
        settingView.addItemView(model.getItemLists());

    }

    @Override
    public void addItemView(LinearLayout linearLayout, List<List<Map<String, String>>> mapLists) {
        // A null list adds nothing. Each inner list becomes one card, in order, and addView skips
        // empty ones.
        if (mapLists != null) {
            for (int i = 0; i < mapLists.size(); i++) {
                addView(linearLayout, mapLists.get(i));
            }
        }
    }

    @Override
    public void clearCahce() {
        // Sizes are measured before clearing, so the dialog shows both sizes to be freed.
        String oldCacheSize = FileOpenUtil.formatSize(FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String oldMemorySize = FileOpenUtil.formatSize(StorageUtil.getCacheSize());
        DialogUtil.showConfirmDialog(pageControl.getContext(),
                pageControl.getContext().getString(R.string.set_clear_cache_confirm),
                String.format(pageControl.getContext().getString(R.string.set_clear_cache_prompt), oldCacheSize, oldMemorySize),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        StorageUtil.clearCache();
                        // Besides the image and storage caches, this deletes the app cache
                        // directory and the two webview databases.
                        FileOpenUtil.deleteFile(new File(pageControl.getContext().getCacheDir().getAbsolutePath()));

                        pageControl.getContext().deleteDatabase("webview.db");
                        pageControl.getContext().deleteDatabase("webviewCache.db");
                        pageControl.toast(pageControl.getContext().getString(R.string.set_clear_cache_success));
                        // Finds the tip view tagged in addView from the cache row's text, then
                        // shows the new total of disk cache plus StorageUtil cache.
                        TextView tv = (TextView) pageControl.getRootView()
                                .findViewWithTag(pageControl.getContext().getString(R.string.set_clear_cache) + "_tip");
                        tv.setText(FileOpenUtil.formatSize(
                                FileOpenUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()) + StorageUtil.getCacheSize()));
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        // Tags set in addView are strings, so the cast holds for rows built there. Checks run in
        // order, and an unmatched tag does nothing.
        String tag = (String) v.getTag();
        if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_notification))) {
            //消息提醒设置
            NotificationSettingActivity.go(pageControl.getContext());
        }
        else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.coming_call_title))) {//来电提醒
            ComingCallSettingActivity.go(pageControl.getContext());
        }
        else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_clear_cache))) {//清除缓存
            clearCahce();
        }
        else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.set_im_chat))) {//IM聊天设置
            Map<String, String> map = new HashMap<>();
            map.put("method", "goSetting");
            // Asks the IM plugin to open its settings page by passing method "goSetting". The
            // success callback does nothing; a failure shows the plugin's message.
            PluginManager.getInstance().invoke(pageControl.getContext(), model.getIMPluginName(), "provider",
                    "openNewPage", map, new ResponseCallback2<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject jsonObject) {

                        }

                        @Override
                        public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                            pageControl.toast(s);
                        }
                    });
        }
        else if (TextUtils.equals(tag, pageControl.getContext().getString(R.string.user_btn_logout))) {//退出登录
            DialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt),
                    pageControl.getContext()
                            .getString(R.string.user_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // usertype is set to "0" before logout.
                            com.quaralia.core.config.AppConfig.setConfigValue("usertype", "0");
                            FrmApplication.getInstance().logout(pageControl.getContext());
                        }
                    }, null);
        }
        else if (TextUtils.equals(tag, "立即登录")) {
            CZLoginActivity.go(pageControl.getContext(), false);
        }
    }

    private void addView(LinearLayout linearLayout, List<Map<String, String>> mapList) {
        if (mapList == null || mapList.isEmpty())
            return;
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        // One card: a vertical LinearLayout at full width with margin pixels below it.
        LinearLayout ll_item = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpl.setMargins(0, 0, 0, margin);
        ll_item.setOrientation(LinearLayout.VERTICAL);
        ll_item.setLayoutParams(lpl);
        // Line order per card: full line, rows separated by inset lines, full line. Three items
        // give full, row, inset, row, inset, row, full.
        ll_item.addView(getLine(true));
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map = mapList.get(i);
            View view = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            if (i != 0)
                ll_item.addView(getLine(false));
            String text = map.get("ITEM_TEXT");
            TextView tv_text = (TextView) view.findViewById(com.quaralia.ui.R.id.tv_text);
            tv_text.setText(text);
            // Logout and login rows are drawn in red, with the arrow hidden and the text centred.
            if (TextUtils.equals(pageControl.getContext().getString(R.string.user_btn_logout), text) || TextUtils.equals("立即登录", text)) {
                tv_text.setTextColor(Color.RED);
                view.findViewById(R.id.iv_right).setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) tv_text.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (!TextUtils.isEmpty(map.get("ITEM_TIP"))) {
                TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
                tv_tips.setText(map.get("ITEM_TIP"));
                // This tag is what clearCahce searches for to update the shown cache size.
                tv_tips.setTag(map.get("ITEM_TEXT") + "_tip");
            }
            View rl_btn = view.findViewById(R.id.rl_btn);
            // ITEM_TAG, when present, overrides ITEM_TEXT as the value onClick dispatches on.
            if (!TextUtils.isEmpty(map.get("ITEM_TAG")))
                rl_btn.setTag(map.get("ITEM_TAG"));
            else
                rl_btn.setTag(map.get("ITEM_TEXT"));
            rl_btn.setOnClickListener(this);
            rl_btn.setBackgroundResource(com.quaralia.ui.R.drawable.frm_click_listitem_bg);
            ll_item.addView(view);
        }
        ll_item.addView(getLine(true));
        linearLayout.addView(ll_item);
    }

    private View getLine(boolean fullLine) {
        LinearLayout view = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!fullLine)
            lpl.setMargins(padding, 0, 0, 0);
        view.setLayoutParams(lpl);
        view.setBackgroundResource(R.color.line);
        return view;
    }

}
