package com.quaralia.zb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.ObservableScrollView;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.impl.IMainModule;
import com.quaralia.zb.presenter.MainModulePresenter;
import com.quaralia.zb.widget.modulecard.ModuleCard;
import com.quaralia.zb.widget.modulecard.ShortcutCard;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 工作台Fragment: the Home tab. It shows the date, the shortcut menus, the module grid card and the
 * H5 cards of the "card" config in the order the user chose in EditCardActivity.
 */
public class MainModuleFragment extends BaseFragment implements IMainModule.IView {

    LinearLayout llSloganParent;
    LinearLayout llNbbarParent;
    TextView tvDate;
    TextView tvWeek;
    ImageView ivBg;
    LinearLayout llContainer;
    ObservableScrollView sv;
    View flag;
    LinearLayout llEditCard;

    private IMainModule.IPresenter presenter;
    private ShortcutCard shortcutCard;
    private ModuleCard moduleCard;
    /**
     * Card id to its view, in the order the cards were built; the model removes hidden cards.
     */
    private Map<String, View> cardViews = new LinkedHashMap<>();

    public static MainModuleFragment newInstance() {
        MainModuleFragment fragment = new MainModuleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_main_module_fragment);
        pageControl.getNbBar().hide();
        Date now = new Date();
        // Locale.CHINA gives Chinese weekday names. The date is read once here and not refreshed
        // if the fragment outlives midnight.
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now));
        tvWeek.setText(new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
        presenter = new MainModulePresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void showModule() {
        // Both overloads only scroll to the top. The module name is ignored.
        sv.scrollTo(0, 0);
    }

    @Override
    public void showModule(String modulename) {
        showModule();
    }

    @Override
    public void showShortcutMenu() {
        if (shortcutCard == null) {
            // Built once, later only refreshed, so updateCards always adds the same instance.
            shortcutCard = new ShortcutCard(pageControl);
        } else {
            shortcutCard.updateData();
        }
    }

    @Override
    public void showView(List<CardBean> cardBeens) {
        // Cleared before the null check, so a null list leaves no H5 cards.
        cardViews.clear();
        if (cardBeens == null) {
            return;
        }
        for (CardBean bean : cardBeens) {
            // The native "module" card is built only once. A bean that is neither "module" nor has
            // a pageurl gets no view.
            if (TextUtils.equals("module", bean.nativetag)) {
                if (moduleCard == null) {
                    moduleCard = new ModuleCard(pageControl, null);
                }
            } else if (!TextUtils.isEmpty(bean.pageurl)) {
                newCardView(bean);
            }
        }
    }

    private View newCardView(CardBean bean) {
        EJSCardView cardView = new EJSCardView(getContext());
        // Ids from generateViewId never clash with resource ids or with each other.
        cardView.setId(View.generateViewId());
        cardView.setTag(bean);
        // A later bean with the same id replaces the earlier view.
        cardViews.put(bean.id, cardView);
        return cardView;
    }

    @Override
    public Map<String, View> getCardView() {
        // The map itself is returned, not a copy, so removals made through it change what
        // updateCards finds.
        return cardViews;
    }

    /**
     * Lays out the shortcut menus, the module grid and the shown H5 cards in the user's order, and
     * refreshes the module grid from the server.
     */
    @Override
    public void updateCards(Context mContext) {
        // Everything is removed and added again, so the order always follows getEditCardList.
        llContainer.removeAllViews();
        if (shortcutCard != null) {
            llContainer.addView(shortcutCard);
        }
        if (moduleCard != null) {
            llContainer.addView(moduleCard);
            moduleCard.updateServerData();
        }
        // Card height is unit × heightunit, with values below 1 treated as 1. For example, a unit
        // of 100px and heightunit 3 gives 300px, and heightunit 0 gives 100px.
        int unit = getResources().getDimensionPixelSize(R.dimen.wpl_module_min_height);
        for (CardBean bean : presenter.getEditCardList()) {
            View card = cardViews.get(bean.id);
            // A card hidden in EditCardActivity lost its view (the model drops it); shown again,
            // it gets a new one.
            if (card == null && !TextUtils.isEmpty(bean.pageurl)) {
                card = newCardView(bean);
            }
            if (card != null) {
                llContainer.addView(card);
                // The page goes into the card once the card is on screen, so its container exists.
                CardBean cardBean = (CardBean) card.getTag();
                ((EJSCardView) card).showFragment((AppCompatActivity) getActivity(), new EJSBean(cardBean.pageurl),
                        unit * Math.max(1, cardBean.heightunit));
            }
        }
    }

    public void goEditCardActivity() {
        EditCardActivity.goForResult(this, EditCardActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EditCardActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The list is reloaded before the cards are laid out again, so the user's new order
            // and visibility apply.
            presenter.updateList();
            updateCards(getContext());
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK && moduleCard != null) {
            // ModuleCardManageActivity saved the favourites: the grid is read again.
            moduleCard.updateLocalData();
        } else if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra gives null, which openScanResult ignores.
            openScanResult(data.getStringExtra(ScanCaptureActivity.SCAN_RESULT));
        }
    }

    /**
     * A scanned code from the scan module: a PC-client login where ccim is enabled (a page if ccim
     * refuses it), else the page it names.
     */
    private void openScanResult(final String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        if (com.quaralia.core.util.common.AppConfig.getInstance().isPluginEnabled("ccim")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "goOtherClientLogin");
            params.put("qrcoderesult", qrCode);
            PluginManager.getInstance().invoke(getContext(), "ccim.provider.openNewPage", params, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                    // Only a refusal from ccim falls back to opening the code as a page. Success
                    // needs nothing more here.
                    openPage(qrCode);
                }
            });
        } else {
            openPage(qrCode);
        }
    }

    private void openPage(String pageurl) {
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", pageurl);
        PluginManager.getInstance().invoke(getContext(), "ejs.provider.openNewPage", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                // The plugin's error message is shown as a toast, and no other fallback follows.
                toast(errorMsg);
            }
        });
    }
}
