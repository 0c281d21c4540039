/*
 * Declares the contracts for a file browser with tabs, sorting, multi-select and deletion. The
 * model keeps one file list per entry of getFileLists, along with root paths, sort direction and
 * select mode. The presenter extends BasePresenter and turns clicks, tab switches and searches
 * into view updates. The view switches between normal and edit states.
 */
package com.quaralia.zb.impl;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.io.File;
import java.util.List;

/**
 * 我的文件接口
 */
public interface IFileManage {
    interface IView {
        void showTitle(String title);

        /**
         * fileList has the same nested shape that IModel.getFileLists returns, and comes paired
         * with a rootIndex.
         */
        void showFileList(List<List<File>> fileList, int rootIndex);

        void showEditState();

        void cancelEditState();

        void selectAll(boolean isSelectAll, int prosition);

        void changeTabAnim(int major, int position, int direct);
    }

    interface IModel {
        /**
         * Reports the current sort direction; reverseList below flips list order without taking a
         * new direction.
         */
        boolean isDesc();

        boolean isSelectModel();

        List<List<File>> getFileLists();

        void scanFilesFromPath();

        String getTitle();

        String[] getRootPath();

        void reverseList();

        /**
         * 删除文件
         *
         * @param files
         */
        void deleteFiles(List<File> files, ResponseCallback2 callback);
    }

    interface IPresenter extends BasePresenter {
        void changeTab(int position);

        void searchFile(boolean isbyDate);

        void longClickFile(int position);

        void clickFile(int position);

        void selectAll(boolean isSelectAll);

        void reverseList();

        /**
         * Takes a path string rather than a File, unlike the other file operations.
         */
        void returnSelected(String path);

        void deleteFiles(List<File> deleteList);

        void updateFiles();
    }
}
