package com.quaralia.zb.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The mobile-shield page's housekeeping calls on MobileshieldNewApi. */
@RunWith(RobolectricTestRunner.class)
public class MobileshieldHousekeepingTest {
    private H5Page page;

    @Before
    public void openThePage() {
        AppTestSupport.server();
        page = H5Page.of(H5Page.loader("www/bzt.html").fragment);
    }

    @Test
    public void failedUploadsAreListedOnceAndRemoved() {
        page.call("MobileshieldNewApi", "saveUpFailed", "{\"certID\":\"c1\",\"listName\":\"upfailed\"}");
        page.call("MobileshieldNewApi", "saveUpFailed", "{\"certID\":\"c2\",\"listName\":\"upfailed\"}");
        page.call("MobileshieldNewApi", "saveUpFailed", "{\"certID\":\"c1\",\"listName\":\"upfailed\"}");
        assertEquals("c1,c2", AppConfig.getConfigValue("upfailed"));
        page.call("MobileshieldNewApi", "deleteUpFailed", "{\"certID\":\"c1\",\"listName\":\"upfailed\"}");
        assertEquals("c2", AppConfig.getConfigValue("upfailed"));
    }

    @Test
    public void imageIsCompressedToJpegAndABadOneRefused() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        JSONObject answer = page.answer(page.call("MobileshieldNewApi", "compressImage", new JSONObject().put("image", image).toString()));
        assertEquals(1, answer.getInt("code"));
        assertTrue(answer.getJSONObject("result").getString("image").startsWith("data:image/jpeg;base64,"));

        answer = page.answer(page.call("MobileshieldNewApi", "compressImage", "{\"image\":\"not an image\"}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("图片压缩失败", answer.getString("msg"));
    }

    @Test
    public void cleanCacheSaysWhenThereIsNothingToClear() {
        page.call("MobileshieldNewApi", "cleanCache", "{}");
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());
    }
}
