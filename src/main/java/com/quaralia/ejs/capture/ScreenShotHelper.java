/*
 * Screenshots are taken through a single shared helper. init stores the web view, target folder,
 * mode, file name, context and callback, and capture uses them. capture draws either the web view
 * or the whole window into a bitmap. It then writes the bitmap as a JPEG and answers the page with
 * the absolute path or the failure message. Each init replaces the previous settings, so call init
 * then capture for each shot.
 */
package com.quaralia.ejs.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Screenshot of a page to a JPEG file: only the web view ("1") or the whole window ("0"). The
 * file path goes back to the page as {path}.
 */
public class ScreenShotHelper {
    /**
     * Created lazily on first getInstance and kept for the life of the process.
     */
    private static ScreenShotHelper instance;

    private WebView webView;
    private String dirPath;
    private String onlyControl;
    private String fileName;
    private Context context;
    private Callback callback;

    public static synchronized ScreenShotHelper getInstance() {
        if (instance == null) {
            instance = new ScreenShotHelper();
        }
        return instance;
    }

    /**
     * Returns this so the call can be chained as getInstance().init(...).capture().
     */
    public ScreenShotHelper init(WebView webView, String dirPath, String onlyControl, String fileName, Context context, Callback callback) {
        this.webView = webView;
        this.dirPath = dirPath;
        this.onlyControl = onlyControl;
        this.fileName = fileName;
        this.context = context;
        this.callback = callback;
        return this;
    }

    public void capture() {
        View view = webView;
        // Only "1" keeps the web view. Any other value, null included, uses the window's decor
        // view, but only when the context is an Activity; otherwise the web view is used.
        if (!"1".equals(onlyControl) && context instanceof Activity) {
            view = ((Activity) context).getWindow().getDecorView();
        }
        // The bitmap takes the view's current laid-out size, so the view must have been measured;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dirPath, fileName);
        // try-with-resources closes the stream before the success reply. On failure, applyFail
        // sends the exception message and nothing is sent as success.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            callback.applyFail(e.getMessage());
            return;
        } finally {
            // The bitmap is recycled on both paths, after compress has finished with it.
            bitmap.recycle();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("path", file.getAbsolutePath());
        callback.applySuccess(result);
    }
}
