/*
 * Backs a file-browser page whose files come as tab groups from a FileBrowserPresenter model.
 * currentTab is the state shared by every method: removeFile switches it, and showPickerAt and
 * selectGroup use it to find a file in getFileGroups. start resets the model, passes getServerPath
 * to view.onFailed and draws the groups for the current tab. A file tapped while the model reports
 * isUploading has its path returned to the calling activity, which then finishes; otherwise the
 * file is opened, sent or deleted on disk.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.FileUploadContract.UploadCallback;
import com.quaralia.app.contract.FileUploadContract.UploadModel;
import com.quaralia.app.contract.FileUploadContract.UploadPresenter;
import com.quaralia.app.message.FileBrowserPresenter;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class FileManagePresenterImpl implements UploadPresenter {
    private UploadCallback view;
    private UploadModel model;
    private PageControl control;
    /**
     * Index into getFileGroups for the tab on screen; it starts at 0 and only removeFile changes
     * it.
     */
    private int currentTab = 0;

    public FileManagePresenterImpl(PageControl control, UploadCallback view) {
        this.control = control;
        this.view = view;
        model = new FileBrowserPresenter(control.getActivity());
    }

    @Override
    public void start() {
        model.reset();
        view.onFailed(model.getServerPath());
        view.onFilesReady(model.getFileGroups(), currentTab);
    }

    @Override
    public void startUpload() {
        // Calls model.cancel and redraws the same tab from whatever groups the model then holds.
        model.cancel();
        view.onFilesReady(model.getFileGroups(), currentTab);
    }

    @Override
    public void setBusy(boolean busy) {
        // Passes three model values and the busy flag to FileManageSearchActivity.go, with 1 as
        // the last argument.
        FileManageSearchActivity.go(control.getActivity(), model.isUploading(), model.getUploadTag(), model.isCancelled(), busy, 1);
    }

    @Override
    public void addFiles(final List<File> files) {
        // The dialog text is myfile_delete_confirm; uploadFiles runs only after confirmation, and
        // the null argument gives no action for dismissal.
        DialogUtil.showConfirmDialog(control.getContext(),
                control.getContext().getString(R.string.myfile_delete_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loading stays shown until one of the two callbacks hides it.
                        control.showLoading();
                        model.uploadFiles(files, new ResponseCallback2() {
                            @Override
                            public void onResponse(Object result) {
                                control.hideLoading();
                                view.onStart();
                                view.onFilesReady(model.getFileGroups(), currentTab);
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                                control.hideLoading();
                                control.toast(errorMsg);
                            }
                        });
                    }
                },
                null);
    }

    @Override
    public void removeFile(int index) {
        // Selecting the tab already shown returns before onProgress, so the view is not notified.
        if (currentTab == index) return;
        // onProgress gets the old tab, the new tab and the new group's file count before
        // currentTab changes; for example going from tab 0 to tab 1 holding 5 files calls
        // onProgress(0, 1, 5).
        view.onProgress(currentTab, index, model.getFileGroups().get(index).size());
        currentTab = index;
    }

    @Override
    public void showPickerAt(int index) {
        File file = model.getFileGroups().get(currentTab).get(index);
        // While the model reports isUploading, tapping a file returns its absolute path and
        // finishes the activity; otherwise the file is opened.
        if (model.isUploading()) {
            onPathSelected(file.getAbsolutePath());
        } else {
            FileOpenUtil.openFile(control.getActivity(), file);
        }
    }

    @Override
    public void selectGroup(final int index) {
        DialogUtil.showListDialog(control.getContext(), "", true,
                new String[]{
                        control.getActivity().getString(R.string.myfile_open),
                        control.getActivity().getString(R.string.send),
                        control.getActivity().getString(R.string.delete)
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is found when an option is chosen, using currentTab and the
                        // index captured when the dialog was shown.
                        File file = model.getFileGroups().get(currentTab).get(index);
                        if (which == 0) {
                            FileOpenUtil.openFile(control.getActivity(), file);
                        } else if (which == 1) {
                            FileOpenUtil.sendFile(control.getContext(), file);
                        } else if (which == 2) {
                            // The entry leaves the group only after the disk delete succeeds; on
                            // failure the list stays as it was and a toast is shown.
                            if (file.delete()) {
                                model.getFileGroups().get(currentTab).remove(index);
                                view.onFilesReady(model.getFileGroups(), currentTab);
                            } else {
                                control.toast(control.getActivity().getString(R.string.myfile_delete_fail));
                            }
                        }
                    }
                });
    }

    @Override
    public void onPathSelected(String path) {
        // Hands the path to ActivityResultUtil before finishing, so the result is in place when
        // the activity closes.
        ActivityResultUtil.returnPath(control.getActivity(), path);
        control.getActivity().finish();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the flag along with currentTab so the view knows which tab it applies to.
        view.onResult(enabled, currentTab);
    }

}
