/*
 * Backs a tabbed file browser. The model scans a root path into one file list per tab, and
 * pageIndex picks the list that clicks, long clicks, selection and redraws act on. In select mode,
 * tapping a file returns its absolute path to the calling activity and closes the screen;
 * otherwise the file is opened. Files are removed either through a confirm dialog that calls the
 * model or from a long-click menu. After each change the view is redrawn from the model's lists
 * for the current tab.
 */
package com.quaralia.dl.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.dl.impl.IFileManage;
import com.quaralia.dl.model.FileManageModel;
import com.quaralia.dl.view.FileManageSearchActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class FileManagePresenter implements IFileManage.IPresenter {
    private PageControl control;
    private IFileManage.IView iView;
    private IFileManage.IModel iModel;
    /**
     * Index of the current tab within getFileLists(). It starts at 0 and only changeTab() changes
     * it.
     */
    private int pageIndex = 0;

    public FileManagePresenter(PageControl control, IFileManage.IView iView) {
        this.control = control;
        this.iView = iView;
        iModel = new FileManageModel(control.getActivity());
    }

    @Override
    public void start() {
        // The scan must run before the title and lists are read from the model.
        iModel.scanFilesFromPath();
        iView.showTitle(iModel.getTitle());
        iView.showFileList(iModel.getFileLists(), pageIndex);
    }

    @Override
    public void reverseList() {
        // The model changes its order first, then the current tab is redrawn from the updated
        // lists.
        iModel.reverseList();
        iView.showFileList(iModel.getFileLists(), pageIndex);
    }

    @Override
    public void searchFile(boolean isEditState) {
        // Passes select mode, the root path, the isDesc() flag and the edit state to the search
        // screen, which is launched with request code 1.
        FileManageSearchActivity.go(control.getActivity(), iModel
                .isSelectModel(), iModel.getRootPath(), iModel.isDesc(), isEditState, 1);
    }

    @Override
    public void deleteFiles(final List<File> files) {
        DialogUtil.showConfirmDialog(control.getContext(), control.getContext().getString
                (R.string.myfile_delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Loading stays visible until the model's callback. Success leaves edit mode
                // before redrawing the lists; failure only toasts the error text.
                control.showLoading();
                iModel.deleteFiles(files, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object response) {
                        control.hideLoading();
                        iView.cancelEditState();
                        iView.showFileList(iModel.getFileLists(), pageIndex);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorInfo, @Nullable JsonObject
                            extraData) {
                        control.hideLoading();
                        control.showToast(errorInfo);
                    }
                });
            }
        }, null);
    }


    @Override
    public void changeTab(int newPageIndex) {
        // Tapping the tab already shown does nothing.
        if (pageIndex == newPageIndex) {
            return;
        }
        // The animation gets the old index, the new index and the new tab's file count, so
        // pageIndex may only change after this call.
        iView.changeTabAnim(pageIndex, newPageIndex, iModel.getFileLists().get(newPageIndex)
                .size());
        pageIndex = newPageIndex;
    }

    @Override
    public void clickFile(int index) {
        // index is a position within the current tab's list, not across all tabs.
        File file = iModel.getFileLists().get(pageIndex).get(index);
        if (iModel.isSelectModel()) {
            // In select mode the file is handed back to the caller instead of being opened.
            returnSelected(file.getAbsolutePath());
        } else {
            FileOpenUtil.open(control.getActivity(), file);
        }
    }

    @Override
    public void longClickFile(final int position) {
        // The menu order is open, send, delete; the listener relies on that order for which = 0, 1
        // and 2.
        DialogUtil.showListDialog(control.getContext(), "", true, new String[]{control
                        .getActivity().getString(R.string.myfile_open), control
                        .getActivity().getString(R.string.send), control.getActivity()
                        .getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is looked up when an item is chosen, using the position
                        // captured at long-click time.
                        File file = iModel.getFileLists().get(pageIndex).get(position);
                        if (which == 0) {
                            FileOpenUtil.open(control.getActivity(), file);
                        } else if (which == 1) {
                            FileOpenUtil.share(control.getContext(), file);
                        } else if (which == 2) {
                            // This delete skips the model. The file is removed from disk first and
                            // dropped from the in-memory list only on success, so a failed delete
                            // leaves the list unchanged.
                            if (file.delete()) {
                                iModel.getFileLists().get(pageIndex).remove(position);
                                iView.showFileList(iModel.getFileLists(), pageIndex);
                            } else {
                                control.showToast(control.getActivity().getString(R.string
                                        .myfile_delete_fail));
                            }
                        }
                    }
                });
    }

    @Override
    public void returnSelected(String path) {
        // The path is stored as the activity result before finishing, so the caller receives it.
        ActivityResultUtil.setResultPath(control.getActivity(), path);
        control.getActivity().finish();
    }

    @Override
    public void selectAll(boolean isAll) {
        // Select-all applies only to the current tab.
        iView.selectAll(isAll, pageIndex);
    }
}
