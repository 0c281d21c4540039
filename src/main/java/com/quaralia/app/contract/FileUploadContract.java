/*
 * Declares a file upload's model, presenter and callback. The model uploads a list of files with a
 * ResponseCallback2 and keeps uploading, cancelled and reset state plus file groups as lists of
 * lists; the callback gets the groups with a total size, progress as current, total and
 * percentage, and start, failure and result notices.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.io.File;
import java.util.List;

public interface FileUploadContract {

    interface UploadModel {
        void uploadFiles(List<File> files, ResponseCallback2 callback);
        String getUploadTag();
        boolean isUploading();
        boolean isCancelled();
        void cancel();
        List<List<File>> getFileGroups();
        void reset();
        String getServerPath();
    }

    interface UploadPresenter extends BasePresenter {
        void addFiles(List<File> files);
        void removeFile(int index);
        void startUpload();
        void onPathSelected(String path);
        void showPickerAt(int position);
        void selectGroup(int index);
        void setBusy(boolean busy);

        void setEnabled(boolean enabled);
    }

    interface UploadCallback {
        void onFilesReady(List<List<File>> groups, int totalSize);
        void onResult(boolean success, int code);
        void onProgress(int current, int total, int percentage);
        void onFailed(String reason);
        void onStart();
    }
}
