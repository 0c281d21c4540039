/*
 * Calls the io namespace's file helpers and downloads from a page and checks both the JSON answers
 * and the real effects on disk. Each test opens the files page through a fresh loader and works in
 * the storage folder named "doc". The call helper serialises the parameters, sends them and
 * returns the parsed answer for that call's port. Most steps in the first test act on the file
 * that the step before it produced, so the order of the steps matters there.
 */
package com.quaralia.ejs.api;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.app.R;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.zb.view.DownloadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The io namespace's file helpers and downloads, called from a page of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IOApiTest {
    private EJSWebLoader loader;
    private H5Page page;
    private File dir;

    @Before
    public void openAPage() throws Exception {
        AppTestSupport.server();
        loader = H5Page.loader("www/files.html");
        page = H5Page.of(loader.fragment);
        // All local files in these tests live in the "doc" storage folder.
        dir = new File(StorageUtil.getStoragePath("doc"));
    }

    /**
     * Sends one io call with the given parameters and returns the answer parsed from the call's
     * port.
     */
    private JSONObject call(String method, JSONObject params) throws Exception {
        return page.answer(page.call("io", method, params.toString()));
    }

    private static String pathOf(File file) {
        return file.getAbsolutePath();
    }

    @Test
    public void aPageSizesCopiesRenamesOpensAndDeletesALocalFile() throws Exception {
        File file = new File(dir, "报价单.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("报价 100 万元".getBytes("UTF-8"));
        }
        // The size is read after writing, because the text is UTF-8 and its byte count differs
        // from its character count. The answer must give the same count as a string.
        long size = file.length();
        JSONObject answer = call("getFileSize", new JSONObject().put("path", pathOf(file)));
        assertEquals(1, answer.getInt("code"));
        assertEquals(String.valueOf(size), answer.getJSONObject("result").getString("size"));

        // The copy goes into a "copy" subfolder, and the test compares its bytes with the source's
        // bytes.
        File copy = new File(dir, "copy/报价单.txt");
        answer = call("copyFile", new JSONObject().put("path", pathOf(file)).put("newPath", pathOf(copy)));
        assertEquals(1, answer.getInt("code"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));

        // A newName without newSuffix keeps the old ".txt" suffix, and the answer gives the new
        // absolute path.
        answer = call("renameFile", new JSONObject().put("path", pathOf(copy)).put("newName", "报价单-终稿"));
        File renamed = new File(copy.getParent(), "报价单-终稿.txt");
        assertEquals(renamed.getAbsolutePath(), answer.getJSONObject("result").getString("path"));
        // When newSuffix ".md" is given, it replaces the old suffix, and the file at the previous
        // name is gone afterwards.
        answer = call("renameFile", new JSONObject().put("path", pathOf(renamed)).put("newName", "final").put("newSuffix", ".md"));
        assertEquals(new File(copy.getParent(), "final.md").getAbsolutePath(), answer.getJSONObject("result").getString("path"));
        assertFalse(renamed.exists());

        answer = call("openFile", new JSONObject().put("path", pathOf(file)));
        assertEquals(1, answer.getInt("code"));
        // openFile starts a VIEW intent whose MIME type comes from the file, here text/plain for a
        // .txt file.
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());

        answer = call("deleteFile", new JSONObject().put("path", pathOf(file)));
        assertEquals(1, answer.getInt("code"));
        assertFalse(file.exists());
        // After the delete, getFileSize, renameFile and copyFile all fail with the app's
        // file-not-found text, while openFile only returns code 0.
        String notFound = loader.getString(R.string.file_not_found);
        assertEquals(notFound, call("getFileSize", new JSONObject().put("path", pathOf(file))).getString("msg"));
        assertEquals(notFound, call("renameFile", new JSONObject().put("path", pathOf(file)).put("newName", "x")).getString("msg"));
        assertEquals(notFound, call("copyFile", new JSONObject().put("path", pathOf(file)).put("newPath", pathOf(copy))).getString("msg"));
        assertEquals(0, call("openFile", new JSONObject().put("path", pathOf(file))).getInt("code"));
    }

    @Test
    public void aPageGetsTheFileTheUserPicks() throws Exception {
        File file = new File(dir, "投标文件.pdf");
        file.createNewFile();
        // With multi set to 0, the page asks for a single file, and the answer is held until the
        // picker returns.
        String port = page.call("io", "selectFile", new JSONObject().put("multi", 0).toString());
        ShadowActivity.IntentForResult picker = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(FileChoose2Activity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's resultData path is passed back unchanged as the answer's resultData.
        shadowOf(loader).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("resultData", file.getAbsolutePath()));
        JSONObject answer = page.answer(port);
        assertEquals(file.getAbsolutePath(), answer.getJSONObject("result").getString("resultData"));
    }

    @Test
    public void aBackgroundDownloadAnswersItsPathAndAForegroundOneOpensTheDownloadScreen() throws Exception {
        // The device has room for the file (Robolectric reports no free space by default).
        ShadowStatFs.registerStats(StorageUtil.getStoragePath(), 1000, 1000, 1000);
        // The file is served by the local test server from stubs/data.
        String url = AppTestSupport.server().baseUrl() + "www/files/sample.txt";
        // An empty url and a url with a non-http scheme are both refused with their own messages
        // before any download starts.
        assertEquals("地址不能为空", call("downloadFile", new JSONObject().put("url", "")).getString("msg"));
        assertEquals("地址有误", call("downloadFile", new JSONObject().put("url", "ftp://127.0.0.1/sample.txt")).getString("msg"));

        // This file name is longer than 40 characters, so it checks how the download truncates
        // names.
        String name = "2026年度公共资源交易中心政府采购项目招标文件及附件汇编（第一批次，含技术规范书）.txt";
        String port = page.call("io", "downloadFile", new JSONObject().put("url", url).put("fileName", name)
                .put("type", "notice").put("isBackground", "1").toString());
        // A one-element array lets the polling lambda store the answer it reads.
        JSONObject[] answer = new JSONObject[1];
        // A background download answers on its port only when it finishes, so the test polls until
        // the answer appears.
        waitUntil("background download", () -> (answer[0] = page.answer(port)) != null);
        assertEquals(1, answer[0].getInt("code"));
        File saved = new File(answer[0].getJSONObject("result").getString("filePath"));
        // The file is saved in the folder named by type, and its name is cut to the first 40
        // characters with ".txt" kept at the end.
        assertEquals(new File(StorageUtil.getStoragePath("notice"), name.substring(0, 40) + ".txt"), saved);
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/www/files/sample.txt").toPath()), Files.readAllBytes(saved.toPath()));

        // A foreground download answers at once and opens the download screen instead. The "1"
        // strings arrive there as true boolean extras, and openAfterComplete arrives as false.
        JSONObject shown = call("downloadFile", new JSONObject().put("url", url).put("fileName", "sample.txt").put("type", "doc")
                .put("defaultStart", "1").put("reDownloaded", "1"));
        assertEquals(1, shown.getInt("code"));
        Intent screen = nextStarted();
        assertEquals(DownloadActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(url, screen.getStringExtra("url"));
        assertTrue(screen.getBooleanExtra("defaultStart", false));
        assertTrue(screen.getBooleanExtra("reDownloaded", false));
        assertFalse(screen.getBooleanExtra("openAfterComplete", true));
    }
}
