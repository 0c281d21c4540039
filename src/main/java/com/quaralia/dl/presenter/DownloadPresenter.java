/*
 * Drives a single file-download screen. The model is built from the launching activity's intent.
 * An okdownload task is built for the model's URL and saved under a per-type directory plus a
 * subfolder named by getMD5Url(). The view is then told whether the file is already complete or
 * partly downloaded. start() must run before reStart(), pause() or openFile(), since it creates
 * the task they use. Progress and end states are not pushed to the view directly: the listener
 * posts them as EventBus events tagged with the URL, and this class handles only the toasts and
 * the auto-open.
 */
package com.quaralia.dl.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.dl.impl.IDownload;
import com.quaralia.dl.model.DownloadModel;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPresenter implements IDownload.IPresenter {
    /**
     * State codes carried in the "state" entry of each posted event. Only STATE_DOWNLOAD_PROGRESS
     * also carries an offset, a total and a speed.
     */
    public static final int STATE_DOWNLOAD_ERROR = 0;
    public static final int STATE_DOWNLOAD_PROGRESS = 1;
    public static final int STATE_DOWNLOAD_PAUSE = 2;
    public static final int STATE_DOWNLOAD_COMPLETE = 3;
    private IDownload.IModel model;
    private IDownload.IView iView;
    private PageControl control;
    /**
     * Built once by initTask() from start() and null before that; pause() guards against the null
     * case.
     */
    private DownloadTask task;

    public DownloadPresenter(PageControl control, IDownload.IView iView) {
        this.iView = iView;
        this.control = control;
        model = new DownloadModel(control.getActivity().getIntent());
        // Footer button 0 is left as it is unless the model allows preview; in that case it is
        // relabelled, wired to previewFile() and made visible.
        if (model.canPreview()) {
            control.getContentView().getFooter().buttons[0].setText(control.getContext().getString(R.string.download_preview));
            control.getContentView().getFooter().buttons[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewFile();
                }
            });
            control.getContentView().getFooter().buttons[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start() {
        // The size is passed as null at first; initStatus() sends the file info again with a
        // formatted size when the download is already complete.
        iView.showFileInfo(model.getFilename(), null);
        // initTask() must come before initStatus() and startDownload(), because both read the task
        // it builds.
        initTask();
        initStatus();
        // Without a default start, the screen keeps whatever state initStatus() chose until
        // reStart() is called.
        if (model.getIsDefaultStart()) {
            iView.showStartState();
            startDownload();
        }
    }

    @Override
    public void reStart() {
        // Re-enqueues the same task built in start() instead of creating a new one, so okdownload
        // can continue from any breakpoint data it holds.
        iView.showStartState();
        startDownload();
    }

    @Override
    public void pause() {
        iView.showPauseState();
        // Cancelling makes okdownload end the run with EndCause.CANCELED, which the listener
        // reports as STATE_DOWNLOAD_PAUSE rather than as an error.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void openFile() {
        // The file must exist on disk. If FileOpenUtil.open returns false, the open-failure toast
        // is shown instead.
        if (task.getFile() != null && task.getFile().exists()) {
            if (!FileOpenUtil.open(control.getActivity(), task.getFile())) {
                control.showToast(control.getContext().getString(com.quaralia.ui.R.string.file_open_fail));
            }
        } else {
            control.showToast(control.getContext().getString(com.quaralia.ui.R.string.file_not_found));
        }
    }

    /**
     * setMinIntervalMillisCallbackProcess(150) spaces progress callbacks at least 150 ms apart,
     * which limits how often progress events are posted.
     */
    private void initTask() {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> headerValue = new ArrayList<>();
        headerValue.add(AuthTokenHelper.getToken());
        headers.put("Authorization", headerValue);
        // The target folder is the type's storage directory joined with getMD5Url(); the file
        // keeps the model's filename.
        String parentPath = StorageUtil.getTypeDirectory(model.getType()) + model.getMD5Url();
        // Reuse of an earlier file is turned off when the model asks for a re-download; the
        // builder's setPassIfAlreadyCompleted(...) receives the negation of getReDownload(). Every
        // request carries the current auth token in an Authorization header.
        task = new DownloadTask.Builder(model.getUrl(), parentPath, model.getFilename()).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(!model.getReDownload())
                .setHeaderMapFields(headers).build();
    }

    private void initStatus() {
        // StatusUtil reads okdownload's stored status for this task, so no network request is made
        // to restore the screen.
        if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
            iView.showCompleted();
            if (task.getFile() != null) {
                iView.showFileInfo(model.getFilename(), FileOpenUtil.formatSize(task.getFile().length()));
            }
        } else {
            // A non-null BreakpointInfo means an earlier run left partial data, so its offset and
            // total are shown as paused progress with no speed. With no info the view is not
            // touched.
            BreakpointInfo info = StatusUtil.getCurrentInfo(task);
            if (info != null) {
                iView.showProgress(info.getTotalOffset(), info.getTotalLength(), null);
                iView.showPauseState();
            }
        }
    }

    private void startDownload() {
        task.enqueue(new DownloadListener4WithSpeed() {
            // Set in infoReady() and reused by every progress() call, because progress() reports
            // only the current offset. It stays 0 if progress arrives before infoReady().
            private long totalLength;

            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String,
                    List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex,
                                   int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                                  boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                // First event of a run; the offset is the bytes already on disk, which is non-zero
                // when resuming from a breakpoint.
                sendBroadcast(STATE_DOWNLOAD_PROGRESS, info.getTotalOffset(), totalLength, null);
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset,
                                      @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // speed() returns a readable speed string, which is put into the event unchanged.
                String speed = taskSpeed.speed();
                sendBroadcast(STATE_DOWNLOAD_PROGRESS, currentOffset, totalLength, speed);
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex,
                                 BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // The tag is cleared whatever the end cause is.
                task.setTag(null);
                if (cause == EndCause.COMPLETED) {
                    // COMPLETED counts as success only if the file really exists on disk;
                    // otherwise it is posted as an error with a toast.
                    if (task.getFile() != null && task.getFile().exists()) {
                        sendBroadcast(STATE_DOWNLOAD_COMPLETE, 0, 0, null);
                        // The completion event is posted before the auto-open attempt, so
                        // subscribers learn of completion even if opening fails.
                        if (model != null && model.getIsAutoOpen()) {
                            if (!FileOpenUtil.open(control.getActivity(), task.getFile())) {
                                control.showToast(control.getContext().getString(com.quaralia.ui.R.string.file_open_fail));
                            }
                        }
                    } else {
                        sendBroadcast(STATE_DOWNLOAD_ERROR, 0, 0, null);
                        control.showToast(control.getContext().getString(com.quaralia.ui.R.string.download_error));
                    }
                } else if (cause == EndCause.CANCELED) {
                    // A cancel, such as one from pause(), is posted as a pause and shows no toast.
                    sendBroadcast(STATE_DOWNLOAD_PAUSE, 0, 0, null);
                } else {
                    // Every other cause (ERROR, FILE_BUSY, SAME_TASK_BUSY, PRE_ALLOCATE_FAILED) is
                    // posted as STATE_DOWNLOAD_ERROR with a generic toast.
                    sendBroadcast(STATE_DOWNLOAD_ERROR, 0, 0, null);
                    if (control != null) {
                        control.showToast(control.getContext().getString(com.quaralia.ui.R.string.download_error));
                    }
                }
            }
        });


    }

    private void previewFile() {
        String filename = model.getFilename();
        String suffix = "";
        // The suffix starts at the last dot and is lowercased, so "Report.Final.PDF" gives ".pdf".
        // A name with no dot, or one ending in a dot, leaves the suffix empty and leads to the
        // cannot-preview toast.
        if (filename.contains(".") && !filename.endsWith(".")) {
            suffix = filename.substring(filename.lastIndexOf("."), filename.length()).toLowerCase();
        }
        // The suffix is found by a substring search of one joined extension string: ".pdf" is
        // found there, but ".mp4" is not.
        if (!TextUtils.isEmpty(suffix) && ".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif".contains(suffix)) {
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", model.getPreviewUrl());
            // Preview is handed to a plugin call with the model's preview URL as "pageurl".
            // Success needs no action here, and a failure toasts the plugin's error text.
            PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {

                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject extraData) {
                    control.showToast(errorInfo);
                }
            });
        } else {
            control.showToast(control.getContext().getString(R.string.download_preview_unable));
        }
    }

    private void sendBroadcast(int state, long sofar, long total, String speed) {
        // Every event uses id 4101 and carries the state plus the model's URL, so subscribers can
        // match it to a download.
        MessageEvent2 messageEvent = new MessageEvent2(4101);
        Map<String, Object> data = new HashMap<>();
        data.put("state", state);
        data.put("url", model.getUrl());
        // Only progress events include sofar, total and speed. For other states those arguments
        // are dropped, which is why callers pass 0 and null.
        if (state == STATE_DOWNLOAD_PROGRESS) {
            data.put("sofar", sofar);
            data.put("total", total);
            data.put("speed", speed);
        }
        messageEvent.data = data;
        EventBus.getDefault().post(messageEvent);
    }
}
