package com.quaralia.dl.impl;

import com.quaralia.ui.baseactivity.control.BasePresenter;

/**
 * Contract for the single file download screen.
 */
public interface IDownload {

	/**
	 * start overrides the BasePresenter method, so starting a download is part of the page
	 * lifecycle.
	 */
	interface IPresenter extends BasePresenter {
		// 开始下载
		@Override
        void start();

		// 重新下载
		void reStart();

		// 暂停下载
        void pause();

		// 打开文件
		void openFile();
	}

	/**
	 * The model exposes read-only settings taken from the page's input.
	 */
	interface IModel {
		// 获取下载地址Url
		String getUrl();

		// 获取下载文件名称
		String getFilename();

		// 下载前预览地址
		String getPreviewUrl();

		// 获取文件MD5地址
		String getMD5Url();

		// 获取文件类型
		String getType();

		// 是否重新下载
		boolean getReDownload();
		
		// 是否可以预览
		boolean canPreview();

        // 是否自动打开
        boolean getIsAutoOpen();

        // 是否自动开始下载
        boolean getIsDefaultStart();
	}

	/**
	 * Progress carries the downloaded and total byte counts plus the download speed.
	 */
	interface IView {
		// 显示下载进度
		void showProgress(long sofar, long total, String speed);

		// 显示文件基本信息
		void showFileInfo(String fileName, String fileSize);

		// 显示暂停
		void showPauseState();

		// 显示下载中
		void showStartState();

		// 显示下载完成状态
		void showCompleted();
	}
}
