/*
 * Drives DownloadActivity as a plugin caller opens it, through PluginManager's
 * workplatform.provider.openNewPage with method goDownloadFile. Each test runs logged in with free
 * storage registered, and fetches a file from the local server into the doc storage path, in a
 * folder named by the MD5 of its URL. The redownload param chooses whether a finished file is
 * fetched again, and autostart whether the download begins without a tap. The tests cover saving
 * and opening, the preview button, keeping a finished file, and resuming from an okdownload
 * breakpoint.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.security.HashUtils;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.manager.PluginManager;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Read once from the server's source folder and compared byte for byte with what is saved.
     */
    private static final byte[] SAMPLE = read(new File("stubs/data/www/files/sample.txt"));
    /**
     * Set in loggedIn for each test; the preview test points it at an apk, and target follows it.
     */
    private String url;

    @Before
    public void loggedIn() throws Exception {
        // The device has room for the files (Robolectric reports no free space by default).
        ShadowStatFs.registerStats(StorageUtil.getStoragePath(), 1000, 1000, 1000);
        MeRoute.session("zhangsan", "Zs@123456");
        url = AppTestSupport.server().baseUrl() + "www/files/sample.txt";
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // Wraps the checked exception so the static SAMPLE initializer can call this.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the download screen as a plugin caller does, through workplatform's goDownloadFile. */
    private DownloadActivity openDownload(String redownload, String autostart) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("method", "goDownloadFile");
        params.put("url", url);
        // The file name is the last path segment, e.g. "sample.txt".
        params.put("filename", url.substring(url.lastIndexOf('/') + 1));
        params.put("type", "doc");
        params.put("redownload", redownload);
        // Auto open is off so the test itself taps the open button.
        params.put("autoopen", "0");
        params.put("autostart", autostart);
        PluginManager.getInstance().invoke(caller, "workplatform.provider.openNewPage", params, null);
        // Picks up the DownloadActivity that the plugin call started.
        return MeRoute.start(DownloadActivity.class);
    }

    private File target() {
        // The saved file: doc storage path + MD5 of the URL as folder, then the file name.
        return new File(StorageUtil.getStoragePath("doc") + HashUtils.md5(url), "sample.txt");
    }

    private static void waitCompleted(DownloadActivity download) throws Exception {
        // Completion is detected by the open button becoming visible.
        waitUntil("download complete", () -> download.findViewById(R.id.ntv_download_open).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFileIsDownloadedWithProgressAndOpened() throws Exception {
        DownloadActivity download = openDownload("0", "1");
        assertEquals("sample.txt", ((TextView) download.findViewById(R.id.tv_download_filename)).getText().toString());
        waitCompleted(download);
        assertEquals(download.getString(R.string.download_openremind),
                ((TextView) download.findViewById(R.id.tv_download_status)).getText().toString());
        // The size label is formatted from the byte count of the full file.
        assertEquals(FileOpenUtil.formatSize(SAMPLE.length), ((TextView) download.findViewById(R.id.tv_download_filesize)).getText().toString());
        assertArrayEquals(SAMPLE, read(target()));

        download.findViewById(R.id.ntv_download_open).performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
    }

    @Test
    public void previewOpensTheFileInThePreviewPageForDocumentTypesOnly() throws Exception {
        // A user info that names a preview service, as the server may send it.
        com.quaralia.core.util.common.AppConfig session = com.quaralia.core.util.common.AppConfig.getInstance();
        String preview = AppTestSupport.server().baseUrl() + "www/preview.html?url=";
        // The preview page URL is this prefix followed by the raw file URL, with no encoding.
        session.setUserInfo(session.getUserInfo().put("previewurl", preview).toString());
        DownloadActivity download = openDownload("0", "0");
        TextView button = download.getNbViewHolder().nbRight[0];
        assertEquals(download.getString(R.string.download_preview), button.getText().toString());
        button.performClick();
        Intent page = nextStarted();
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        assertEquals(preview + url, ((EJSBean) page.getSerializableExtra("bean")).pageUrl);

        // An apk is not a document type, so its preview button only shows a toast.
        url = AppTestSupport.server().baseUrl() + "www/files/zb-1.0.6.apk";
        DownloadActivity apk = openDownload("0", "0");
        apk.getNbViewHolder().nbRight[0].performClick();
        assertEquals(apk.getString(R.string.download_preview_unable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedFileIsKeptUnlessARedownloadIsAsked() throws Exception {
        DownloadActivity first = openDownload("0", "1");
        waitCompleted(first);
        // The local copy is changed; a repeat without re-download keeps it, one with re-download fetches it again.
        byte[] changed = SAMPLE.clone();
        // Overwriting the first 100 bytes with '#' makes the kept copy differ from the server's
        // file while keeping its length.
        Arrays.fill(changed, 0, 100, (byte) '#');
        try (FileOutputStream out = new FileOutputStream(target())) {
            out.write(changed);
        }

        // Without redownload a finished file is shown as ready at once and opened as it is.
        DownloadActivity again = openDownload("0", "0");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ntv_download_open).getVisibility());
        assertEquals(FileOpenUtil.formatSize(SAMPLE.length), ((TextView) again.findViewById(R.id.tv_download_filesize)).getText().toString());
        again.findViewById(R.id.ntv_download_open).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertArrayEquals(changed, read(target()));

        // With redownload 1 the server's file replaces the changed one.
        DownloadActivity fresh = openDownload("1", "1");
        waitCompleted(fresh);
        assertArrayEquals(SAMPLE, read(target()));
    }

    @Test
    public void anInterruptedDownloadShowsItsProgressAndContinuesFromWhereItStopped() throws Exception {
        // What a download stopped after 5000 bytes leaves: the part of the file and okdownload's breakpoint.
        File dir = new File(StorageUtil.getStoragePath("doc") + HashUtils.md5(url));
        dir.mkdirs();
        try (RandomAccessFile part = new RandomAccessFile(target(), "rw")) {
            // 5000 zero bytes, so the kept part can be told apart from the server's content
            // afterwards.
            part.write(new byte[5000]);
        }
        // The breakpoint uses the same URL, folder and file name as the activity, so okdownload
        // finds it for this download.
        BreakpointInfo info = OkDownload.with().breakpointStore().createAndInsert(new DownloadTask.Builder(url, dir).setFilename("sample.txt").build());
        // One block starting at 0, spanning the whole file, with 5000 bytes already done.
        info.addBlock(new BlockInfo(0, SAMPLE.length, 5000));
        OkDownload.with().breakpointStore().update(info);

        DownloadActivity download = openDownload("0", "0");
        TextView start = download.findViewById(R.id.ntv_download_start);
        // The continue label shows done and total sizes, e.g. the formatted 5000 bytes over the
        // formatted full length, inside download_continue.
        String progress = "(" + FileOpenUtil.formatSize(5000) + "/" + FileOpenUtil.formatSize(SAMPLE.length) + ")";
        assertEquals(String.format(download.getString(R.string.download_continue), progress), start.getText().toString());
        start.performClick();
        waitCompleted(download);
        // Only the missing part was fetched: the first 5000 bytes are still the kept ones.
        byte[] got = read(target());
        assertEquals(SAMPLE.length, got.length);
        assertArrayEquals(new byte[5000], Arrays.copyOfRange(got, 0, 5000));
        assertArrayEquals(Arrays.copyOfRange(SAMPLE, 5000, SAMPLE.length), Arrays.copyOfRange(got, 5000, got.length));
    }
}
