/*
 * Runs a file manager page: start has the model scan its root path, then the view shows the title
 * and lists. The model keeps one file list per tab, and pageIndex picks which list clicks,
 * deletes, selection and redraws apply to. Tapping a file opens it, or in select mode returns its
 * path and size to the caller and closes the page. A long press offers open, send, delete and
 * rename. Rename appends a numbered suffix until the name is unique across all tabs.
 */
package com.quaralia.zb.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.ActivityResultUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.zb.impl.IFileManage;
import com.quaralia.zb.model.FileManageModel;
import com.quaralia.zb.view.FileManageSearchActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class FileManagePresenter implements IFileManage.IPresenter {

    private PageControl control;
    private IFileManage.IView iView;
    private IFileManage.IModel iModel;

    /**
     * Index into the model's outer list of tabs; it starts at the first tab and only changeTab
     * moves it.
     */
    private int pageIndex = 0;

    public FileManagePresenter(PageControl control, IFileManage.IView iView) {
        this.control = control;
        this.iView = iView;

        this.iModel = new FileManageModel(control.getActivity());
    }

    @Override
    public void start() {
        iModel.scanFilesFromPath();
        iView.showTitle(iModel.getTitle());
        iView.showFileList(iModel.getFileLists(), pageIndex);
    }

    @Override
    public void reverseList() {
        // Only the order in the model changes; the view is redrawn on the same tab.
        iModel.reverseList();
        iView.showFileList(iModel.getFileLists(), pageIndex);
    }

    @Override
    public void searchFile(boolean isSelectModel) {
        // Opens the search page with the model's root path, sort direction and select flag
        // alongside the caller's flag.
        FileManageSearchActivity.go(control.getActivity(), iModel.isSelectModel(), iModel.getRootPath(), iModel.isDesc(), isSelectModel, 1);
    }

    @Override
    public void deleteFiles(final List<File> files) {
        // Nothing is deleted until the user confirms. Loading stays shown until the model reports
        // back; success then leaves edit mode and redraws from the model's lists, while failure
        // only toasts.
        DialogUtil.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.myfile_delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                control.showLoading();
                iModel.deleteFiles(files, new ResponseCallback2() {
                    @Override
                    public void onResponse(Object result) {
                        control.hideLoading();
                        iView.cancelEditState();
                        iView.showFileList(iModel.getFileLists(), pageIndex);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject result) {
                        control.hideLoading();
                        control.toast(errorMessage);
                    }
                });
            }
        }, null);
    }

    @Override
    public void changeTab(int newIndex) {
        // Picking the current tab again does nothing. Otherwise the view animates from the old
        // index to the new one with the new tab's file count before pageIndex changes, e.g. tab 0
        // to tab 2 holding 5 files passes 0, 2, 5.
        if (pageIndex == newIndex) {
            return;
        }
        iView.changeTabAnim(pageIndex, newIndex, iModel.getFileLists().get(newIndex).size());
        pageIndex = newIndex;
    }

    //点击文件
    @Override
    public void clickFile(int position) {
        // position indexes the current tab's list, so it must come from the list shown for
        // pageIndex.
        File file = iModel.getFileLists().get(pageIndex).get(position);
        if (iModel.isSelectModel()) {
            returnSelected(file.getAbsolutePath());
        } else {
            FileOpenUtil.openFile(control.getActivity(), file);
        }
    }

    //长按文件
    @Override
    public void longClickFile(final int position) {
        // The order of the labels fixes the which values: 0 open, 1 send via share, 2 delete, 3
        // rename.
        DialogUtil.showListDialog(control.getContext(), "", true, new String[]{control.getActivity().getString(R.string.myfile_open),
                control.getActivity().getString(R.string.send),
                control.getActivity().getString(R.string.delete),
                control.getActivity().getString(R.string.myfile_rename)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is looked up when an item is picked, using the tab and position current
                // at that moment.
                final File file = iModel.getFileLists().get(pageIndex).get(position);
                if (which == 0) {
                    FileOpenUtil.openFile(control.getActivity(), file);

                } else if (which == 1) {
                    FileOpenUtil.shareFile(control.getContext(), file);// 分享文件

                } else if (which == 2) {
                    // A direct delete drops the entry from the in-memory list by position without
                    // rescanning; a failed delete leaves the list unchanged.
                    if (file.delete()) {
                        iModel.getFileLists().get(pageIndex).remove(position);
                        iView.showFileList(iModel.getFileLists(), pageIndex);
                    } else {
                        control.toast(control.getActivity().getString(R.string.myfile_delete_fail));
                    }
                } else if (which == 3) {
                    final String oldName = file.getName();
                    //修改文件名
                    final AlertDialog dialogEdit = new AlertDialog.Builder(control.getContext(), R.style.epoint_dialog).create();
                    View view = View.inflate(control.getContext(), com.quaralia.ui.R.layout.frm_edit_dialog, null);
                    dialogEdit.setView(view, 0, 0, 0, 0);

                    final EditText etPassword = (EditText) view.findViewById(com.quaralia.ui.R.id.im_dialog_et);
                    etPassword.setHint(control.getActivity().getString(R.string.myfile_input_name));
                    etPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    // The text box is pre-filled with the name minus its final extension, or with
                    // the whole name when it has no dot.
                    String hint = oldName.contains(".") ? oldName.substring(0, oldName.lastIndexOf(".")) : oldName;
                    // Input is capped at 2000 characters, and the cursor is placed after the
                    // pre-filled name.
                    etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                    etPassword.setText(hint);
                    etPassword.setSelection(hint.length());

                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                    tvTitle.setText(control.getActivity().getString(R.string.myfile_rename));
                    TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
                    tvMessage.setVisibility(View.GONE);

                    Button confirmBtn = (Button) view.findViewById(R.id.btn_positive);
                    Button cancelBtn = (Button) view.findViewById(R.id.btn_negative);

                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newName = etPassword.getText().toString();
                            // An empty name toasts and returns before dismiss, so the dialog stays
                            // open for another try.
                            if (TextUtils.isEmpty(newName)) {
                                control.toast(control.getActivity().getString(R.string.myfile_name_no_null));
                                return;
                            } else {
                                // The old extension is put back after the typed name, e.g.
                                // renaming "photo.jpg" to "pic" asks reNameFile for "pic" with
                                // ".jpg"; a name with no dot gets no extension.
                                newName = reNameFile(newName, oldName.contains(".") ? oldName.substring(oldName.lastIndexOf("."), oldName.length()) : "");
                                File newFile = new File(file.getParent(), newName);
                                if (file.renameTo(newFile)) {
                                    updateFiles();
                                } else {
                                    control.toast(control.getActivity().getString(R.string.myfile_rename_fail));
                                }
                                // The dialog closes whether the rename worked or not; only success
                                // rescans the files.
                                dialogEdit.dismiss();
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogEdit.dismiss();
                        }
                    });
                    dialogEdit.show();
                }
            }
        });
    }

    @Override
    public void returnSelected(String path) {
        // The result is a JSON string holding the absolute path and the file length in bytes, and
        // the page finishes right after handing it back.
        JsonObject json = new JsonObject();
        json.addProperty("path", path);
        json.addProperty("size", new File(path).length());
        ActivityResultUtil.returnResult(control.getActivity(), json.toString());
        control.getActivity().finish();
    }

    @Override
    public void selectAll(boolean isAll) {
        // Select-all applies only to the current tab.
        iView.selectAll(isAll, pageIndex);
    }

    @Override
    public void updateFiles() {
        // Rescans from disk, unlike the long-press delete, which edits the in-memory list.
        iModel.scanFilesFromPath();
        iView.showFileList(iModel.getFileLists(), pageIndex);
    }

    /**
     * 重命名
     */
    private String reNameFile(String targetName, String suffix) {
        // Checks the candidate name plus suffix against every file in every tab list held by the
        // model, not against the directory itself.
        boolean isSame = false;
        int index = 1;
        String oldName = targetName;
        for (List<File> list : iModel.getFileLists()) {
            for (File file : list) {
                if (TextUtils.equals(targetName + suffix, file.getName())) {
                    isSame = true;
                    // On a clash, a name ending in "(n)" where n equals the counter is bumped to
                    // the next number; any other name gets the counter appended. With "a.txt" then
                    // "a(1).txt" in a list, "a" clashes and becomes "a(1)", then clashes with the
                    // later file and becomes "a(2)".
                    if (targetName.contains("(") && targetName.contains(")")) {
                        String readIndex = targetName.substring(targetName.lastIndexOf("("), targetName.length());
                        if (TextUtils.equals("(" + index + ")", readIndex)) {
                            oldName = targetName.substring(0, targetName.lastIndexOf("("));
                            index++;
                            targetName = oldName + "(" + index + ")";
                        } else {
                            targetName += "(" + index + ")";
                        }
                    } else {
                        targetName += "(" + index + ")";
                    }
                }
            }
        }
        // Any clash in a pass starts a fresh full pass with the counter back at 1, so the search
        // ends only when a pass finds no match; in the trace, "a(2).txt" matches nothing and is
        // returned.
        if (isSame)
            return reNameFile(targetName, suffix);
        return targetName + suffix;
    }

}
