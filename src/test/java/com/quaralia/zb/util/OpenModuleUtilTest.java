/*
 * Runs OpenModuleUtil on a module flagged isbzt=1 twice on the same host: first with no mobile
 * phone configured, when it shows a message asking for one and starts nothing, then with a phone
 * set, when it opens the platform's getbztToken page with the phone and the entry URL with its
 * params appended.
 */
package com.quaralia.zb.util;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quaralia.core.config.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.bean.ModuleLoadBean;
import com.quaralia.zb.bean.ParamBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The BZT redirect of modules marked isbzt=1. */
@RunWith(RobolectricTestRunner.class)
public class OpenModuleUtilTest {

    @Test
    public void bztModulesOpenThroughTheTokenRedirectOnceTheUserHasAMobile() {
        FrmBaseActivity host = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
        ModuleLoadBean module = new ModuleLoadBean();
        module.h5Enter = "http://127.0.0.1:8080/www/bzt.html";
        // The params are appended to h5Enter in list order as a query string, giving
        // "?isbzt=1&pageno=2".
        module.params = Arrays.asList(new ParamBean("isbzt", "1"), new ParamBean("pageno", "2"));

        new OpenModuleUtil(host.pageControl).open(module);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("请先电脑登录，在个人信息中完善您的“移动电话”", message.getText().toString());
        assertNull(nextStarted());

        // Setting ejs_mobilephone is what changes the outcome of the second open.
        AppConfig.setConfigValue("ejs_mobilephone", "13800000001");
        new OpenModuleUtil(host.pageControl).open(module);
        Intent page = nextStarted();
        String platform = com.quaralia.core.util.common.AppConfig.getInstance().getPlatformUrl();
        // Uri.encode escapes "?", "&" and "=", so the whole entry URL travels as the single uri
        // parameter.
        assertEquals(platform + "getbztToken?phone=13800000001&uri=" + Uri.encode(module.h5Enter + "?isbzt=1&pageno=2"),
                ((EJSBean) page.getSerializableExtra("bean")).pageUrl);
    }
}
