package com.quaralia.app.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.contract.SettingsContract.SettingsCallback;
import com.quaralia.app.contract.SettingsContract.SettingsModel;
import com.quaralia.app.contract.SettingsContract.SettingsPresenter;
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

/**
 * Drives one download: builds the task from the intent's FileDownloadParams, restores its saved
 * state, and reports progress as MessageEvent2 events on EventBus.
 */
public class DownloadPresenter2 implements SettingsPresenter {

    private SettingsCallback view;
    private SettingsModel model;
    private DownloadTask downloadTask;
    private PageControl control;

    public DownloadPresenter2(PageControl control, SettingsCallback view) {
        this.view = view;
        this.control = control;
        this.model = new FileDownloadParams(control.getActivity().getIntent());

        // The preview entry is added to the nav bar only when isRemembered is true, and it uses
        // the first right-hand text slot.
        if (model.isRemembered()) {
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

        // Shows the name with no size at first; restoreState fills in the size when the download
        // is already complete.
        view.onValueChanged(model.getServerUrl(), null);
        // initTask must run before restoreState and before any registerListener call, since both
        // read downloadTask.
        initTask();
        restoreState();

        // In debug mode the listener is registered at once instead of waiting for onSave.
        if (model.isDebug()) {
            view.onError();
            registerListener();
        }
    }

    @Override
    public void onSave() {

        view.onError();
        registerListener();
    }

    @Override
    public void onReset() {

        view.onFinish();
        // Skipped when start has not built the task yet.
        if (downloadTask != null) downloadTask.cancel();
    }

    @Override
    public void onExit() {

        // Shows file_not_found when getFile() is null or its exists() is false; otherwise an open
        // that fails shows file_open_fail.
        if (downloadTask.getFile() == null || !downloadTask.getFile().exists()) {
            control.toast(control.getContext().getString(R.string.file_not_found));
        } else if (!FileOpenUtil.openFile(control.getActivity(), downloadTask.getFile())) {
            control.toast(control.getContext().getString(R.string.file_open_fail));
        }
    }

    private void initTask() {

        // Each header name maps to a list of values; Authorization carries the single current
        // token.
        Map<String, List<String>> headers = new HashMap<>();
        List<String> tokenValues = new ArrayList<>();
        tokenValues.add(AuthTokenHelper.getAuthorization());

        final String token_key = "Authorization";
        headers.put(token_key, tokenValues);
        // The URL comes from getUserName and the file name from getServerUrl; sendDownloadEvent
        // reports the same getUserName value as "url".
        String fileUrl = model.getUserName();
        String fileName = model.getServerUrl();
        // The user code is appended straight to the storage path; no separator is added here.
        String fileDir = StorageUtil.getStoragePath(model.getToken()) + model.getUserCode();

        downloadTask = new DownloadTask.Builder(fileUrl, fileDir, fileName)
            .setMinIntervalMillisCallbackProcess(150)
            .setPassIfAlreadyCompleted(!model.isOnline())
            .setHeaderMapFields(headers)
            .build();
    }

    private void restoreState() {

        // Only a completed task, or one with saved breakpoint info, changes the view; otherwise
        // nothing is shown.
        StatusUtil.Status status = StatusUtil.getStatus(downloadTask);
        if (status == StatusUtil.Status.COMPLETED) {
            view.onSaved();
            if (downloadTask.getFile() != null) {
                long fileSize = downloadTask.getFile().length();
                // The size shown is length() of getFile(), not a value from the server.
                view.onValueChanged(model.getServerUrl(), FileOpenUtil.formatSize(fileSize));
            }
        } else {
            BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(downloadTask);
            if (breakpointInfo != null) {
                // Partial progress is shown with no speed, followed by onFinish as in onReset.
                view.onProgress(breakpointInfo.getTotalOffset(), breakpointInfo.getTotalLength(), null);
                view.onFinish();
            }
        }
    }

    private void registerListener() {

        // Every call registers a new listener with its own total, starting at 0.
        downloadTask.enqueue(new DownloadListener4WithSpeed() {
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

                // progress events reuse this total; any that arrive before infoReady report a
                // total of 0.
                total = info.getTotalLength();
                sendDownloadEvent(1, info.getTotalOffset(), total, null);
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex,
                                      long currentBlockOffset, @NonNull SpeedCalculator model) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset,
                                 @NonNull SpeedCalculator taskSpeed) {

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
                        // when isLocked is true.
                        if (model != null && model.isLocked()) {
                            if (!FileOpenUtil.openFile(control.getActivity(), task.getFile())) {
                                control.toast(control.getContext().getString(R.string.file_open_fail));
                            }
                        }
                    }
                } else if (cause == EndCause.CANCELED) {
                    // A cancel sends state 2 and shows no toast.
                    sendDownloadEvent(2, 0, 0, null);
                } else {
                    // Every other end cause reports state 0 and shows download_error.
                    sendDownloadEvent(0, 0, 0, null);
                    if (control != null) {
                        control.toast(control.getContext().getString(R.string.download_error));
                    }
                }
            }
        });
    }

    private void openPreview() {
        // The extension runs from the last dot and is lower-cased, e.g. "Report.Final.PDF" gives
        // ".pdf"; a name with no dot, or ending in a dot, keeps it empty and gets
        // download_preview_unable.
        String serverUrl = model.getServerUrl();
        String extName = "";
        if (serverUrl.contains(".") && !serverUrl.endsWith(".")) {
            extName = serverUrl.substring(serverUrl.lastIndexOf("."), serverUrl.length()).toLowerCase();
        }
        // Membership is a substring test against the joined extension list.
        if (!TextUtils.isEmpty(extName) && ".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif".contains(extName)) {
            Map<String, String> param = new HashMap<>();
            // The page opened is the getVersion value, passed as "pageurl".
            param.put("pageurl", model.getVersion());
            PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", param, new ResponseCallback2() {
                @Override
                public void onResponse(Object o) {
                    handleResult((JsonObject) o);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                    control.toast(errorMsg);
                }

                // The response is ignored, so a successful open changes nothing here.
                public void handleResult(JsonObject jsonObject) {
                }
            });
        } else {
            control.toast(control.getContext().getString(R.string.download_preview_unable));
        }
    }

    // state: 0 failed, 1 in progress, 2 canceled, 3 completed
    private void sendDownloadEvent(int state, long sofar, long total, String speed) {
        // Every event uses code 4101 and carries the state and the download URL; only state 1 adds
        // sofar, total and speed.
        MessageEvent2 event = new MessageEvent2(4101);
        Map<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("url", model.getUserName());
        if (state == 1) {
            map.put("sofar", sofar);
            map.put("total", total);
            map.put("speed", speed);
        }
        event.data = map;
        EventBus.getDefault().post(event);
    }
}
