/*
 * End-to-end tests of Main's Home tab: before each test the launcher runs, login is completed on
 * the login screen, and MainActivity is built from the intent login started. The tests then drive
 * the module grid and its badges, the favourites manager, shortcut menus, scanning, attendance
 * sign-in, the web cards and their editor, the to-do tab and search, reading each screen the app
 * starts from the shadow's queue and building it with Robolectric. Results of those screens go
 * back to Main through receiveResult. Main's controller is a shared field: the @After method
 * destroys it, and tests that change stored config or switch users destroy and rebuild Main
 * themselves. tap, pageOf, inRow and titles are static so other tests can reuse them.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.stub.plugin.StandInPageActivity;
import com.quaralia.stub.plugin.baidumap.MapPickActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.zb.adapter.MainPagerAdapter;
import com.quaralia.zb.bean.CardBean;
import com.quaralia.zb.bean.ModuleBean;
import com.quaralia.zb.db.ModuleDbUtil;
import com.quaralia.zb.widget.modulecard.ModuleCardManageActivity;
import com.quaralia.zb.widget.modulecard.ModuleCardMovement;
import com.quaralia.zb.widget.signin.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab jobs, each from the launcher through login to Main's Home tab, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Kept beside the activity so Main can be paused, stopped and destroyed when a test rebuilds
     * it and at the end of every test.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void launchAndLogIn() throws Exception {
        AppTestSupport.server();
        logIn("zhangsan", "Zs@123456");
    }

    /** From the launcher through login to Main's Home tab. */
    private void logIn(String loginId, String password) throws Exception {
        AppTestSupport.launch(InitActivity.class);
        // After a logout the app config is still stored, but the launcher waits for a new app token.
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("h5-todo-url"))
                && !TextUtils.isEmpty(com.quaralia.core.util.common.AppConfig.getInstance().getToken()));
        advance(3000);
        // The login screen is built from the intent the launcher started, not from a fresh one.
        Intent toLogin = MainTabs.started(LoginActivity.class);
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText(loginId);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login is judged done by the stored login flag, not by any screen change.
        waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        mainScreen = Robolectric.buildActivity(MainActivity.class, MainTabs.started(MainActivity.class)).setup();
        main = mainScreen.get();
        // The grid showing 考勤签到 means the module list has loaded.
        waitUntil("the module grid", () -> MainTabs.find(home(), "考勤签到") != null);
        // Empties the queue of started intents, so each later check reads only what the Home tab
        // starts.
        while (nextStarted() != null) {
            // Only what the Home tab starts from here on counts.
        }
    }

    /**
     * Lets what the last taps posted run (a debounced tap turns taps back on that way) and closes
     * Main, so its fragments leave the event bus before the next test.
     */
    @After
    public void settle() {
        advance(100);
        mainScreen.pause().stop().destroy();
    }

    private View home() {
        return main.getWindow().getDecorView();
    }

    /** Taps the list row or grid cell that shows the text, and lets the screen lay out again. */
    static void tap(View root, String text) {
        // Climbs from the text to the nearest ancestor with a click listener, the row or cell
        // itself; with none, the climb passes the top of the window and fails.
        View view = MainTabs.find(root, text);
        assertNotNull("shown: " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        advance(50);
    }

    /** The page an EJSWebLoader intent opens. */
    static String pageOf(Intent intent) {
        // Web pages are opened with an EJSBean in the "bean" extra, whose pageUrl is the page
        // address.
        return ((EJSBean) intent.getSerializableExtra("bean")).pageUrl;
    }

    /** The view of the given id in the list row that shows the text. */
    static View inRow(View root, String text, int id) {
        View view = MainTabs.find(root, text);
        assertNotNull("row " + text, view);
        // Stops at the nearest ancestor holding the id, so the view comes from the same row as the
        // text and not from a neighbour.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The module titles of a grid or list, in order. */
    static List<String> titles(View root, int titleId) {
        List<String> out = new ArrayList<>();
        collect(root, titleId, out);
        return out;
    }

    private static void collect(View view, int titleId, List<String> out) {
        // Only visible title views are counted, so hidden titles are left out; order is
        // depth-first, which follows the order of rows or cells on screen.
        if (view.getId() == titleId && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titleId, out);
            }
        }
    }

    /** The badge text beside a module of the grid. */
    private String badge(String module) {
        View tips = inRow(home(), module, R.id.tv_tips);
        // A hidden badge reads as "", the same value unread gives when the server has no count, so
        // the two compare directly.
        return tips.getVisibility() == View.VISIBLE ? ((TextView) tips).getText().toString() : "";
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result of a screen that Main (or its Home fragment) started back to it. */
    private void returnResult(Intent startedIntent, Activity screen) {
        // The started intent is passed back so Main can match the result to the request it made.
        shadowOf(main).receiveResult(startedIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        advance(10);
    }

    /** The server's unread count of a message type, as the message channels list has it ("" for none). */
    private String unread(String typeid) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        // A one-element array lets the callback hand back the reply; a failure stores an empty
        // object so the wait still ends.
        JsonObject[] reply = new JsonObject[1];
        PluginManager.getInstance().invoke(main, "message.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                reply[0] = new JsonObject();
            }
        });
        waitUntil("unread counts", () -> reply[0] != null);
        for (JsonElement channel : reply[0].getAsJsonArray("infolist")) {
            JsonObject item = channel.getAsJsonObject();
            // Returns a count only for the matching type with tips above zero; a type with 0 tips
            // gives "".
            if (typeid.equals(item.get("typeid").getAsString()) && item.get("tips").getAsInt() > 0) {
                return item.get("tips").getAsString();
            }
        }
        return "";
    }

    @Test
    public void aModuleOfTheGridOpensWithItsParametersAndBadges() throws Exception {
        // Each module shows the unread count of its tip type on the server (none for no type).
        String todo = unread("todo");
        String notice = unread("notice");
        // Polled because badges fill in after the counts arrive; modules without a tip type keep
        // an empty badge.
        waitUntil("badges", () -> todo.equals(badge("待办事项")) && notice.equals(badge("通知公告")));
        assertEquals("", badge("考勤签到"));
        assertEquals("", badge("资料下载"));

        tap(home(), "考勤签到");
        Intent signIn = MainTabs.started(SignInActivity.class);
        // The sign-in module passes its parameter as key1 and the server's base address as
        // rest-url.
        assertEquals("qrl-signin-iv-16", signIn.getStringExtra("key1"));
        assertEquals(AppTestSupport.server().baseUrl(), signIn.getStringExtra("rest-url"));

        tap(home(), "通知公告");
        String page = pageOf(MainTabs.started(EJSWebLoader.class));
        assertEquals(AppTestSupport.server().baseUrl() + "www/notice.html", page);
    }

    @Test
    public void favouritesAreMovedAndSavedInTheirNewOrder() throws Exception {
        tap(home(), getString(com.quaralia.ui.R.string.manage));
        Intent manageIntent = MainTabs.started(ModuleCardManageActivity.class);
        ModuleCardManageActivity manage = open(ModuleCardManageActivity.class, manageIntent);
        View fav = manage.findViewById(R.id.rv_fav);
        View other = manage.findViewById(R.id.rv_other);
        List<String> before = titles(fav, R.id.tv_title);
        assertTrue(before.toString(), before.contains("考勤签到") && before.contains("个人中心"));

        // 考勤签到 leaves the favourites; 个人中心 leaves and comes back, so it is now last.
        inRow(fav, "考勤签到", R.id.iv_btn).performClick();
        advance(50);
        inRow(fav, "个人中心", R.id.iv_btn).performClick();
        advance(50);
        advance(10);
        inRow(other, "个人中心", R.id.iv_btn).performClick();
        advance(50);
        advance(10);
        List<String> after = titles(fav, R.id.tv_title);
        // A module that leaves the favourites and comes back is appended, so 个人中心 ends up last.
        assertEquals("个人中心", after.get(after.size() - 1));
        assertEquals("[考勤签到]", titles(other, R.id.tv_title).toString());

        // The right-hand navigation button saves and closes; returnResult then makes Main reload
        // its grid.
        manage.getNbViewHolder().nbRight[0].performClick();
        returnResult(manageIntent, manage);
        waitUntil("the grid reloaded", () -> MainTabs.find(home(), "考勤签到") == null);
        List<String> grid = new ArrayList<>();
        // Modules saved with "1" are the favourites, in the new order, and "0" holds the single
        // module left out.
        for (ModuleBean bean : ModuleDbUtil.getModules("1")) {
            grid.add(bean.modulename);
        }
        assertEquals(after, grid);
        assertEquals(1, ModuleDbUtil.getModules("0").size());
    }

    @Test
    public void cancelKeepsTheFavouritesAndRestoreBringsBackTheServerList() throws Exception {
        List<ModuleBean> saved = ModuleDbUtil.getModules("1");
        tap(home(), getString(com.quaralia.ui.R.string.manage));
        Intent manageIntent = MainTabs.started(ModuleCardManageActivity.class);
        ModuleCardManageActivity manage = open(ModuleCardManageActivity.class, manageIntent);
        View fav = manage.findViewById(R.id.rv_fav);
        inRow(fav, "考勤签到", R.id.iv_btn).performClick();
        advance(50);
        // The left-hand navigation button cancels: the screen finishes and the database keeps the
        // saved favourites.
        manage.getNbViewHolder().nbLeft.performClick();
        assertTrue(manage.isFinishing());
        returnResult(manageIntent, manage);
        assertEquals(saved.size(), ModuleDbUtil.getModules("1").size());
        assertNotNull(MainTabs.find(home(), "考勤签到"));

        // Restore: every module of the last server list, in the server's order, is a favourite again.
        manage = open(ModuleCardManageActivity.class, manageIntent);
        fav = manage.findViewById(R.id.rv_fav);
        inRow(fav, "考勤签到", R.id.iv_btn).performClick();
        advance(50);
        inRow(fav, "证书申请", R.id.iv_btn).performClick();
        advance(50);
        manage.findViewById(R.id.tv_recover).performClick();
        advance(500);
        // tv_recover brings back every module of the last server list in the server's order,
        // undoing both removals, and leaves the other list empty.
        assertEquals("[考勤签到, 待办事项, 通知公告, 资料下载, 扫一扫, 个人中心, 证书申请, 我的项目, 移动证书]", titles(fav, R.id.tv_title).toString());
        assertEquals(0, titles(manage.findViewById(R.id.rv_other), R.id.tv_title).size());
    }

    @Test
    public void theShortcutMenusOpenTheirModules() throws Exception {
        tap(home(), "待办");
        // The 待办 shortcut opens the to-do web page.
        String page = pageOf(MainTabs.started(EJSWebLoader.class));
        assertTrue(page, page.contains("/www/todo.html"));
        tap(home(), "扫一扫");
        MainTabs.started(ScanCaptureActivity.class);
    }

    @Test
    public void aScannedAddressOpensAsAPage() throws Exception {
        // The scan module of the grid (the shortcut strip above has one of the same name).
        View grid = inRow(home(), "考勤签到", R.id.tv_title);
        // Climbs from a grid title until the container also holds a 扫一扫 cell, so the tap below
        // hits the grid's cell.
        while (MainTabs.find(grid, "扫一扫") == null) {
            grid = (View) grid.getParent();
        }
        tap(grid, "扫一扫");
        Intent scanIntent = MainTabs.started(ScanCaptureActivity.class);
        ScanCaptureActivity scan = open(ScanCaptureActivity.class, scanIntent);
        scan.findViewById(com.quaralia.ui.R.id.frm_scan_ok).performClick();
        // Confirming with an empty code leaves the scan screen open.
        assertTrue("an empty code is not taken", !scan.isFinishing());
        String url = AppTestSupport.server().baseUrl() + "www/notice.html";
        ((EditText) scan.findViewById(com.quaralia.ui.R.id.frm_scan_code)).setText(url);
        scan.findViewById(com.quaralia.ui.R.id.frm_scan_ok).performClick();
        returnResult(scanIntent, scan);
        // The page is started after the scan result is handled, so the test waits for a started
        // activity before reading it.
        waitUntil("the page", () -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        assertEquals(url, pageOf(MainTabs.started(EJSWebLoader.class)));

        // A code that is no address is a PC-client login, which ccim takes.
        tap(grid, "扫一扫");
        scanIntent = MainTabs.started(ScanCaptureActivity.class);
        scan = open(ScanCaptureActivity.class, scanIntent);
        ((EditText) scan.findViewById(com.quaralia.ui.R.id.frm_scan_code)).setText("pc-login:7f3a");
        scan.findViewById(com.quaralia.ui.R.id.frm_scan_ok).performClick();
        returnResult(scanIntent, scan);
        waitUntil("the PC login", () -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        // A code that is not an address goes to StandInPageActivity, which receives the code as
        // EXTRA_TEXT.
        assertEquals("pc-login:7f3a", MainTabs.started(StandInPageActivity.class).getStringExtra(StandInPageActivity.EXTRA_TEXT));
    }

    @Test
    public void attendanceSignInIsSentAndListed() throws Exception {
        tap(home(), "考勤签到");
        SignInActivity signIn = open(SignInActivity.class, MainTabs.started(SignInActivity.class));
        TextView date = signIn.findViewById(R.id.tv_date);
        TextView time = signIn.findViewById(com.quaralia.ui.R.id.tv_time);
        waitUntil("server time", () -> date.length() > 0);
        // The date reads year, month and day with 年月日, two spaces, then 星期 and one character; the
        // time reads HH:mm:ss.
        assertTrue(date.getText().toString(), date.getText().toString().matches("\\d{4}年\\d{2}月\\d{2}日  星期."));
        String shown = time.getText().toString();
        assertTrue(shown, shown.matches("\\d{2}:\\d{2}:\\d{2}"));
        advance(1000);
        // After one second the shown time differs, so the clock ticks on its own.
        assertTrue("the clock moves on", !shown.equals(time.getText().toString()));
        RecyclerView list = signIn.findViewById(R.id.rv_signin);
        // The adapter is set once today's records load; its item count is the baseline for the new
        // record.
        waitUntil("today's records", () -> list.getAdapter() != null);
        int before = list.getAdapter().getItemCount();

        // Without the location permission the tap only asks for it.
        signIn.findViewById(R.id.ll_sigin).performClick();
        advance(50);
        // Without location permission the first tap only requests it; the second tap, after
        // granting, starts the map picker.
        assertNotNull(shadowOf(signIn).getLastRequestedPermission());
        shadowOf(signIn.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn.findViewById(R.id.ll_sigin).performClick();
        Intent mapIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // Other screens may be started for a result first, so the queue is read until the
        // MapPickActivity intent turns up.
        while (mapIntent.getComponent() == null
                || !MapPickActivity.class.getName().equals(mapIntent.getComponent().getClassName())) {
            mapIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        }
        MapPickActivity map = open(MapPickActivity.class, mapIntent);
        // The picker's form is the first child of the content view: a name field, an address
        // field, then the confirm view.
        ViewGroup form = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("公共资源交易中心");
        ((EditText) form.getChildAt(1)).setText("苏州市姑苏区");
        form.getChildAt(2).performClick();
        shadowOf(signIn).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        waitUntil("the sign-in listed", () -> list.getAdapter().getItemCount() == before + 1);
        advance(50);
        // The new row shows address, then name, then 附近 with the device id in brackets.
        assertNotNull(MainTabs.find(list, "苏州市姑苏区公共资源交易中心附近("
                + com.quaralia.core.util.device.DeviceUtil.getDeviceId(signIn) + ")"));
    }

    @Test
    public void theSignInClockRollsOverToTheNextDay() throws Exception {
        tap(home(), "考勤签到");
        SignInActivity signIn = open(SignInActivity.class, MainTabs.started(SignInActivity.class));
        TextView time = signIn.findViewById(com.quaralia.ui.R.id.tv_time);
        waitUntil("server time", () -> time.length() > 0);
        // The time the server gave, as if it had been read a second before midnight.
        Object model = field(field(signIn, "presenter"), "model");
        Field data = model.getClass().getDeclaredField("data");
        data.setAccessible(true);
        data.set(model, "2026-12-31 23:59:59");
        advance(1000);
        // One tick later both the shown clock and the stored string have moved on past midnight,
        // rolling over day, month and year.
        assertEquals("00:00:00", time.getText().toString());
        assertEquals("2027-01-01 00:00:00", data.get(model));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private MainModuleFragment homeTab() {
        // Returns the first MainModuleFragment attached to Main, or null when none is.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainModuleFragment) {
                return (MainModuleFragment) fragment;
            }
        }
        return null;
    }

    /** The ids of the web cards Home shows, in order. */
    private List<String> cardsShown() {
        List<String> ids = new ArrayList<>();
        LinearLayout container = homeTab().llContainer;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only children tagged with a CardBean are web cards; other children of the container
            // are skipped.
            if (container.getChildAt(i).getTag() instanceof CardBean) {
                ids.add(((CardBean) container.getChildAt(i).getTag()).id);
            }
        }
        return ids;
    }

    /** Opens EditCardActivity from Home's pencil, taps the cards given and leaves by Finish or Cancel. */
    private void editCards(boolean finish, String... taps) {
        home().findViewById(R.id.iv_edit_card).performClick();
        advance(50);
        Intent editIntent = MainTabs.started(EditCardActivity.class);
        EditCardActivity edit = open(EditCardActivity.class, editIntent);
        for (String title : taps) {
            // Each title's ll_btn toggles whether that card is shown.
            inRow(edit.getWindow().getDecorView(), title, R.id.ll_btn).performClick();
            advance(50);
        }
        if (finish) {
            edit.getNbViewHolder().nbRight[0].performClick();
        } else {
            edit.getNbViewHolder().nbLeft.performClick();
        }
        returnResult(editIntent, edit);
    }

    /** The page loaded in a web card on Home. */
    private String cardPage(String id) {
        LinearLayout container = homeTab().llContainer;
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            if (card.getTag() instanceof CardBean && id.equals(((CardBean) card.getTag()).id)) {
                // A card's fragment is found by a tag joining the id of the card's content frame
                // and the card's page address.
                String tag = ((EJSCardView) card).flContent.getId() + ":" + ((CardBean) card.getTag()).pageurl;
                return H5Page.of((EJSFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).url();
            }
        }
        return null;
    }

    @Test
    public void webCardsAreChosenAndOrderedAndCancelSavesNothing() throws Exception {
        assertEquals("[card_notice, card_todo]", cardsShown().toString());
        assertEquals(AppTestSupport.server().baseUrl() + "www/card-notice.html", cardPage("card_notice"));
        assertEquals(AppTestSupport.server().baseUrl() + "www/card-todo.html", cardPage("card_todo"));
        // Cancelling the editor leaves the cards as they were even though 通知公告 was toggled.
        editCards(false, "通知公告");
        assertEquals("[card_notice, card_todo]", cardsShown().toString());

        editCards(true, "通知公告");
        assertEquals("[card_todo]", cardsShown().toString());
        // Shown again, it comes after the cards already shown.
        editCards(true, "通知公告");
        assertEquals("[card_todo, card_notice]", cardsShown().toString());
        assertEquals(AppTestSupport.server().baseUrl() + "www/card-notice.html", cardPage("card_notice"));
    }

    @Test
    public void aCardDraggedInTheEditorIsTheOneItsButtonHides() throws Exception {
        home().findViewById(R.id.iv_edit_card).performClick();
        advance(50);
        Intent editIntent = MainTabs.started(EditCardActivity.class);
        EditCardActivity edit = open(EditCardActivity.class, editIntent);
        RecyclerView fav = edit.findViewById(R.id.rv_fav);
        // 我的待办 is dragged above 通知公告, as the editor's drag handler does, and then hidden.
        new ModuleCardMovement(new ArrayList<ModuleBean>(), edit.displayCardList, fav.getAdapter(), 2)
                .onMove(fav, fav.findViewHolderForAdapterPosition(1), fav.findViewHolderForAdapterPosition(0));
        advance(50);
        // After the move, the button in 我的待办's row must hide that card and not the one that used
        // to sit there.
        inRow(fav, "我的待办", R.id.ll_btn).performClick();
        advance(50);
        edit.getNbViewHolder().nbRight[0].performClick();
        returnResult(editIntent, edit);
        assertEquals("[card_notice]", cardsShown().toString());
    }

    @Test
    public void aCardWhoseIdLiesInsideAHiddenCardsIdStaysShown() throws Exception {
        // Two cards whose ids are "1" and "11" check that hiding one matches its id exactly and
        // not by containment.
        AppConfig.setConfigValue("card", "[{\"id\":\"1\",\"title\":\"通知公告\",\"pageurl\":\"/www/card-notice.html\",\"heightunit\":160},"
                + "{\"id\":\"11\",\"title\":\"我的待办\",\"pageurl\":\"/www/card-todo.html\",\"heightunit\":120}]");
        mainScreen.pause().stop().destroy();
        // Main is rebuilt so it reads the card config just stored.
        mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 0)).setup();
        main = mainScreen.get();
        advance(50);
        editCards(true, "我的待办");
        assertEquals("[1]", cardsShown().toString());
    }

    @Test
    public void aMarkedCardShowsOnlyWhileTheFeatureSwitchIsOpen() throws Exception {
        assertTrue(cardsShown().toString(), !cardsShown().contains("card_bid"));
        AppConfig.setConfigValue("feature-switch", "1");
        mainScreen.pause().stop().destroy();
        mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 0)).setup();
        main = mainScreen.get();
        advance(50);
        // With feature-switch set to "1", card_bid is added after the other cards.
        assertEquals("[card_notice, card_todo, card_bid]", cardsShown().toString());
    }

    @Test
    public void theCardEditorListsOnlyTheCardsHomeCanShow() {
        home().findViewById(R.id.iv_edit_card).performClick();
        advance(50);
        EditCardActivity edit = open(EditCardActivity.class, MainTabs.started(EditCardActivity.class));
        assertNotNull(MainTabs.find(edit.getWindow().getDecorView(), "通知公告"));
        // The editor leaves out the marked card while the feature switch is off.
        assertNull("the marked card, with the feature switch off", MainTabs.find(edit.getWindow().getDecorView(), "开标大厅"));
    }

    @Test
    public void eachUserKeepsTheirOwnCardLayout() throws Exception {
        editCards(true, "通知公告");
        assertEquals("[card_todo]", cardsShown().toString());
        // After a logout the next login rebuilds Main, so each user's card layout is read from
        // what that user saved.
        com.quaralia.core.application.FrmApplication.getInstance().logout(main);
        mainScreen.pause().stop().destroy();
        logIn("zhaoliu", "Zl@123456");
        assertEquals("[card_notice, card_todo]", cardsShown().toString());
        editCards(true, "我的待办");

        com.quaralia.core.application.FrmApplication.getInstance().logout(main);
        mainScreen.pause().stop().destroy();
        logIn("zhangsan", "Zs@123456");
        // zhangsan's hidden 通知公告 is still hidden after zhaoliu changed their own layout.
        assertEquals("[card_todo]", cardsShown().toString());
    }

    @Test
    public void aBztModuleOpensItsPageThroughTheTokenHandOff() throws Exception {
        // The user's mobile, as a page keeps it with storage.setItem.
        AppConfig.setConfigValue("ejs_mobilephone", "13800000001");
        // It is the ninth module: the grid's second page.
        View pager = MainTabs.find(home(), "移动证书");
        // The ninth module sits on the grid's second page, so the pager holding it is shown at
        // index 1 before the tap.
        while (!(pager instanceof ViewPager)) {
            pager = (View) pager.getParent();
        }
        ((ViewPager) pager).setCurrentItem(1);
        tap(home(), "移动证书");
        String page = pageOf(MainTabs.started(EJSWebLoader.class));
        assertTrue(page, page.startsWith(AppTestSupport.server().baseUrl() + "getbztToken?phone=13800000001&uri="));
        // HttpURLConnection follows the redirect, so getURL gives the page the token address
        // finally leads to.
        HttpURLConnection load = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, load.getResponseCode());
        assertEquals(AppTestSupport.server().baseUrl() + "www/bzt.html?isbzt=1", load.getURL().toString());
    }

    @Test
    public void aModuleThatNeedsLoginOpensTheLoginPageWhenNobodyIsLoggedIn() throws Exception {
        tap(home(), "我的项目");
        assertEquals(AppTestSupport.server().baseUrl() + "www/files.html?need-login=1", pageOf(MainTabs.started(EJSWebLoader.class)));
        // With the login flag cleared, the module's page is swapped for the login page.
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(false);
        tap(home(), "我的项目");
        assertEquals(AppTestSupport.server().baseUrl() + "www/tb-login.html", pageOf(MainTabs.started(EJSWebLoader.class)));
        // Other modules open as before.
        tap(home(), "资料下载");
        assertEquals(AppTestSupport.server().baseUrl() + "www/files.html", pageOf(MainTabs.started(EJSWebLoader.class)));
    }

    @Test
    public void theToDoTabShowsTheToDoPageAndATapAgainReloadsIt() throws Exception {
        ViewGroup tabs = main.findViewById(R.id.ll_tab);
        tabs.getChildAt(1).performClick();
        advance(50);
        ViewPager pager = main.findViewById(R.id.vp);
        assertEquals(1, pager.getCurrentItem());
        ZBEJSV4Fragement todo = (ZBEJSV4Fragement) ((MainPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(todo.isResumed());
        assertEquals(AppConfig.getConfigValue("h5-todo-url"), H5Page.of(todo).url());

        WebView web = null;
        // Takes the last WebView child of the fragment's web container, whose reload calls the
        // shadow counts.
        for (int i = 0; i < todo.getEjsWebView().getChildCount(); i++) {
            if (todo.getEjsWebView().getChildAt(i) instanceof WebView) {
                web = (WebView) todo.getEjsWebView().getChildAt(i);
            }
        }
        int reloads = shadowOf(web).getReloadInvocations();
        tabs.getChildAt(1).performClick();
        advance(50);
        assertEquals(1, pager.getCurrentItem());
        // Tapping the tab already shown keeps the pager where it is and reloads the page once.
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void searchFindsPeopleAndOpensSearchableModules() throws Exception {
        ViewGroup tabs = main.findViewById(R.id.ll_tab);
        // Search is reached from the messages tab, at index 2.
        tabs.getChildAt(2).performClick();
        advance(50);
        View messages = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMessageFragment) {
                messages = fragment.getView();
            }
        }
        tap(messages, "搜索");
        SearchActivity search = open(SearchActivity.class, MainTabs.started(SearchActivity.class));
        View root = search.getWindow().getDecorView();
        assertNotNull(MainTabs.find(root, "考勤签到"));
        assertNotNull(MainTabs.find(root, "待办事项"));
        // Before any keyword, only searchable modules are listed, so 资料下载 is absent.
        assertNull("not searchable", MainTabs.find(root, "资料下载"));

        EditText keyword = search.findViewById(com.quaralia.ui.R.id.frm_nb_search_text);
        keyword.setText("没有这个人");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String none = main.getString(R.string.search_no_result);
        waitUntil("no result", () -> MainTabs.find(root, none) != null);

        keyword.setText("张");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A name keyword finds people and hides the no-result text.
        waitUntil("people found", () -> MainTabs.find(root, none) == null && MainTabs.find(root, "张三") != null);

        // Emptied, the field shows the searchable modules again.
        keyword.setText("");
        advance(50);
        tap(root, "考勤签到");
        assertEquals("qrl-signin-iv-16", MainTabs.started(SignInActivity.class).getStringExtra("key1"));
        // Opening a module from search also finishes the search screen.
        assertTrue(search.isFinishing());
    }

    private String getString(int id) {
        return main.getString(id);
    }
}
