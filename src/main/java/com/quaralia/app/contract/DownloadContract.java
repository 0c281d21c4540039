/*
 * Declares the download screen's three roles. The model supplies the file's address, checksum
 * address, name, type and the re-download, auto-open, default-start and preview options. The
 * presenter drives start, pause, restart and opening the file. The callback receives the states
 * and progress to show.
 */
package com.quaralia.app.contract;

import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface DownloadContract {

    interface DownloadModel {

        String getUrl();

        String getMD5Url();
        String getFilename();
        boolean getReDownload();

        boolean getIsAutoOpen();

        String getPreviewUrl();
        String getType();
        boolean getIsDefaultStart();
        boolean canPreview();
    }
    interface DownloadCallback {

        void showCompleted();
        /**
         * The bytes so far and the total are longs; speed arrives as text.
         */
        void showProgress(long soFar, long total, String speed);
        void showStartState();
        void showPauseState();
        void showFileInfo(String fileName, String fileSize);
    }
    interface DownloadPresenter extends BasePresenter {
        void reStart();
        void pause();
        void openFile();
        @Override
        void start();
    }
}
