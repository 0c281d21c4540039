/*
 * Checks the server for a newer app version and, once the user confirms, downloads the APK with
 * OkDownload and hands it to FileOpenUtil to open. checkUpdate fetches an UpdateBean through
 * EmpApiCall. Without a caller callback it goes straight to updateOrNot, which shows a confirm
 * dialog only when hasNew is true and this page is the current activity. The instance is the
 * dialog's click and dismiss listener, so onClick starts the download. The waitingUpdate flag is
 * shared by every step to block overlapping checks, dialogs and downloads.
 */
package com.quaralia.zb.util;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.zb.bean.UpdateBean;
import com.quaralia.zb.restapi.EmpApiCall;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.dialog.progress.ProgressDialog;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import retrofit2.Call;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class UpdateApp implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {

    private String localVersionname;

    /**
     * 更新信息
     */
    private UpdateBean updateInfo;

    /**
     * 是否等待用户操作
     */
    private boolean waitingUpdate = false;

    /**
     * When false, updateOrNot stays silent if no update exists.
     */
    private boolean showToast = true;

    /**
     * Read by onClick when it builds and shows the download progress dialog, so it must be set
     * before the user confirms.
     */
    private boolean showProgressDialog = false;

    /**
     * 返回的时候的pagecontrol
     */
    private PageControl pageControl;

    public UpdateApp(PageControl pageControl) {
        this.pageControl = pageControl;
        this.localVersionname = ClipboardUtil.getVersionName(pageControl.getContext());
    }

    public void checkUpdate() {
        checkUpdate(null);
    }

    public boolean isWaitingUpdate() {
        return waitingUpdate;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    /**
     * Nothing happens without a page or while waitingUpdate is set. A null call with a callback
     * fails that callback at once with code -1.
     */
    public void checkUpdate(final ResponseCallback2<UpdateBean> callBack) {
        if (pageControl != null) {
            if (!waitingUpdate) {
                Call<ResponseBody> call = EmpApiCall.update();
                if (call == null && callBack != null) {
                    callBack.onFailure(-1, null, null);
                } else {
                    waitingUpdate = true;
                    new SimpleRequest(pageControl.getContext(), call, new ResponseCallback2<UpdateBean>() {
                        @Override
                        public void onResponse(UpdateBean result) {
                            // The callback gets null; the fetched data is kept only in updateInfo,
                            // so callers follow up with hasNew or updateOrNot.
                            setUpdateInfo(result);
                            waitingUpdate = false;
                            if (callBack != null) {
                                callBack.onResponse(null);
                            } else {
                                // The dialog path is skipped when the page's activity is gone or
                                // finishing.
                                if (pageControl != null && pageControl.getActivity() != null
                                        && !pageControl.getActivity().isFinishing()) {
                                    updateOrNot();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg,
                                              @Nullable JsonObject errorData) {
                            waitingUpdate = false;
                            if (callBack != null) {
                                callBack.onFailure(errorCode, errorMsg, errorData);
                            } else {
                                pageControl.toast(errorMsg);
                            }
                        }
                    }).call();
                }
            }
        }
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setUpdateInfo(UpdateBean updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void updateOrNot() {
        if (hasNew()) {
            // When this page is not on top, the info is kept, nothing is shown and waitingUpdate
            // is left as it was.
            if (FrmApplication.getInstance().getCurrentActivity() == pageControl.getActivity()) {
                if (!waitingUpdate) {
                    // The dialog flag built from must is false only when must is 1; this instance
                    // handles both the confirm click and the dismiss.
                    waitingUpdate = true;
                    DialogUtil.showConfirmDialog(
                            pageControl.getContext(),
                            R.mipmap.img_update_pic,
                            pageControl.getContext().getString(R.string.about_hasnew) + ":V" + updateInfo.versionname,
                            updateInfo.message,
                            updateInfo.must != 1,
                            pageControl.getContext().getString(com.quaralia.ui.R.string.update_now),
                            this, this);
                }
            }
        } else {
            waitingUpdate = false;
            if (showToast) {
                pageControl.toast(pageControl.getContext().getString(R.string.about_noupdate));
            }
        }
    }

    /**
     * 是否有新版本
     */
    public boolean hasNew() {
        // Any difference counts as new, not only a higher version: local "2.0" against server
        // "1.9" still returns true. An empty server versionname means no update.
        return updateInfo != null && !TextUtils.isEmpty(updateInfo.versionname)
                && !TextUtils.equals(localVersionname, updateInfo.versionname);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        waitingUpdate = false;
    }

    private ProgressDialog progressDialog;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs for the dialog's confirm button; an empty url stops here with an error dialog.
        if (TextUtils.isEmpty(updateInfo.url)) {
            RationaleDialog.show(pageControl.getContext(), pageControl.getContext().getString(com.quaralia.ui.R.string.download_error));
            return;
        }
        if (progressDialog == null && showProgressDialog) {
            progressDialog = new ProgressDialog(pageControl.getContext());
            progressDialog.setIcon(R.mipmap.img_refresh_pic);
            progressDialog.setMessage(pageControl.getContext().getString(R.string.update_downloading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        String downloadDir = StorageUtil.getDownloadDir();
        // No separator is inserted: with downloadDir "/d/" and versionname "3.1" the file is
        // "/d/3.1.apk".
        String fileDirPath = downloadDir + updateInfo.versionname + ".apk";
        final File file = new File(fileDirPath);
        // A versionname containing parts such as "../" could resolve outside the download dir; the
        // canonical check refuses that case with the error dialog.
        if (!isInsideDir(file, downloadDir)) {
            RationaleDialog.show(pageControl.getContext(), pageControl.getContext().getString(com.quaralia.ui.R.string.download_error));
            return;
        }
        // An existing file with the same name is deleted, so the download starts from zero.
        if (file.exists()) {
            file.delete();
        }
        // Progress callbacks arrive at most every 150 ms. setPassIfAlreadyCompleted(false)
        // downloads again even if OkDownload recorded this task as complete.
        final DownloadTask task = new DownloadTask.Builder(updateInfo.url, file).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(false).build();
        // Cancelling any running task with the same id and removing its breakpoint record keeps
        // the new task from resuming an earlier partial download.
        OkDownload.with().downloadDispatcher().cancel(task.getId());
        OkDownload.with().breakpointStore().remove(task.getId());
        final DownloadListener4WithSpeed listener = new DownloadListener4WithSpeed() {
            // Set in infoReady and read in progress; -1 means the length is unknown.
            private long totalLength;

            @Override
            public void taskStart(@NonNull DownloadTask task) {
                waitingUpdate = true;
                if (showProgressDialog && progressDialog != null) {
                    progressDialog.show();
                    progressDialog.initProgress();
                    progressDialog.setProgress(0, 0);
                }
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                if (showProgressDialog && progressDialog != null) {
                    // An unknown length switches the dialog to indeterminate and skips the numeric
                    // update.
                    if (totalLength == -1) {
                        progressDialog.setIndeterminate(true);
                        return;
                    }

                    String totalLengthKB = FileOpenUtil.formatSize(totalLength);
                    // Example: 2,500,000 of 10,000,000 bytes gives 0.25, so a max of 100 shows 25.
                    // The size label drops the last character of formatSize's text and parses the
                    // rest, which needs a number followed by one unit character.
                    float percentNum = (float) currentOffset / totalLength;
                    progressDialog.setProgress((int) (percentNum * progressDialog.getMax()),
                            Double.parseDouble(totalLengthKB.substring(0, totalLengthKB.length() - 1)));
                }
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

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
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator model) {
                // Runs for every end cause, and clears waitingUpdate first so a new check can
                // start.
                task.setTag(null);
                waitingUpdate = false;
                if (cause == EndCause.COMPLETED) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (pageControl.getContext() == null) {
                        return;
                    }
                    FileOpenUtil.openFile(pageControl.getActivity(), task.getFile());
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    RationaleDialog.show(
                            pageControl.getContext(),
                            task.getFilename() + pageControl.getContext().getString(com.quaralia.ui.R.string.download_error));
                }
            }
        };
        task.enqueue(listener);
    }

    /**
     * Appending the separator keeps "/a/dl" from matching a sibling such as "/a/dl2/x". A null dir
     * resolves the empty path, which is the working directory, and any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
