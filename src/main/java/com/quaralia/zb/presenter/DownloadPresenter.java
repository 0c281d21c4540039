/*
 * Drives a single-file download screen. The constructor builds a DownloadModel from the launching
 * intent and may wire up a preview button. start builds an okdownload task with an Authorization
 * header, restores the view from any saved completed or partial state, and can begin downloading
 * at once. Progress and final state are not pushed to the view; each listener callback posts a
 * MessageEvent2 on the default EventBus tagged with the download URL. The view is updated directly
 * only for start, pause and restored state. start must run before reStart or openFile, because
 * only initTask creates the task.
 */
package com.quaralia.zb.presenter;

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
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.zb.impl.IDownload;
import com.quaralia.zb.model.DownloadModel;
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
     * These values are sent under the "state" key of each posted event, and only
     * STATE_DOWNLOAD_PROGRESS events also carry sofar, total and speed.
     */
    public static final int STATE_DOWNLOAD_ERROR = 0;
    public static final int STATE_DOWNLOAD_PROGRESS = 1;
    public static final int STATE_DOWNLOAD_PAUSE = 2;
    public static final int STATE_DOWNLOAD_COMPLETE = 3;

    /**
     * Created by initTask during start and reused by every later restart, pause and file check;
     * pause is the only member that checks it for null.
     */
    private DownloadTask task;

    private IDownload.IModel model;
    private IDownload.IView iView;
    private PageControl control;

    public DownloadPresenter(PageControl control, IDownload.IView iView) {
        this.iView = iView;
        this.control = control;
        model = new DownloadModel(control.getActivity().getIntent());
        // When the model allows preview, the first right-side nav-bar button is relabelled, routed
        // to previewFile and made visible.
        if (model.canPreview()) {
            control.getNbBar().getViewHolder().nbRight[0].setText(control.getContext().getString(R.string.download_preview));
            control.getNbBar().getViewHolder().nbRight[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewFile();// 预览
                }
            });
            control.getNbBar().getViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name is shown with a null size first; initStatus fills in the size only if it finds a
     * completed file.
     */
    @Override
    public void start() {
        iView.showFileInfo(model.getFilename(), null);
        initTask();
        initStatus();// 初始化下载状态
        // Without the default-start flag nothing downloads until reStart is called.
        if (model.getIsDefaultStart()) {
            iView.showStartState();
            startDownload();
        }
    }

    /**
     * Reuses the task built in start rather than building a new one, so the same URL, path and
     * header apply.
     */
    @Override
    public void reStart() {
        iView.showStartState();
        startDownload();
    }

    /**
     * The view switches to paused at once, and the cancel ends the task with EndCause.CANCELED,
     * which posts STATE_DOWNLOAD_PAUSE from taskEnd.
     */
    @Override
    public void pause() {
        iView.showPauseState();
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Checks the file on disk on every call, so a file removed after download gives the not-found
     * toast rather than a failed open.
     */
    @Override
    public void openFile() {
        if (task.getFile() == null || !task.getFile().exists()) {
            control.toast(control.getContext().getString(com.quaralia.ui.R.string.file_not_found));
        } else {
            if (!FileOpenUtil.openFile(control.getActivity(), task.getFile())) {// 打开文件

                control.toast(control.getContext().getString(com.quaralia.ui.R.string.file_open_fail));
            }
        }
    }

    /**
     * 初始化ok task
     */
    private void initTask() {
        // The header map takes a list per name, so the single token is wrapped in a one-element
        // list; it is read once here, so this task keeps that token.
        Map<String, List<String>> header = new HashMap<>();
        List<String> headerValue = new ArrayList<>();
        headerValue.add(AuthTokenHelper.getAuthorization());
        header.put("Authorization", headerValue);
        // The parent folder is the storage directory chosen by the model's type followed by
        // getMD5Url, and the model's file name is used for the file inside it.
        String path = StorageUtil.getStoragePath(model.getType()) + model.getMD5Url();
        // Progress callbacks are throttled to at least 150 ms apart, and unless the model asks for
        // a re-download an already completed file is not fetched again.
        task = new DownloadTask.Builder(model.getUrl(), path, model.getFilename()).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(!model.getReDownload())
                .setHeaderMapFields(header).build();
    }

    /**
     * 初始化下载状态界面
     */
    private void initStatus() {
        //获取已有任务状态
        StatusUtil.Status status = StatusUtil.getStatus(task);
        // A completed task shows the completed state and, when the file is known, its size on
        // disk.
        if (status == StatusUtil.Status.COMPLETED) {
            iView.showCompleted();
            if (task.getFile() != null) {
                iView.showFileInfo(model.getFilename(), FileOpenUtil.formatSize(task.getFile().length()));
            }
        } else {
            // A stored breakpoint means a partial download: its offset and total length fill the
            // progress display and the view waits in paused state; with no breakpoint the view is
            // left as it is.
            BreakpointInfo info = StatusUtil.getCurrentInfo(task);
            if (info != null) {
                iView.showProgress(info.getTotalOffset(), info.getTotalLength(), null);
                iView.showPauseState();
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        task.enqueue(new DownloadListener4WithSpeed() {
            // Saved by infoReady because progress only reports the current offset, so each
            // progress event can send both offset and total.
            private long totalLength;

            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            // Fires once the breakpoint info is known, so a resumed download posts its starting
            // offset right away.
            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                sendBroadcast(STATE_DOWNLOAD_PROGRESS, info.getTotalOffset(), totalLength, null);
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

            }

            // The speed string is sent as-is, paired with the total saved by infoReady.
            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                String speed = taskSpeed.speed();
                sendBroadcast(STATE_DOWNLOAD_PROGRESS, currentOffset, totalLength, speed);// 广播记录进度
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                task.setTag(null);
                if (cause == EndCause.COMPLETED) {// 下载完成
                    // Completion is checked against the disk, so a task that ends without a file
                    // posts the error state and a toast instead of completion.
                    if (task.getFile() == null || !task.getFile().exists()) {// 文件可能被手动删除
                        sendBroadcast(STATE_DOWNLOAD_ERROR, 0, 0, null);
                        control.toast(control.getContext().getString(com.quaralia.ui.R.string.download_error));
                    } else {
                        sendBroadcast(STATE_DOWNLOAD_COMPLETE, 0, 0, null);
                        // model here is the presenter's field, not the infoReady parameter of the
                        // same name; a failed auto-open only toasts, since the complete state is
                        // already posted.
                        if (model != null && model.getIsAutoOpen()) {// 如果任务设置自动打开
                            if (!FileOpenUtil.openFile(control.getActivity(), task.getFile())) {// 打开文件
                                control.toast(control.getContext().getString(com.quaralia.ui.R.string.file_open_fail));
                            }
                        }
                    }
                } else if (cause == EndCause.CANCELED) {// 用户取消下载
                    // Reached after pause cancels the task; there is no toast, only the
                    // paused-state event.
                    sendBroadcast(STATE_DOWNLOAD_PAUSE, 0, 0, null);
                } else {// 下载失败
                    // Every other end cause posts the error state; offsets are zero because only
                    // progress events carry them.
                    sendBroadcast(STATE_DOWNLOAD_ERROR, 0, 0, null);
                    if (control != null) {
                        control.toast(control.getContext().getString(com.quaralia.ui.R.string.download_error));
                    }
                }
            }
        });
    }

    /**
     * 预览文件
     */
    private void previewFile() {
        String filename = model.getFilename();
        String fileType = "";
        // The extension runs from the last dot to the end and is lowercased, e.g. "Report.PDF"
        // gives ".pdf"; a name with no dot or ending in a dot leaves "" and is refused below.
        if (filename.contains(".") && !filename.endsWith(".")) {
            fileType = filename.substring(filename.lastIndexOf("."), filename.length()).toLowerCase();
        }
        // 文档类型才能预览
        if (TextUtils.isEmpty(fileType) || !".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif".contains(fileType)) {
            control.toast(control.getContext().getString(R.string.download_preview_unable));
            return;
        }
        // Preview opens the model's preview URL as a new page through the plugin manager; success
        // needs no action, and failure shows the returned message.
        Map<String, String> param = new HashMap<>();
        param.put("pageurl", model.getPreviewUrl());
        PluginManager.getInstance().invoke(control.getContext(), "ejs.provider.openNewPage", param, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject result) {
                control.toast(errorMessage);
            }
        });
    }

    /**
     * 发送下载事件消息
     */
    private void sendBroadcast(int status, long sofar, long total, String speed) {
        // Every download event uses the same code 4101, and the URL in the data tells one download
        // from another.
        MessageEvent2 messageEvent = new MessageEvent2(4101);
        Map<String, Object> data = new HashMap<>();
        data.put("state", status);
        data.put("url", model.getUrl());
        if (status == STATE_DOWNLOAD_PROGRESS) {
            data.put("sofar", sofar);
            data.put("total", total);
            data.put("speed", speed);
        }
        messageEvent.data = data;
        EventBus.getDefault().post(messageEvent);
    }

}
