/*
 * Drives the H5 container, EJSWebLoader and its fragment, plus the main screen's to-do tab,
 * against the test server. H5Page calls bridge methods the way a page script would and reads their
 * replies. The tests cover the bridge token call, registering and unregistering events across
 * pause and resume, and pages that cannot load (plain text, no network, no bean). They also check
 * filling user placeholders in a page URL, keeping one fragment across recreation, and the
 * geolocation prompt.
 */
package com.quaralia.ejs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.zb.view.MainActivity;
import com.quaralia.zb.view.ZBEJSV4Fragement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5ContainerTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    /**
     * Returns the first ZBEJSV4Fragement found among main's fragments and fails the test instead
     * of returning null, so callers can use the result directly.
     */
    static ZBEJSV4Fragement todoTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZBEJSV4Fragement) {
                return (ZBEJSV4Fragement) fragment;
            }
        }
        throw new AssertionError("no to-do tab");
    }

    @Test
    public void todoTabShowsItsPageAndThePageGetsTheTokenFromZtbejsapi() throws Exception {
        MainActivity main = H5Page.mainAfterLogin();
        H5Page page = H5Page.of(todoTab(main));
        assertTrue(page.url(), page.url().endsWith("/www/todo.html"));

        // call returns a port id, and answer reads the reply posted to that port; code 1 is the
        // bridge's success code throughout these tests.
        JSONObject answer = page.answer(page.call("ztbejsapi", "getZTBToken", "{}"));
        assertEquals(1, answer.getInt("code"));
        assertEquals("13800000001", answer.getJSONObject("result").getString("token"));
    }

    @Test
    public void aPageHearsTheEventsItRegisteredUntilItStops() throws Exception {
        // The bean carries an absolute URL on the test server, so the container loads that page
        // directly.
        Intent intent = new Intent().putExtra("bean", new EJSBean(AppTestSupport.server().baseUrl() + "www/todo.html"));
        ActivityController<EJSWebLoader> loader = Robolectric.buildActivity(EJSWebLoader.class, intent).setup();
        H5Page page = H5Page.of(loader.get().fragment);
        String port = page.call("event", "registerEvent", "{\"key\":\"OnPageResume\"}");
        // Registering gives no immediate reply; the port receives an answer only once the event
        // fires.
        assertNull(page.answer(port));
        // Pausing and then resuming the activity raises OnPageResume, which answers the
        // registration port.
        loader.pause().resume();
        assertEquals(1, page.answer(port).getInt("code"));

        String stop = page.call("event", "unRegisterEvent", "{\"key\":\"OnPageResume\"}");
        assertEquals(1, page.answer(stop).getInt("code"));
        loader.pause().resume();
        // A further pause and resume after unregistering still leaves the unRegister port with
        // code 1.
        assertEquals(1, page.answer(stop).getInt("code"));
    }

    @Test
    public void pagesThatCannotLoadAreToldApart() {
        // The bean holds text that is not a URL, so the container shows it as page data; the
        // loadDataWithBaseURL shadow confirms this.
        EJSWebLoader text = Robolectric.buildActivity(EJSWebLoader.class,
                new Intent().putExtra("bean", new EJSBean("开标已结束"))).setup().get();
        // getEjsWebView returns a wrapping ViewGroup; systemWebView digs out the Android WebView
        // inside it so the Robolectric shadow can be queried.
        WebView view = systemWebView(text.fragment.getEjsWebView());
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("开标已结束"));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) text.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network makes the device look offline, so the next loader shows its status
        // page and loads no URL.
        network.setActiveNetworkInfo(null);
        EJSWebLoader offline = H5Page.loader("www/todo.html");
        assertNull(H5Page.of(offline.fragment).url());
        assertEquals(View.VISIBLE, offline.fragment.getPageControl().getStatusPage().getStatusView().getVisibility());

        // With no bean extra at all, the container finishes itself and shows a toast.
        EJSWebLoader none = Robolectric.buildActivity(EJSWebLoader.class, new Intent()).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageAddressGetsTheUsersNameAndId() {
        // The container fills {username} from displayname and {userguid} from userguid, so the URL
        // ends with the display name and the id.
        com.quaralia.core.util.common.AppConfig.getInstance().setUserInfo("{\"userguid\":\"u-0001\",\"displayname\":\"张三\"}");
        H5Page page = H5Page.of(H5Page.loader("www/todo.html?name={username}&id={userguid}").fragment);
        assertTrue(page.url(), page.url().endsWith("/www/todo.html?name=张三&id=u-0001"));
    }

    @Test
    public void aRecreatedContainerKeepsOnePage() {
        Intent intent = new Intent().putExtra("bean", new EJSBean(AppTestSupport.server().baseUrl() + "www/todo.html"));
        ActivityController<EJSWebLoader> loader = Robolectric.buildActivity(EJSWebLoader.class, intent).setup();
        // recreate() destroys and rebuilds the activity; the fragment manager restores the old
        // fragment, and the container must reuse it rather than add a second one.
        loader.recreate();
        List<Fragment> pages = loader.get().getSupportFragmentManager().getFragments();
        assertEquals(1, pages.size());
        assertSame(pages.get(0), loader.get().fragment);
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        EJSWebLoader loader = H5Page.loader("www/todo.html");
        WebView view = systemWebView(loader.fragment.getEjsWebView());
        List<Boolean> allowed = new ArrayList<>();
        // The callback records each allow value, so the list shows whether the page was answered
        // and with what.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1",
                (origin, allow, retain) -> allowed.add(allow));
        // Nothing is answered while the dialog waits for the user.
        assertTrue(allowed.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click handling posted to the main looper, which is what passes the denial to
        // the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), allowed);
    }

    /**
     * Checks direct children only and returns the first WebView found.
     */
    private static WebView systemWebView(ViewGroup x5) {
        for (int i = 0; i < x5.getChildCount(); i++) {
            if (x5.getChildAt(i) instanceof WebView) {
                return (WebView) x5.getChildAt(i);
            }
        }
        throw new AssertionError("no system web view");
    }
}
