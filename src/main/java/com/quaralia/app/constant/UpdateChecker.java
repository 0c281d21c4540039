/*
 * Checks the server for a newer app version, offers it in a dialog, then downloads the package and
 * opens it. requestUpdate fetches an UpdateBean; without a callback it goes on to
 * showUpdateDialog, whose button calls onClick, which starts an OkDownload task whose listener
 * drives the optional progress dialog and opens the file on completion. The updating flag is
 * shared by all three stages: it is set while a request, the update dialog or a download is
 * active, and it keeps requestUpdate and showUpdateDialog from starting a second one.
 */
package com.quaralia.app.constant;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.api.ApiFactory;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.dialog.progress.DownloadProgressDialog;
import com.quaralia.ui.widget.tip.RationaleDialog;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import okhttp3.ResponseBody;

public class UpdateChecker implements DialogInterface.OnClickListener,DialogInterface.OnDismissListener {

    private PageControl pageControl;
    private UpdateBean updateBean;
    /**
     * Read once in the constructor; hasNewVersion compares it with the server's versionname.
     */
    private String currentVersion;  // 当前应用的版本号
    private boolean updating = false;
    private DownloadProgressDialog progressDialog;
    /**
     * When true, showUpdateDialog shows a toast if no newer version exists.
     */
    private boolean showNoUpdateTip = true;
    /**
     * Off by default, so downloads run without a progress dialog unless a caller enables this
     * before onClick.
     */
    private boolean showProgress = false;

    public UpdateChecker(PageControl pageControl) {
        this.pageControl = pageControl;
        currentVersion = ClipboardUtil.getVersionName(pageControl.getContext());
    }

