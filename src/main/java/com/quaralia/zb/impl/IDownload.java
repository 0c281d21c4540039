/*
 * Declares the contracts for a single-file download screen. The model describes the file, its URL,
 * an MD5 URL and a preview URL, plus flags for auto-open, default start and re-download. The
 * presenter drives start, restart, pause and open. The view reflects the matching states and
 * progress.
 */
package com.quaralia.zb.impl;

import com.quaralia.ui.baseactivity.control.BasePresenter;

/**
 * 下载接口
 */
public interface IDownload {
    interface IView {
        void showFileInfo(String title, String fileType);

        void showStartState();

        void showPauseState();

        /**
         * Sizes arrive as longs, while the speed comes already formatted as a String.
         */
        void showProgress(long totalSoFar, long progress, String speed);

        void showCompleted();
    }

    interface IModel {
        String getUrl();

        boolean canPreview();

        String getFilename();

        String getType();

        String getMD5Url();

        String getPreviewUrl();

        boolean getIsAutoOpen();

        boolean getIsDefaultStart();

        boolean getReDownload();
    }

    interface IPresenter extends BasePresenter {
        /**
         * Redeclares BasePresenter's start so it sits beside reStart and pause.
         */
        @Override
        void start();

        void reStart();

        void pause();

        void openFile();
    }
}
