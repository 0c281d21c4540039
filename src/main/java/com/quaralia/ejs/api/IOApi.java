/*
 * Exposes file operations to web pages through a JS bridge: downloading, choosing, opening,
 * deleting, renaming, copying, sizing and screenshotting files. Each public static method receives
 * the hosting page, its web view, the call's JSON parameters and a callback, and reports the
 * outcome only through that callback's applySuccess or applyFail. A download either runs
 * in-process as a resumable download task, whose listener retries or falls back to a second
 * downloader, or is handed to a plugin page that does the work. Every file-system method first
 * checks storage permission; when it is missing it asks for it and fails the current call at once,
 * so the page must call again after the grant.
 */
package com.quaralia.ejs.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.capture.ScreenShotHelper;
import com.quaralia.ejs.control.EJSPageController;
import com.quaralia.ejs.download.FileDownloader;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.exception.ResumeFailedException;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridge handlers are static and share one signature (host, web view, params, callback), so no
 * instance state is kept between calls.
 */
public class IOApi implements IBridgeImpl {

    public static String RegisterName = "io";

    /**
     * Flags arrive as strings and count as true only when exactly "1"; a missing key gives an
     * empty string and so false.
     */
    public static void downloadFile(final EJSHost host, final WebView webView, JSONObject param, final Callback callback) {

        final String url = param.optString("url");
        String fileName = param.optString("fileName");
        String type = param.optString("type");
        boolean reDownloaded = "1".equals(param.optString("reDownloaded"));
        boolean isBackground = "1".equals(param.optString("isBackground"));
        boolean defaultStart = "1".equals(param.optString("defaultStart"));
        final boolean openAfterComplete = "1".equals(param.optString("openAfterComplete"));

        // Validation failures return before any task or plugin call is created, so the callback
        // gets exactly one failure.
        if (TextUtils.isEmpty(url)) {
            callback.applyFail("地址不能为空");
            return;
        }

        // Only absolute http or https URLs pass; a relative path or a file URL is rejected here.
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            callback.applyFail("地址有误");
            return;
        }