    /**
     * 检测更新, 并在是否需要更新时, 视情况弹框
     */
    public void checkUpdate() {
        requestUpdate(null);
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void requestUpdate(final ResponseCallback2<UpdateBean> callback) {
        // Returns without doing anything while a check, dialog or download is already under way.
        if (pageControl == null || updating) {
            return;
        }
        Call<ResponseBody> call = ApiFactory.checkUpdate();
        // When no call can be built, a caller-supplied callback gets failure code -1 with no
        // message or data.
        if (call == null && callback != null) {
            callback.onFailure(-1, null, null);
            return;
        }
        updating = true;
        new SimpleRequest(pageControl.getContext(), call, new ResponseCallback2() {
            @Override
            public void onResponse(Object o) {
                handleUpdate((UpdateBean) o);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject data) {
                updating = false;
                if (callback != null) {
                    callback.onFailure(code, message, data);
                } else {
                    pageControl.toast(message);
                }
            }

            // Stores the bean and clears updating before reporting; a callback receives null
            // rather than the bean, so the caller reads the result through hasNewVersion or
            // showUpdateDialog. Without a callback the dialog appears only while the page's
            // activity exists and is not finishing.
            public void handleUpdate(UpdateBean updateBean) {
                setUpdateBean(updateBean);
                updating = false;
                if (callback != null) {
                    callback.onResponse(null);
                } else {
                    if (pageControl != null && pageControl.getActivity() != null && !pageControl.getActivity().isFinishing()) {
                        showUpdateDialog();
                    }
                }
            }
        }).call();
    }

    public void setShowNoUpdateTip(boolean showNoUpdateTip) {
        this.showNoUpdateTip = showNoUpdateTip;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    /**
     * 版本更新提示
     */
    public void showUpdateDialog() {
        if (hasNewVersion()) {
            // Only the page whose activity is currently in front shows the dialog; otherwise
            // nothing appears and updating stays as it was.
            if (AppContext.getInstance().getCurrentActivity() == pageControl.getActivity()) {
                if (updating) {
                    return;
                }
                // Set before showing so a second call can't stack another dialog; onDismiss clears
                // it.
                updating = true;
                String title = pageControl.getContext().getString(R.string.about_hasnew) + ":V" + updateBean.versionname;
                // Passes false for the flag when must is 1 and true otherwise, and hands this
                // object in twice, matching its two listener roles.
                DialogUtil.showIconDialog(pageControl.getContext(), R.mipmap.img_update_pic, title, updateBean.message,
                        updateBean.must != 1, pageControl.getContext().getString(R.string.update_now), this, this);
            }
        } else {
            updating = false;
            if (showNoUpdateTip) {
                pageControl.toast(pageControl.getContext().getString(R.string.about_noupdate));
            }
        }
    }

    /**
     * 存在新版本时返回 true
     */
    public boolean hasNewVersion() {
        // Any difference in the strings counts as newer: with current "2.1.0" and server "2.0.9"
        // this returns true, since only equality is checked.
        if (updateBean == null || TextUtils.isEmpty(updateBean.versionname)) {
            return false;
        }
        if (TextUtils.equals(currentVersion, updateBean.versionname)) {
            return false;
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        updating = false;
    }

    /**
     * 更新下载
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (TextUtils.isEmpty(updateBean.url)) {
            RationaleDialog.showMessage(pageControl.getContext(), pageControl.getContext().getString(R.string.download_error));
            return;
        }
        // The progress dialog is built once and reused on later clicks, and only if showProgress
        // is on at that moment; touches outside and back presses don't close it.
        if (progressDialog == null && showProgress) {
            progressDialog = new DownloadProgressDialog(pageControl.getContext());
            progressDialog.setIcon(R.mipmap.img_refresh_pic);
            progressDialog.setMessage(pageControl.getContext().getString(R.string.update_downloading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        // The file is named after the server's version, such as "3.2.apk" in the download
        // directory, and an earlier file at that path is deleted first.
        String fileName = StorageUtil.getDownloadDir() + updateBean.versionname + ".apk";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        final DownloadTask task = new DownloadTask.Builder(updateBean.url, file)
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(150)
                // do re-download even if the task has already been completed in the past.
                .setPassIfAlreadyCompleted(false)
                .build();
        // Cancelling any running task with the same id and removing its saved breakpoint makes the
        // download start again from byte zero instead of resuming.
        OkDownload.with().downloadDispatcher().cancel(task.getId());
        OkDownload.with().breakpointStore().remove(task.getId());
        task.enqueue(new DownloadListener4WithSpeed() {

            private long totalLength;

            @Override
            public void taskStart(@NonNull DownloadTask task) {
                // Marks a download as active so new checks and dialogs are refused until taskEnd.
                updating = true;
                if (showProgress && progressDialog != null) {
                    progressDialog.show();
                    progressDialog.startProgress();
                    progressDialog.updateProgress(0, 0);
                }
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Total length reported for the download; progress treats -1 as an unknown size.
                totalLength = info.getTotalLength();
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                if (showProgress && progressDialog != null) {
                    if (totalLength == -1) {
                        progressDialog.setUnknownSize(true);
                    } else {
                        String size = FileOpenUtil.formatFileSize(totalLength);
                        // The formatted size loses its last character and the rest is parsed as
                        // the number shown as the total.
                        double total = Double.parseDouble(size.substring(0, size.length() - 1));
                        float pro = (float) currentOffset / totalLength;
                        // Scales the fraction done to the dialog's range: 5,000,000 of 20,000,000
                        // bytes with a maximum of 100 gives 25.
                        int progress2 = (int) (pro * progressDialog.getMaxProgress());
                        progressDialog.updateProgress(progress2, total);
                    }
                }
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                task.setTag(null);
                // Cleared on every outcome, success or not, so a new check can run.
                updating = false;
                if (cause == EndCause.COMPLETED) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Skips opening the file when the page no longer has a context.
                    if (pageControl.getContext() == null) return;
                    FileOpenUtil.openFile(pageControl.getActivity(), task.getFile());
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Any other end cause, such as cancellation or an error, shows the file name
                    // followed by the download error text.
                    RationaleDialog.showMessage(pageControl.getContext(), task.getFilename() + pageControl.getContext().getString(R.string.download_error));
                }
            }
        });
    }
}
