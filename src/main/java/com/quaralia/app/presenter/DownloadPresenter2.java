/*
 * Drives one file download for a page using okdownload and a model built from the activity's
 * intent. The constructor may add a preview button to the nav bar. start builds the DownloadTask
 * with an Authorization header, shows any completed or partial state already on disk, and enqueues
 * the task only when the model asks for a default start; reStart enqueues it and pause cancels it.
 * The enqueued listener turns progress and end causes into MessageEvent2 posts with code 4101 on
 * the default EventBus and shows toasts on failure. downloadTask is created in start, and
 * openFile, restoreState and registerListener read it directly, so start must run before them.
 */
package com.quaralia.app.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.contract.DownloadContract.DownloadCallback;
import com.quaralia.app.contract.DownloadContract.DownloadModel;
import com.quaralia.app.contract.DownloadContract.DownloadPresenter;
import com.quaralia.app.message.FileDownloadParams;
import com.quaralia.core.net.AuthTokenHelper;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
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

public class DownloadPresenter2 implements DownloadPresenter {

    private DownloadCallback view;
    private DownloadModel model;
    /**
     * Built by initTask; each start replaces it with a new task for the same model values.
     */
    private DownloadTask downloadTask;
    private PageControl control;

    public DownloadPresenter2(PageControl control, DownloadCallback view) {
        this.view = view;
        this.control = control;
        // URL, file name, type, preview URL and the start, re-download and auto-open flags all
        // come from this model, so they are fixed for the presenter's lifetime.
        this.model = new FileDownloadParams(control.getActivity().getIntent());

        // The preview entry is added to the nav bar only when canPreview is true, and it uses
        // the first right-hand text slot.
        if (model.canPreview()) {
            control.getNavBar().getViewHolder().rightTexts[0].setText(control.getContext().getString(R.string.download_preview));
            control.getNavBar().getViewHolder().rightTexts[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        openPreview();
                }
            });
            control.getNavBar().getViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start() {

        // The size is left null here; restoreState replaces this line with a formatted size when
        // the file is already complete.
        view.showFileInfo(model.getFilename(), null);
        // initTask must run first because restoreState queries StatusUtil with downloadTask.
        initTask();
        restoreState();

        // With getIsDefaultStart the listener is registered at once instead of waiting for reStart.
        if (model.getIsDefaultStart()) {
            view.showStartState();
            registerListener();
        }
    }

    @Override
    public void reStart() {

        // Each call enqueues the task again with a fresh listener, so the listener's total starts
        // at 0 until infoReady runs.
        view.showStartState();
        registerListener();
    }

    @Override
    public void pause() {

        view.showPauseState();
        // If the task is running, okdownload ends it with EndCause.CANCELED, which the listener
        // reports as state 2.
        if (downloadTask != null) downloadTask.cancel();
    }

    @Override
    public void openFile() {

        // Shows file_not_found when getFile() is null or its exists() is false; otherwise an open
        // that fails shows file_open_fail.
        if (downloadTask.getFile() == null || !downloadTask.getFile().exists()) {
            control.toast(control.getContext().getString(R.string.file_not_found));
        } else if (!FileOpenUtil.openFile(control.getActivity(), downloadTask.getFile())) {
            control.toast(control.getContext().getString(R.string.file_open_fail));
        }
    }

    private void initTask() {

        // Header map in okdownload's form: each header name maps to a list of values, here one
        // value holding the current token from AuthTokenHelper.
        Map<String, List<String>> headers = new HashMap<>();
        List<String> tokenValues = new ArrayList<>();
        tokenValues.add(AuthTokenHelper.getAuthorization());

        final String token_key = "Authorization";
        headers.put(token_key, tokenValues);
        // The URL comes from getUrl and the file name from getFilename; sendDownloadEvent
        // reports the same getUrl value as "url".
        String fileUrl = model.getUrl();
        String fileName = model.getFilename();
        // The getMD5Url value is appended directly to the storage path for getType, with no
        // separator added here.
        String fileDir = StorageUtil.getStoragePath(model.getType()) + model.getMD5Url();

        // Progress callbacks come at most every 150 ms; when getReDownload is false an already
        // completed file is passed without downloading again, and when it is true the download
        // runs anyway.
        downloadTask = new DownloadTask.Builder(fileUrl, fileDir, fileName)
            .setMinIntervalMillisCallbackProcess(150)
            .setPassIfAlreadyCompleted(!model.getReDownload())
            .setHeaderMapFields(headers)
            .build();
    }

    private void restoreState() {

        // Status is read from okdownload's stored state for this URL, directory and file name.
        StatusUtil.Status status = StatusUtil.getStatus(downloadTask);
        if (status == StatusUtil.Status.COMPLETED) {
            view.showCompleted();
            if (downloadTask.getFile() != null) {
                long fileSize = downloadTask.getFile().length();
                // The size shown is length() of getFile(), not a value from the server.
                view.showFileInfo(model.getFilename(), FileOpenUtil.formatSize(fileSize));
            }
        } else {
            // Only a stored breakpoint shows progress; with none the view keeps the plain file
            // info from start.
            BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(downloadTask);
            if (breakpointInfo != null) {
                // Partial progress is shown with no speed, followed by showPauseState as in pause.
                view.showProgress(breakpointInfo.getTotalOffset(), breakpointInfo.getTotalLength(), null);
                view.showPauseState();
            }
        }
    }

