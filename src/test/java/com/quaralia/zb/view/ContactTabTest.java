/*
 * Exercises the jobs of the main screen's contacts tab against the test server by tapping views
 * and waiting for text to appear. contacts logs in on first use, switches to tab 3, taps a
 * sub-page title from SUB_TABS and returns that sub-page's view, which sub finds among the tab's
 * child fragments. detailOfZhaoliu walks the organisation tree down to one person and builds
 * ContactDetailActivity from the intent that row started. The MainTabs helpers find text, click
 * rows and read menus, and AppTestSupport.advance lets time pass.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.quaralia.app.R;
import com.quaralia.plugin.manager.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs of Main's contacts tab: organisation, own unit, recent contacts, a person's detail, IM groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {

    /**
     * The order matches sub(): indexes 0 to 2 are the type arguments of ContactFragment pages, and
     * index 3 is the group page.
     */
    private static final int[] SUB_TABS = {R.id.tv_org, R.id.tv_myou, R.id.tv_recent, R.id.tv_group};

    /**
     * Null until the first contacts() call or until a test sets it; JUnit makes a new instance for
     * each test, so each test logs in again.
     */
    private MainActivity main;

    /**
     * Returns null when the contacts fragment is not attached to main.
     */
    private MainContactFragment tab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainContactFragment) {
                return (MainContactFragment) f;
            }
        }
        return null;
    }

    private Fragment sub(int index) {
        for (Fragment f : tab().getChildFragmentManager().getFragments()) {
            // Index 3 matches the group fragment by class; the other indexes match a
            // ContactFragment whose "type" argument equals the index.
            if (index == 3 ? f instanceof ChatGroupFragment
                    : f instanceof ContactFragment && f.getArguments().getInt("type") == index) {
                return f;
            }
        }
        return null;
    }

    /** The sub-page of the contacts tab, after tapping its title. */
    private View contacts(int index) throws Exception {
        if (main == null) {
            main = MainTabs.loginAndOpenMain();
            MainTabs.tab(main, 3);
        }
        main.findViewById(SUB_TABS[index]).performClick();
        // Lets the sub-page switch finish before the sub-page's view is read.
        advance(300);
        return sub(index).getView();
    }

    /** Organisation → the unit → the person, whose detail screen opens. */
    private ContactDetailActivity detailOfZhaoliu() throws Exception {
        View org = contacts(0);
        View list = org.findViewById(R.id.rv_list);
        waitFor("top units", () -> find(list, "公共资源交易中心") != null);
        row(list, "公共资源交易中心").performClick();
        waitFor("units below", () -> find(list, "综合办公室") != null);
        row(list, "综合办公室").performClick();
        waitFor("people", () -> find(list, "赵六") != null);
        row(list, "赵六").performClick();
        // Tapping the person starts the detail screen with that person's userguid as an extra.
        Intent detail = nextStarted();
        assertEquals("u-0004", detail.getStringExtra("userguid"));
        // Robolectric does not launch started activities, so the detail screen is built by hand
        // from the recorded intent.
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
        // Waits for a field of the person's record, which shows the lookup from the server has
        // finished.
        waitFor("details", () -> find(activity.getWindow().getDecorView(), "科员") != null);
        return activity;
    }

    @Test
    public void organisationGoesDownAndTheBreadcrumbLeadsBackUp() throws Exception {
        View org = contacts(0);
        View list = org.findViewById(R.id.rv_list);
        View crumbs = org.findViewById(R.id.rv_parentou);
        // Waits for a top unit other than the one tapped, which proves the root list has loaded.
        waitFor("top units", () -> find(list, "招标代理机构") != null);
        row(list, "公共资源交易中心").performClick();
        waitFor("units below", () -> find(list, "交易服务科") != null);
        row(list, "综合办公室").performClick();
        waitFor("people", () -> find(list, "赵六") != null);
        // Gives the breadcrumb time to update after the list changes.
        advance(100);
        // The breadcrumb holds the root label followed by each unit walked through.
        assertEquals(Arrays.asList("组织架构", "公共资源交易中心", "综合办公室"), texts(crumbs));

        // Tapping a crumb goes back to that level and drops the crumbs after it.
        row(crumbs, "公共资源交易中心").performClick();
        waitFor("back up", () -> find(list, "交易服务科") != null);
        advance(100);
        assertEquals(Arrays.asList("组织架构", "公共资源交易中心"), texts(crumbs));
        row(crumbs, "组织架构").performClick();
        waitFor("top again", () -> find(list, "招标代理机构") != null);

        View mine = contacts(1);
        waitFor("own unit", () -> find(mine.findViewById(R.id.rv_list), "赵六") != null);
        assertTrue(texts(mine.findViewById(R.id.rv_list)).contains("张三"));
    }

    @Test
    public void theTabLetGoAndShownAgainShowsItsPagesOnce() throws Exception {
        contacts(0);
        // as a pager does with a page that it lets go of and shows again
        Fragment tab = tab();
        // Detaching and reattaching rebuilds the tab's view; the child pager must still end up
        // with four pages and not duplicates.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        ViewPager pager = tab().getView().findViewById(R.id.contact_vp);
        assertEquals(4, pager.getAdapter().getCount());
        View org = contacts(0);
        // The sub-page view belongs to the rebuilt pager and not to the view that was discarded.
        assertSame(pager, org.getParent());
        waitFor("top units", () -> find(org.findViewById(R.id.rv_list), "招标代理机构") != null);
    }

    @Test
    public void aCallMakesTheRecentContactWhichLongPressRemoves() throws Exception {
        // Granting the permission first lets the tap go straight to the number dialog without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactDetailActivity detail = detailOfZhaoliu();
        find(detail.getWindow().getDecorView(), "电话").performClick();
        // two numbers to choose from
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13800000004").performClick();
        Intent call = nextStarted();
        // The call goes to the dialer as ACTION_DIAL with a tel: URI.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000004", call.getDataString());
        advance(500);
        detail.onBackPressed();
        View recent = contacts(2);
        // The stand-in plugin records the call on the server, where the list may be read first; the
        // user then pulls to refresh.
        int[] polls = {0};
        // The call record may reach the server after the recent list was read, so every 25th poll
        // (the 25th, 50th and so on) triggers a pull-to-refresh.
        waitFor("recent contact", () -> {
            if (++polls[0] % 25 == 0) {
                ((SwipeRefreshLayout.OnRefreshListener) sub(2)).onRefresh();
            }
            return find(recent.findViewById(R.id.rv_list), "赵六") != null;
        });

        row(recent.findViewById(R.id.rv_list), "赵六").performLongClick();
        // A long press offers delete and view-details, in that order.
        assertEquals("[删除, 查看详情]", listItems().toString());
        choose("删除");
        // Deleting the only recent contact leaves the empty-list text.
        waitFor("none left", () -> find(recent, "暂无最近联系人") != null);
    }

    @Test
    public void aPersonsDetailAsksBeforeTextingAndOpensTheChat() throws Exception {
        ContactDetailActivity detail = detailOfZhaoliu();
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("赵六", "13800000004", "0512-66000004")));
        find(detail.getWindow().getDecorView(), "短信").performClick();
        // Without SEND_SMS, the first tap only starts the permission request.
        assertEquals("permission asked first", "android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        find(detail.getWindow().getDecorView(), "短信").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13800000004").performClick();
        // With the permission granted and a number chosen, the SMS intent targets an smsto: URI.
        assertEquals("smsto:13800000004", nextStarted().getDataString());

        find(detail.getWindow().getDecorView(), "聊天").performClick();
        advance(100);
        assertEquals("赵六", MainTabs.started("StandInPageActivity").getStringExtra("title"));
        // Opening the chat starts a page titled with the person's name and closes the detail
        // screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shortcutsDoNothingWhileTheDetailHasNotLoaded() throws Exception {
        main = MainTabs.loginAndOpenMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // a page opens the detail of someone the server does not know, so the lookup fails
        Map<String, String> params = new HashMap<>();
        params.put("method", "goContactDetail");
        params.put("userguid", "u-gone");
        // A null callback is passed because only the detail screen's behaviour matters here; the
        // unknown userguid makes its lookup fail.
        PluginManager.getInstance().invoke(main, "workplatform.provider.openNewPage", params, null);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, MainTabs.started(ContactDetailActivity.class)).setup().get();
        waitFor("lookup failed", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        find(detail.getWindow().getDecorView(), "电话").performClick();
        find(detail.getWindow().getDecorView(), "短信").performClick();
        // Both shortcuts do nothing while the detail has not loaded, so no intent is started.
        assertNull(nextStarted());
    }

    @Test
    public void imGroupsListTheGroupMadeAndOpenItsChat() throws Exception {
        main = MainTabs.loginAndOpenMain();
        // Tab 2 holds the messages page, whose menu creates the group.
        MainTabs.tab(main, 2);
        View messages = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                messages = f.getView();
            }
        }
        // The right icon opens a popup menu, and its create-group item makes a new group.
        messages.findViewById(R.id.frm_nb_right_iv1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), "发起群聊").performClick();
        advance(100);

        MainTabs.tab(main, 3);
        View groups = contacts(3);
        ((SwipeRefreshLayout.OnRefreshListener) sub(3)).onRefresh();
        ExpandableListView elv = groups.findViewById(R.id.elv);
        waitFor("group listed", () -> elv.getExpandableListAdapter() != null);
        elv.expandGroup(0);
        advance(100);
        View group = find(elv, "群组1");
        // Climbs from the text view up to the row that is a direct child of the list, because
        // getPositionForView needs that row.
        while (group.getParent() != elv) {
            group = (View) group.getParent();
        }
        // Clicking the child row opens the group's chat, titled with the group name.
        elv.performItemClick(group, elv.getPositionForView(group), 0);
        advance(100);
        assertEquals("群组1", MainTabs.started("StandInPageActivity").getStringExtra("title"));
    }
}
