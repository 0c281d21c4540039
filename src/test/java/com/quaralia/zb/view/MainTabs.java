package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs zhangsan in through the login screen, opens Main as login does and moves between its tabs;
 * reads what a screen shows.
 */
public final class MainTabs {

    /**
     * Static helpers only; never instantiated.
     */
    private MainTabs() {
    }

    public static MainActivity loginAndOpenMain() throws Exception {
        AppTestSupport.server();
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Zs@123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        Intent next = nextStarted();
        while (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        // Main is built from the intent login started, so it gets the extras login passes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Drains the queue so that later started() calls see only starts made after Main opened.
        while (nextStarted() != null) {
            // the permission requests of the first start
        }
        return main;
    }

    /** Waits as AppTestSupport.waitUntil does, with the clock moving on so lists lay out their rows. */
    public static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitUntil(what, () -> {
            // The clock moves 50 ms before every check, so posted layout work runs between polls.
            advance(50);
            return condition.call();
        });
    }

    /** The next started screen of that class, which must have started (other starts are skipped). */
    public static Intent started(Class<?> screen) {
        Intent next = started(screen.getSimpleName());
        assertNotNull(screen.getSimpleName() + " started", next);
        return next;
    }

    /** The next started screen of that class (simple name), skipping other starts such as permission requests; or null. */
    public static Intent started(String screen) {
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            // Implicit intents such as permission requests have no component. Matching on "." plus
            // the simple name keeps a class whose name merely ends the same way from matching.
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("." + screen)) {
                return next;
            }
        }
        return null;
    }

    /** Taps the bottom tab and lets the page load. */
    public static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.ll_tab)).getChildAt(index).performClick();
        // 500 ms lets the tapped page load before callers read it.
        advance(500);
    }

    /** Visible texts under the view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden group hides its children too, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only what a user sees.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first visible view under root that shows exactly this text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first, so the first match in screen order wins. contentEquals compares the
        // CharSequence as shown, spans included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (direct child of a list) that shows this text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        // The row is the ancestor whose parent is the RecyclerView; with no match, null comes
        // back.
        while (view != null && !(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Items of the list dialog on top. */
    public static List<String> listItems() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Chooses an item of the list dialog on top. */
    public static void choose(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = listItems().indexOf(item);
        // getView builds a fresh row, since the dialog's list may have no laid-out children yet;
        // the index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        advance(100);
    }

    /** The positive button of the dialog on top. */
    public static void confirm() {
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last showing AlertDialog in shown order is taken as the one on top.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown = (AlertDialog) dialog;
            }
        }
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(100);
    }
}