        // Only a name with a dot is truncated, and only its part before the last dot, so a
        // 45-character base like "aaaa…a.pdf" becomes its first 40 characters plus ".pdf". A name
        // with no dot keeps its full length.
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.contains(".")) {
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                String suffix;

                //文件名主体超过40个字符时截断，保留后缀
                if (baseName.length() > 40) {
                    baseName = baseName.substring(0, 40);
                    suffix = fileName.substring(fileName.lastIndexOf("."));
                    fileName = baseName + suffix;
                }
            }

            //将文件名中的'/'替换为':'
            fileName = fileName.replace("/", ":");
        }


        if (isBackground) {

            // The current auth token is sent on every request as a single Authorization header
            // value.
            Map<String, List<String>> headers = new HashMap<String, List<String>>();
            List<String> value = new ArrayList<>();
            value.add(AuthTokenHelper.getAuthorization());
            headers.put("Authorization", value);

            // The type parameter selects the target directory; an empty type is passed through
            // unchanged.
            final String dirPath = StorageUtil.getStoragePath(type);
            // One connection and progress callbacks at most every 150 ms. Unless a re-download is
            // asked for, a file that is already complete lets the task finish without fetching
            // again.
            final DownloadTask.Builder builder = new DownloadTask.Builder(
                    url, dirPath, fileName).setConnectionCount(1).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(!reDownloaded).setHeaderMapFields(headers);
            // The array holds whichever task is current, because the listener may replace it and
            // locals captured by an anonymous class cannot be reassigned.
            final DownloadTask[] downloadTasks = {builder.build()};
            final String fileName1 = fileName;
            downloadTasks[0].enqueue(new DownloadListener4WithSpeed() {

                // Written by the fallback downloader's next-item handler and read in its
                // completion handler, so it carries the final path between those two lambdas.
                private String filePath;

                @Override
                public void taskStart(@NonNull DownloadTask task) {
                }

                @Override
                public void connectTrialEnd(
                        @NonNull DownloadTask task,
                        int responseCode,
                        @NonNull Map<String, List<String>> responseHeaderFields) {
                    super.connectTrialEnd(task, responseCode, responseHeaderFields);
                    // A task with one connection has no ranges to split, so it returns before the
                    // range check; only multi-connection tasks are checked.
                    if (task.getSetConnectionCount() != null && task.getSetConnectionCount() == 1) {
                        return;
                    }
                    boolean acceptRange = false;
                    // A server honours ranges when its Content-Range value holds a total after a
                    // slash, e.g. "bytes 0-0/1024". The cheap string test skips the header loop
                    // when no such header exists.
                    if (responseHeaderFields.toString().toLowerCase().contains("content-range")) {
                        for (String key : responseHeaderFields.keySet()) {
                            if ("content-range".equalsIgnoreCase(key)) {
                                for (String value : responseHeaderFields.get(key)) {
                                    if (value.contains("/")) {
                                        acceptRange = true;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // Without range support the task is tagged and cancelled; taskEnd sees the tag
                    // and restarts it as a single-connection download.
                    if (!acceptRange) {
                        task.setTag("redownload");
                        task.cancel();
                    }
                }

                @Override
                public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                }

                @Override
                public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                }

                @Override
                public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
                }

                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                    // When resuming fails because the server rejects the precondition, the
                    // download is retried with a separate downloader instead of this task.
                    if (cause == EndCause.ERROR && realCause instanceof ResumeFailedException && ((ResumeFailedException) realCause).getResumeFailedCause()
                            == ResumeFailedCause.RESPONSE_PRECONDITION_FAILED) {
                        // Work runs on the I/O scheduler and results come back on the main thread.
                        // The emitted item gives the saved file name, an error fails the callback
                        // with the original end cause, and completion reports success with that
                        // file.
                        FileDownloader.INSTANCE.download(url, dirPath, fileName1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(response -> filePath = response.getFileName(), exception -> callback.applyFail(cause.toString()), () -> {
                                    File file = new File(filePath);
                                    onFileDownloadSuccess(file, callback, openAfterComplete, host, webView);
                                });
                        return;
                    }

                    // Handles the cancel made in connectTrialEnd: the old task and its breakpoint
                    // record are dropped so the new task does not resume from stale block data.
                    if (task.getTag() != null && TextUtils.equals("redownload", task.getTag().toString())) {
                        OkDownload.with().downloadDispatcher().cancel(task.getId());
                        OkDownload.with().breakpointStore().remove(task.getId());
                        // The rebuilt task keeps URL, directory, name and headers but forces one
                        // connection, and reuses this listener so the same callback is eventually
                        // answered.
                        downloadTasks[0] = task.toBuilder().setConnectionCount(1).build();
                        downloadTasks[0].removeTag();
                        downloadTasks[0].enqueue(this);
                        return;
                    }

                    File file = task.getFile();
                    // Clears the tag so a later end of this task is not mistaken for a
                    // range-triggered restart.
                    task.setTag((Object) null);

                    // Success returns the absolute path, or an empty string when the task has no
                    // file.
                    if (cause == EndCause.COMPLETED) {
                        Map<String, Object> retData = new HashMap<>();
                        retData.put("filePath", file != null ? file.getAbsolutePath() : "");
                        callback.applySuccess(retData);
                        // The file is opened only if it exists on disk. The activity comes from
                        // the page controller, else the web view's context, else the first
                        // unfinished activity the application tracks.
                        if (openAfterComplete && file != null && file.exists()) {
                            Activity context = null;
                            PageControl pageControl = host.getPageControl();
                            if (pageControl != null) {
                                context = pageControl.getActivity();
                            } else {
                                Context viewContext = webView.getContext();
                                if (viewContext instanceof Activity) {
                                    context = (Activity) viewContext;
                                }
                            }

                            //当前页面不可用时，从activity列表中选取第一个未结束的activity
                            if (context == null || context.isFinishing()) {
                                List<Activity> activityList = FrmApplication.getInstance().getActivityList();
                                for (Activity activity : activityList) {
                                    if (activity != null && !activity.isFinishing()) {
                                        context = activity;
                                        break;
                                    }
                                }
                            }

                            if (context != null && !context.isFinishing()) {
                                FileOpenUtil.openFile(context, file);
                            }
                        }
                    } else if (cause == EndCause.SAME_TASK_BUSY) {
                        // Another task with the same identity is running, so the partial file is
                        // removed and the current task is cancelled and queued again with this
                        // listener.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        downloadTasks[0].cancel();
                        downloadTasks[0].removeTag();
                        downloadTasks[0].enqueue(this);
                    } else if (cause == EndCause.CANCELED) {
                        // A cancel that was not a range restart deletes the partial file and
                        // answers no callback.
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    } else {
                        // Any other end cause fails the call with the cause's name, e.g. "ERROR".
                        callback.applyFail(cause.toString());
                    }
                }
            });
        } else {
            // In foreground mode the download is handed to a plugin page, with flags converted
            // back to "1"/"0" strings under the plugin's own key names.
            Map<String, String> parameMap = new HashMap<>();
            parameMap.put("method", "goDownloadFile");
            parameMap.put("url", url);
            parameMap.put("filename", fileName);
            parameMap.put("redownload", reDownloaded ? "1" : "0");
            parameMap.put("type", type);
            parameMap.put("autoopen", openAfterComplete ? "1" : "0");
            parameMap.put("autostart", defaultStart ? "1" : "0");
            // Success here only means the plugin page was opened; no file path is returned to the
            // web page.
            PluginManager.getInstance().invoke(webView.getContext(), "workplatform.provider.openNewPage",
                    parameMap, new ResponseCallback2() {
                        public void handleSuccess(JsonObject result) {
                            callback.applySuccess();
                        }

                        // Casts the plugin response to a JsonObject, so a response of another type
                        // would throw a ClassCastException here.
                        @Override
                        public void onResponse(Object object) {
                            handleSuccess((JsonObject) object);
                        }

                        @Override
                        public void onFailure(int failureCode, @Nullable String errorMessage, @Nullable JsonObject errorObject) {
                            callback.applyFail(errorMessage);
                        }

                    });
        }

    }

    /**
     * Same completion steps as the in-process task's success branch: returns the path and
     * optionally opens the file with the first usable activity.
     */
    private static void onFileDownloadSuccess(File file, Callback callback, boolean openAfterComplete, EJSHost host, WebView webView) {
        Map<String, Object> retData = new HashMap<>();
        retData.put("filePath", file != null ? file.getAbsolutePath() : "");
        callback.applySuccess(retData);
        if (openAfterComplete && file != null && file.exists()) {
            Activity context = null;
            PageControl pageControl = host.getPageControl();
            if (pageControl != null) {
                context = pageControl.getActivity();
            } else {
                Context viewContext = webView.getContext();
                if (viewContext instanceof Activity) {
                    context = (Activity) viewContext;
                }
            }

            //当前页面不可用时，从activity列表中选取第一个未结束的activity
            if (context == null || context.isFinishing()) {
                List<Activity> activityList = FrmApplication.getInstance().getActivityList();
                for (Activity activity : activityList) {
                    if (activity != null && !activity.isFinishing()) {
                        context = activity;
                        break;
                    }
                }
            }

            if (context != null && !context.isFinishing()) {
                FileOpenUtil.openFile(context, file);
            }
        }
    }

    public static void selectFile(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // optInt gives 0 when "multi" is missing or not a number.
        int multiFlag = param.optInt("multi");

        boolean isClassExist;
        try {
            Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
            isClassExist = true;
        } catch (ClassNotFoundException e) {
            isClassExist = false;
            e.printStackTrace();
        }

        if (isClassExist) {
            // The chooser is started for a result on the page's fragment; the result arrives later
            // with REQUEST_CODE_CHOOSE_FILE.
            FileChoose2Activity.go(host.getPageControl().getFragment(), multiFlag, true, EJSPageController.REQUEST_CODE_CHOOSE_FILE);
        } else {
            FileChoose2Activity.go(host.getPageControl().getFragment(), 0, true, EJSPageController.REQUEST_CODE_CHOOSE_FILE);
        }
        // Stores the callback's port under "OnChooseFile" so the result handler can find which JS
        // callback to answer; nothing is answered in this method.
        host.getWebloaderControl().putPageParam("OnChooseFile", callback.getPort());
    }

    public static void openFile(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // The permission request is asynchronous, so this call fails now even if the user grants
        // access afterwards.
        boolean permission = PermissionUtil.checkPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE);
        if (!permission) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        String path = param.optString("path");
        File file = new File(path);
        // A directory or a missing path fails with the generic request-error text; opening is
        // attempted only on a regular file.
        if (file.exists() && !file.isDirectory()) {
            Activity activity = host.getPageControl().getActivity();
            // The result of the open call decides success, e.g. false when no app can handle the
            // file type.
            if (FileOpenUtil.openFile(activity, file)) {
                callback.applySuccess();
            } else {
                callback.applyFail(webView.getContext().getString(R.string.file_open_fail));
            }
        } else {
            callback.applyFail(host.getPageControl().getContext().getString(R.string.status_request_error));
        }
    }

    public static void deleteFile(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        boolean permission = PermissionUtil.checkPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE);
        if (!permission) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        String path = param.optString("path");

        // Success is sent once the delete call returns, whatever happened on disk.
        FileOpenUtil.deleteFile(new File(path));
        callback.applySuccess();
    }

    public static void renameFile(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        boolean permission = PermissionUtil.checkPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE);
        if (!permission) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        String path = param.optString("path");
        String newName = param.optString("newName");
        File file = new File(path);
        if (!file.exists() && !file.isFile()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
        } else {
            // An explicit newSuffix is appended as given, e.g. "final" + ".txt" gives "final.txt".
            // Otherwise the old extension is kept, so renaming "report.pdf" to "final" gives
            // "final.pdf".
            if (param.has("newSuffix")) {
                newName = newName + param.optString("newSuffix");
            } else {
                String oldName = file.getName();
                // A file name without a dot gets no suffix, so newName is used as is.
                if (oldName.contains(".")) {
                    String suffix = oldName.substring(oldName.lastIndexOf("."), oldName.length());
                    newName = newName + suffix;
                }
            }
            // The new file stays in the same directory; only its name changes.
            File newFile = new File(file.getParent(), newName);
            // renameTo reports failure as false rather than throwing, so that result decides the
            // callback, and the new absolute path is returned on success.
            if (file.renameTo(newFile)) {
                Map<String, Object> ret = new HashMap<>();
                ret.put("path", newFile.getAbsolutePath());
                callback.applySuccess((Object) ret);
            } else {
                callback.applyFail("重命名失败");
            }
        }
    }

    public static void copyFile(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        boolean permission = PermissionUtil.checkPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE);
        if (!permission) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        String path = param.optString("path");
        String newPath = param.optString("newPath");

        File file = new File(path);
        if (!file.exists()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
        } else {
            try {
                // An I/O failure during the copy is returned to the page as the exception's
                // message.
                FileOpenUtil.copyFile(path, newPath);
                callback.applySuccess();
            } catch (IOException e) {
                e.printStackTrace();
                callback.applyFail(e.getMessage());
            }
        }
    }

    public static void getFileSize(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        boolean permission = PermissionUtil.checkPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE);
        if (!permission) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        String path = param.optString("path");
        File file = new File(path);
        if (!file.exists()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
        } else {
            Map<String, Object> ret = new HashMap<>();
            // The length in bytes is sent as a string, e.g. "2048" for a 2 KB file.
            ret.put("size", file.length() + "");
            callback.applySuccess((Object) ret);
        }
    }

    public static void screenShot(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        boolean permission = PermissionUtil.checkPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE);
        if (!permission) {
            PermissionUtil.requestPermission(host.getPageControl().getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_STORAGE_CODE);
            callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }

        // captureType defaults to 1 when absent; 1 sets onlyControl, and any other value clears
        // it.
        boolean onlyControl = param.optInt("captureType", 1) == 1;
        String path = StorageUtil.getStoragePath("screenshot");
        File file = new File(path);
        // Creates the screenshot directory, including missing parents, before the helper writes
        // into it.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the current time in milliseconds, e.g. "1700000000000.jpg", so screenshots
        // taken at different times do not collide.
        String name = System.currentTimeMillis() + ".jpg";
        // The helper receives the callback, so the page is answered from the capture rather than
        // from this method, and onlyControl is passed as "1" or "0".
        ScreenShotHelper.getInstance().init(webView, path, String.valueOf(onlyControl ? 1 : 0), name, host.getPageControl().getContext(), callback).capture();

    }
}
