/*
 * Drives Main's message tab after a full login: channel ordering, refresh, pin and mute through
 * long-press menus, the "+" popup for group chat, video meeting and scanning, and the history and
 * channel-settings screens a channel opens. Every test starts with messages(), which logs in,
 * selects tab index 2 and waits for the channel list, and stores Main in the main field that
 * page() searches. Results that depend on a server round trip are polled with waitFor rather than
 * read at once. Started activities are read from the queue with nextStarted or MainTabs.started
 * and then built by hand with Robolectric.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.zb.view.MainTabs.waitFor;
import static com.quaralia.zb.view.MainTabs.choose;
import static com.quaralia.zb.view.MainTabs.find;
import static com.quaralia.zb.view.MainTabs.listItems;
import static com.quaralia.zb.view.MainTabs.row;
import static com.quaralia.zb.view.MainTabs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quaralia.app.R;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.zb.impl.IMessageHistory;
import com.quaralia.zb.presenter.MessageHistoryPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs of Main's message tab: channels and chats, their long-press actions, "+", history and settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /**
     * Set by messages() and read by page() and by the tests that need the activity itself; JUnit
     * makes a new instance per test, so it is null until messages() runs.
     */
    private MainActivity main;

    /**
     * Looks the message tab's fragment up among Main's attached fragments on each call instead of
     * keeping it, and gives null if it is not attached; it is only used after tab 2 has been
     * selected.
     */
    private Fragment page() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Logs in, opens Main and selects the tab at index 2, then waits until rv_module shows the
     * 待办提醒 channel, so every test that starts here sees channels already loaded.
     */
    private View messages() throws Exception {
        main = MainTabs.loginAndOpenMain();
        MainTabs.tab(main, 2);
        View view = page().getView();
        waitFor("channels", () -> find(view.findViewById(R.id.rv_module), "待办提醒") != null);
        return view;
    }

    /**
     * List.indexOf gives -1 for a text that is not shown, so the order checks below compare real
     * positions only when both channels are listed.
     */
    private static int indexOf(List<String> texts, String text) {
        return texts.indexOf(text);
    }

    @Test
    public void channelsShowNewestFirstRefreshAndOpenTheirHistory() throws Exception {
        View view = messages();
        List<String> shown = texts(view.findViewById(R.id.rv_module));
        // Newest first: with the channel data served for this user, 待办提醒 must sit above 系统消息.
        assertTrue(indexOf(shown, "待办提醒") < indexOf(shown, "系统消息"));

        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) page()).onRefresh();
        waitFor("refreshed", () -> !((android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        row(view, "待办提醒").performClick();
        // A tap on a channel starts MessageHistoryActivity, carrying the channel's type id and
        // name as extras.
        Intent history = nextStarted();
        assertEquals(MessageHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("todo", history.getStringExtra("typeid"));
        assertEquals("待办提醒", history.getStringExtra("typename"));
    }

    @Test
    public void pinnedChannelsComeFirstAndMutingIsOffered() throws Exception {
        View view = messages();
        row(view, "系统消息").performLongClick();
        // A channel that is neither pinned nor muted offers these three actions in this order.
        assertEquals("[删除, 置顶, 关闭通知]", listItems().toString());
        choose("置顶");
        // Pinning goes to the server and the list reloads, so the test waits until 系统消息 moves
        // above 待办提醒.
        waitFor("pinned first", () -> indexOf(texts(view.findViewById(R.id.rv_module)), "系统消息")
                < indexOf(texts(view.findViewById(R.id.rv_module)), "待办提醒"));

        row(view, "待办提醒").performLongClick();
        choose("关闭通知");
        // Muting is polled by long-pressing again and looking for 开启通知 in the menu; each poll
        // dismisses its dialog so that the next long press opens a fresh one.
        waitFor("muted", () -> {
            row(view, "待办提醒").performLongClick();
            boolean muted = listItems().contains("开启通知");
            ShadowDialog.getLatestDialog().dismiss();
            return muted;
        });
        row(view, "待办提醒").performLongClick();
        // Once muted, the third item reads 开启通知, and choosing it turns notifications back on so
        // the channel ends as it began.
        assertEquals("[删除, 置顶, 开启通知]", listItems().toString());
        choose("开启通知");

        row(view, "系统消息").performLongClick();
        // A pinned channel's menu offers 取消置顶 in place of 置顶; unpinning puts it below 待办提醒 again.
        choose("取消置顶");
        waitFor("unpinned", () -> texts(view.findViewById(R.id.rv_module)).indexOf("系统消息")
                > texts(view.findViewById(R.id.rv_module)).indexOf("待办提醒"));
    }

    @Test
    public void plusMenuCreatesAGroupChatThatTheChatListShowsAndLongPressRemoves() throws Exception {
        View view = messages();
        // frm_nb_right_iv1 is the "+" button; the PopupWindow it shows is read back as the
        // application's latest popup.
        view.findViewById(R.id.frm_nb_right_iv1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        find(menu.getContentView(), "发起群聊").performClick();
        advance(100);
        // The new group chat opens in the page activity named here, found among started intents by
        // that name.
        assertNotNull("the IM plugin opened the new chat", MainTabs.started("StandInPageActivity"));
        // onResume is called by hand so that the fragment reloads rv_im, as it would when the user
        // comes back from the chat.
        page().onResume();
        waitFor("chat listed", () -> find(view.findViewById(R.id.rv_im), "群组1") != null);
        row(view, "群组1").performClick();
        // A tap on the chat row opens the same page, with the chat's name as its title extra.
        assertEquals("群组1", MainTabs.started("StandInPageActivity").getStringExtra("title"));

        row(view, "群组1").performLongClick();
        // A chat's long-press menu has only delete and pin, with no notification item as channels
        // have.
        assertEquals("[删除, 置顶]", listItems().toString());
        choose("删除");
        waitFor("chat removed", () -> find(view.findViewById(R.id.rv_im), "群组1") == null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void whereOnlyQimIsInstalledThePlusMenuOffersTheVideoMeeting() throws Exception {
        // An install with the qim plugin alone: the stand-in serves both IM names, so fastmsg is taken out.
        Field field = PluginManager.class.getDeclaredField("pluginMap");
        field.setAccessible(true);
        Map<String, Object> plugins = (Map<String, Object>) field.get(PluginManager.getInstance());
        Object fastmsg = plugins.remove("fastmsg.provider");
        try {
            View view = messages();
            view.findViewById(R.id.frm_nb_right_iv1).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Without fastmsg the popup offers the video meeting item, whose label comes from the
            // string resource; the page it opens carries the logged-in user's name as its title.
            find(menu.getContentView(), main.getString(R.string.org_videomeeting)).performClick();
            advance(100);
            assertEquals("张三", MainTabs.started("StandInPageActivity").getStringExtra("title"));
        } finally {
            plugins.put("fastmsg.provider", fastmsg);
        }
    }

    @Test
    public void aScannedCodeThatIsNoWebAddressOpensWithoutACrash() throws Exception {
        View view = messages();
        view.findViewById(R.id.frm_nb_right_iv1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), "扫一扫").performClick();
        Intent scanIntent = MainTabs.started(ScanCaptureActivity.class);
        // The scan screen is built from the intent Main started, and a code is typed into its
        // manual entry field and confirmed.
        ScanCaptureActivity scan = Robolectric.buildActivity(ScanCaptureActivity.class, scanIntent).setup().get();
        ((EditText) scan.findViewById(com.quaralia.ui.R.id.frm_scan_code)).setText("pc-login:99c1");
        scan.findViewById(com.quaralia.ui.R.id.frm_scan_ok).performClick();
        // receiveResult hands the scan screen's result code and intent back to Main, as returning
        // from an activity started for result would.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent page = MainTabs.started(EJSWebLoader.class);
        // A code without a web scheme still reaches EJSWebLoader unchanged as its page URL.
        assertEquals("pc-login:99c1", ((EJSBean) page.getSerializableExtra("bean")).pageUrl);
    }

    /** The history screen as a tap on the channel opens it. */
    private MessageHistoryActivity history(String typename) throws Exception {
        View view = messages();
        row(view, typename).performClick();
        return Robolectric.buildActivity(MessageHistoryActivity.class, nextStarted()).setup().get();
    }

    /**
     * Counts adapter items, any footer row included, and gives 0 before an adapter is set, so
     * waits can poll it while the list is still loading.
     */
    private static int rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void historyOpensAMessagesPageDropsItOnceDoneAndDeletesOnLongPress() throws Exception {
        View view = messages();
        row(view, "待办提醒").performClick();
        // The controller is kept so that the screen can be paused and resumed later, as leaving
        // for the page and coming back would do.
        ActivityController<MessageHistoryActivity> controller = Robolectric.buildActivity(MessageHistoryActivity.class, nextStarted()).setup();
        MessageHistoryActivity history = controller.get();
        waitFor("history", () -> find(history.findViewById(R.id.rv), "合同备案已完成") != null);
        // count is taken once the wanted message shows, and the later waits measure removals from
        // it: count - 1 after the done message, count - 2 after the delete.
        int count = rows(history);
        row(history.findViewById(R.id.rv), "合同备案已完成").performClick();
        Intent page = nextStarted();
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        assertTrue(((com.quaralia.ejs.bean.EJSBean) page.getSerializableExtra("bean")).pageUrl.endsWith("/www/todo.html"));
        // back from the page: the message, done on the server (status 1), leaves the list
        controller.pause().resume();
        waitFor("done message dropped", () -> rows(history) == count - 1);

        RecyclerView rv = history.findViewById(R.id.rv);
        // getChildAt(0) is the first laid-out row, which need not be the message opened above;
        // deleting it must still take one more row away.
        rv.getChildAt(0).performLongClick();
        choose("删除");
        waitFor("deleted", () -> rows(history) == count - 2);
    }

    @Test
    public void historyOpensAMessageWhoseLinkIsASecureWebAddress() throws Exception {
        MessageHistoryActivity history = history("系统消息");
        waitFor("history", () -> rows(history) > 0);
        // presenter and model are private, so reflection reaches the model's message list; the
        // pushinfo url put into its first message is what the click on the first row then reads.
        Field presenter = MessageHistoryActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field model = MessageHistoryPresenter.class.getDeclaredField("model");
        model.setAccessible(true);
        IMessageHistory.IModel messages = (IMessageHistory.IModel) model.get(presenter.get(history));
        messages.getMsgList().get(0).put("pushinfo", Collections.singletonMap("url", "https://example.org/notice.html"));
        ((RecyclerView) history.findViewById(R.id.rv)).getChildAt(0).performClick();
        Intent page = MainTabs.started(EJSWebLoader.class);
        assertEquals("https://example.org/notice.html", ((EJSBean) page.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void historyLoadsOnePageAtATime() throws Exception {
        MessageHistoryActivity history = history("系统消息");
        waitFor("first page", () -> rows(history) > 0);
        assertEquals("20 messages and the footer asking for more", 21, rows(history));
        RecyclerView rv = history.findViewById(R.id.rv);
        // Scrolling to position 20 brings the footer into view, the condition under which the list
        // asks for the next page once it comes to rest.
        rv.scrollToPosition(20);
        advance(100);
        // The list comes to rest at its end twice before the next page is in: one request.
        for (int i = 0; i < 2; i++) {
            // Each one-pixel smooth scroll followed by stopScroll takes the list through a scroll
            // and back to idle, so the idle event comes twice.
            rv.smoothScrollBy(0, 1);
            rv.stopScroll();
        }
        waitFor("next page", () -> rows(history) != 21);
        // advance gives any second request time to run, so a duplicate load would show up in the
        // count checked next.
        advance(500);
        // 22 = the 20 rows already shown plus the 2 of the second page, with the footer gone
        // because nothing more remains.
        assertEquals("the last 2 of the 22 messages, no footer", 22, rows(history));
    }

    @Test
    public void channelSettingsKeepDoNotDisturbAndClearTheHistory() throws Exception {
        MessageHistoryActivity history = history("通知公告");
        waitFor("history", () -> rows(history) > 0);
        history.findViewById(R.id.frm_nb_right_tv1).performClick();
        // The settings screen is started for result; its intent is kept so the same screen can be
        // built twice and its result returned to history.
        Intent set = shadowOf(history).getNextStartedActivityForResult().intent;
        ActivityController<MessageSetActivity> first = Robolectric.buildActivity(MessageSetActivity.class, set).setup();
        SwitchButton noDisturb = first.get().findViewById(R.id.tb_message_nodisturb);
        advance(500);
        // Do-not-disturb starts off for this channel; after the tap, advance lets the change reach
        // the server before the screen is destroyed.
        assertFalse(noDisturb.isChecked());
        noDisturb.performClick();
        advance(500);
        first.pause().stop().destroy();

        // A new screen built from the same intent must read the setting back as on, which shows it
        // was stored and not just held by the first screen.
        MessageSetActivity again = Robolectric.buildActivity(MessageSetActivity.class, set).setup().get();
        waitFor("settings read", () -> ((SwitchButton) again.findViewById(R.id.tb_message_nodisturb)).isChecked());
        again.findViewById(R.id.rl_message_clear).performClick();
        MainTabs.confirm();
        waitFor("cleared", again::isFinishing);
        // After the confirmed clear, the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The result is delivered to history by hand; history then reloads and shows its
        // empty-list text.
        shadowOf(history).receiveResult(set, Activity.RESULT_OK, null);
        advance(100);
        assertTrue(texts(history.getWindow().getDecorView()).contains("暂无历史消息"));
    }
}