    private void registerListener() {

        downloadTask.enqueue(new DownloadListener4WithSpeed() {
            // Total length from infoReady, kept because progress only supplies the current offset;
            // it is 0 until infoReady has run.
            private long total;

            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex,
                                     @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex,
                                   int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void infoReady(@NonNull DownloadTask task,
                                  @NonNull BreakpointInfo info, boolean fromBreakpoint,
                                  @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {

                total = info.getTotalLength();
                // The first event carries the offset already on disk, so a resumed download starts
                // from its saved position with a null speed.
                sendDownloadEvent(1, info.getTotalOffset(), total, null);
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex,
                                      long currentBlockOffset, @NonNull SpeedCalculator model) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset,
                                 @NonNull SpeedCalculator taskSpeed) {

                // speed() gives a ready-formatted string, which goes into the event unchanged.
                String speed = taskSpeed.speed();
                sendDownloadEvent(1, currentOffset, total, speed);
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex,
                                 BlockInfo info, @NonNull SpeedCalculator taskSpeed) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                                @NonNull SpeedCalculator taskSpeed) {
                // The tag is cleared on every end cause before the result is reported.
                task.setTag(null);
                // A COMPLETED end where getFile() is null or missing is reported as failed
                // (state 0) with download_error.
                if (cause == EndCause.COMPLETED) {
                    if (task.getFile() == null || !task.getFile().exists()) {
                        sendDownloadEvent(0, 0, 0, null);
                        control.toast(control.getContext().getString(R.string.download_error));
                    } else {
                        sendDownloadEvent(3, 0, 0, null);
                        // model here is the presenter field; infoReady's parameter of the same
                        // name shadows it only inside that method. The file opens on its own only
                        // when getIsAutoOpen is true.
                        if (model != null && model.getIsAutoOpen()) {
                            if (!FileOpenUtil.openFile(control.getActivity(), task.getFile())) {
                                control.toast(control.getContext().getString(R.string.file_open_fail));
                            }
                        }
                    }
                } else if (cause == EndCause.CANCELED) {
                    // A cancel, including one from pause, posts state 2 with no toast.
                    sendDownloadEvent(2, 0, 0, null);
                } else {
                    // Any other end cause posts state 0 and shows download_error; realCause is not
                    // used.
                    sendDownloadEvent(0, 0, 0, null);
                    if (control != null) {
                        control.toast(control.getContext().getString(R.string.download_error));
                    }
                }
            }
        });
    }

    private void openPreview() {
        String fileName = model.getFilename();
        String extName = "";
        // Takes the text from the last dot on, in lower case; for example "Report.PDF" gives
        // ".pdf", while "notes" or "archive." give an empty string and so go to the else branch.
        if (fileName.contains(".") && !fileName.endsWith(".")) {
            extName = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
        }
        // The extension is tested with a substring search in one joined string of allowed types;
        // ".pdf" passes and ".exe" does not.
        if (!TextUtils.isEmpty(extName) && ".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif".contains(extName)) {
            Map<String, String> param = new HashMap<>();
            // The page opened is the getPreviewUrl value, passed as "pageurl".
            param.put("pageurl", model.getPreviewUrl());
            // SplashPresenter.start registers OpenPagePlugin under "ejs" and "provider", the same
            // names used in this method name.
            PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", param, new ResponseCallback2() {
                @Override
                public void onResponse(Object o) {
                    // The response is cast to JsonObject and passed to handleResult, which does
                    // nothing with it.
                    handleResult((JsonObject) o);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                    // errorMsg is marked nullable, so the toast text may be null.
                    control.toast(errorMsg);
                }

                public void handleResult(JsonObject jsonObject) {
                }
            });
        } else {
            control.toast(control.getContext().getString(R.string.download_preview_unable));
        }
    }

    // state: 0 failed, 1 in progress, 2 canceled, 3 completed
    private void sendDownloadEvent(int state, long sofar, long total, String speed) {
        // Each event has code 4101 and a map with "state" and "url"; subscribers tell downloads
        // apart by the url value.
        MessageEvent2 event = new MessageEvent2(4101);
        Map<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("url", model.getUrl());
        // Only state 1 carries progress; for example progress at 512 of 2048 bytes adds sofar 512,
        // total 2048 and the speed string, while states 0, 2 and 3 send only state and url.
        if (state == 1) {
            map.put("sofar", sofar);
            map.put("total", total);
            map.put("speed", speed);
        }
        event.data = map;
        EventBus.getDefault().post(event);
    }
}
