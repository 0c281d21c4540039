/*
 * A single Robolectric test opens MainActivity as the launch route does, with a stored user, and
 * waits until the static CertUitl.mKeyWithPin is set. It then checks that the SDK hands out a
 * certificate operation instance and reports SAR_OK as its last result.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.quaralia.app.AppTestSupport;
import com.quaralia.zb.util.CertUitl;
import com.renlelio.mkey.sof.constant.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainCertificateTest {

    /** Main initialises the certificate SDK for the user against the certificate server and keeps it for the pages. */
    @Test
    public void mainInitialisesTheCertificateSdkForThePages() throws Exception {
        AppTestSupport.server();
        // The field is cleared first, so the wait below can only pass once this Main sets it
        // again.
        CertUitl.mKeyWithPin = null;
        com.quaralia.core.util.common.AppConfig.getInstance()
                .setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\",\"displayname\":\"张三\"}");
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 0)).setup();

        waitUntil("certificate SDK", () -> CertUitl.mKeyWithPin != null);
        assertNotNull(CertUitl.mKeyWithPin.getCertOperInstance("CA-0001", "张三", "SM2", 256, true));
        // The last error is read right after getCertOperInstance, so it reports the result of that
        // call.
        assertEquals(ResultCode.SAR_OK.getValue(), CertUitl.mKeyWithPin.getLastError().getResultCode());
    }
}
