/*
 * Searches one or more directory trees for files whose names contain the search keyword, shows the
 * matches sorted by modification time, and lets the user pick, open, share, delete or rename them.
 * go() packs the selection mode, root paths and sort flag into the Intent that onCreate reads
 * back. Each search through onNbSearch clears both lists and calls searchFile, which scans with
 * findFile in a task and swaps the results into the lists in its callback. fileLists backs the
 * adapter directly, so changes to it are followed by notifyDataSetChanged. allFileLists keeps
 * every scanned file so that reNameFile can avoid names already used in the same folder.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.zb.adapter.FileManageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class FileManageSearchActivity extends CommonSearchActivity implements ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener {

    /**
     * Holds the matches currently shown. This same list instance is handed to the adapter, so it
     * is cleared and refilled in place rather than replaced.
     */
    private List<File> fileLists = new ArrayList<>();
    /**
     * Holds every non-temp file found under the roots on the last scan, whether or not it matches.
     * reNameFile checks it for name collisions.
     */
    private List<File> allFileLists = new ArrayList<>();
    private FileManageAdapter adapter;
    /**
     * When true, a tap returns the file path to the caller instead of opening the file.
     */
    private boolean isSelect = false;
    /**
     * Root directories to scan. onCreate falls back to a single storage path when the caller
     * passes none.
     */
    private String[] attachPath;
    /**
     * Chooses the direction of the lastModified sort in searchFile.
     */
    private boolean isDesc = true;
    /**
     * Created on the first search and reused for later ones.
     */
    private AsyncTaskRunner task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        attachPath = getIntent().getStringArrayExtra("path");
        isDesc = getIntent().getBooleanExtra("isDesc", true);
        // getStringArrayExtra gives null when go() was called with a null path or the extra is
        // absent, and the scan would then have no roots to iterate.
        if (attachPath == null) {
            attachPath = new String[]{StorageUtil.getStoragePath()};
        }
        // The adapter keeps a reference to fileLists, which is why later code mutates that list
        // instead of assigning a new one.
        adapter = new FileManageAdapter(this, null, fileLists);
        adapter.setItemclickListener(this);
        adapter.setItemLongclickListener(this);
        rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResult.setAdapter(adapter);
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);

        // Both lists are cleared before the new scan, and searchFile's onSuccess fills them again.
        fileLists.clear();
        allFileLists.clear();
        searchFile();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Any tap counts as using the current keyword, so the keyword is saved to the search
        // history before the code acts.
        searchRecordView.addRecord(keyword);
        if (isSelect) {
            Intent intent = new Intent();
            // position indexes fileLists, the same list the adapter shows, so it maps straight to
            // the tapped file.
            intent.putExtra("resultData", fileLists.get(position).getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            FileOpenUtil.openFile(pageControl.getActivity(), fileLists.get(position));
        }
    }

    @Override
    public void onItemLongClick(final RecyclerView.Adapter adapter, View view, final int position) {

        // The item order in this array fixes the which values below: 0 is open, 1 is send, 2 is
        // delete and 3 is rename.
        DialogUtil.showListDialog(pageControl.getContext(), "", true, new String[]{getString(R.string.myfile_open),
                getString(R.string.send), getString(R.string.delete), getString(R.string.myfile_rename)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchRecordView.addRecord(keyword);
                if (which == 0) {//打开
                    FileOpenUtil.openFile(pageControl.getActivity(), fileLists.get(position));

                } else if (which == 1) {//发送

                    FileOpenUtil.shareFile(pageControl.getContext(), fileLists.get(position));

                } else if (which == 2) {//删除

                    // The row is removed only when File.delete reports success, so the list never
                    // drops a file that is still on disk. A failure shows a toast and leaves the
                    // list as it is.
                    if (fileLists.get(position).delete()) {
                        fileLists.remove(position);
                        adapter.notifyDataSetChanged();
                        // Deleting the last match replaces the empty list with the no-result
                        // status page, as onSuccess does after a scan.
                        if (fileLists.isEmpty()) {
                            pageControl.getStatusPage().showStatus(R.mipmap.img_file_none_bg, getString(com.quaralia.ui.R.string.search_no_result));
                        }
                    } else {
                        toast(getString(R.string.myfile_delete_fail));
                    }
                } else if (which == 3) {//重命名

                    // The full old name is kept so its extension can be recovered later when the
                    // new name is built.
                    final String oldName = fileLists.get(position).getName();

                    final AlertDialog dialogEdit = new AlertDialog.Builder(getContext(), R.style.epoint_dialog)
                            .create();
                    final View dialogView = View.inflate(getContext(), com.quaralia.ui.R.layout.frm_edit_dialog, null);
                    dialogEdit.setView(dialogView, 0, 0, 0, 0);

                    final EditText etName = (EditText) dialogView.findViewById(com.quaralia.ui.R.id.im_dialog_et);
                    etName.setHint(getString(R.string.myfile_input_name));
                    etName.setInputType(InputType.TYPE_CLASS_TEXT);
                    // A name without a dot is offered whole.
                    String tempStr = oldName.contains(".") ? oldName.substring(0, oldName.lastIndexOf(".")) : oldName;
                    // Caps the edited name at 2000 characters.
                    InputFilter[] contentFilters = new InputFilter[1];
                    contentFilters[0] = new InputFilter.LengthFilter(2000);
                    etName.setFilters(contentFilters);
                    etName.setText(tempStr);
                    // The cursor goes to the end of the prefilled base name. For "report.v2.pdf"
                    // the field shows "report.v2", and ".pdf" is added back on confirm.
                    etName.setSelection(tempStr.length());

                    ((TextView) dialogView.findViewById(R.id.tv_title)).setText(getString(R.string.myfile_rename));

                    ((TextView) dialogView.findViewById(R.id.tv_message)).setVisibility(View.GONE);

                    Button btnPositive = (Button) dialogView.findViewById(R.id.btn_positive);
                    Button btnNegative = (Button) dialogView.findViewById(R.id.btn_negative);
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newName = etName.getText().toString();
                            // An empty entry is refused with a toast, and the dialog stays open.
                            if (TextUtils.isEmpty(newName)) {
                                toast(getString(R.string.myfile_name_no_null));
                                return;
                            }
                            // The extension is cut from the last dot of the old name and passed
                            // separately, so the user never types it. A name without a dot gets an
                            // empty extension.
                            newName = reNameFile(fileLists.get(position).getParent(), newName, oldName.contains(".") ? oldName
                                    .substring(oldName.lastIndexOf("."), oldName.length()) : "");
                            // The target stays in the same parent folder, so this is a rename, not
                            // a move.
                            File reNameFile = new File(fileLists.get(position).getParent(), newName);
                            if (fileLists.get(position).renameTo(reNameFile)) {
                                // On success the lists are cleared and a fresh scan starts, since
                                // the renamed file may no longer match the keyword and its sort
                                // position may change. notifyDataSetChanged shows the cleared list
                                // until the scan's onSuccess refills it.
                                allFileLists.clear();
                                fileLists.clear();
                                searchFile();
                                adapter.notifyDataSetChanged();
                            } else {
                                toast(getString(R.string.myfile_rename_fail));
                            }
                            // The dialog is dismissed after both success and failure. Only the
                            // empty-name case keeps it open.
                            dialogEdit.dismiss();

                        }
                    });

                    btnNegative.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Runs the scan and the sort through the shared task and publishes the result in onSuccess.
     * Callers clear the lists first.
     */
    private void searchFile() {

        if (task == null) {
            task = new AsyncTaskRunner();
        }
        // The scan and the sort run off the UI thread on local lists. onSuccess then copies them
        // into the shown lists and tells the adapter to refresh.
        final List<File> found = new ArrayList<>();
        final List<File> all = new ArrayList<>();
        task.execute(new Callable() {
            @Override
            public Object call() {
                // Each root is scanned into the same two lists, so matches from all roots are
                // merged before the single sort.
                for (String path : attachPath) {
                    findFile(new File(path), found, all);
                }

                // Sorts by File.lastModified using Long comparison. isDesc only swaps which side
                // is compared, so the two branches give opposite orders.
                Collections.sort(found, new Comparator<File>() {

                    @Override
                    public int compare(File lhs, File rhs) {
                        if (isDesc) {
                            return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                        } else {
                            return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
                        }

                    }
                });
                return null;
            }
        }, new TaskCallback() {

            @Override
            public void onSuccess(Object result) {
                fileLists.clear();
                fileLists.addAll(found);
                allFileLists.clear();
                allFileLists.addAll(all);
                adapter.notifyDataSetChanged();

                // An empty result shows the no-result status page. Otherwise any earlier status
                // page is hidden so the list is visible.
                if (fileLists.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_file_none_bg, getString(com.quaralia.ui.R.string.search_no_result));
                } else {
                    pageControl.getStatusPage().hideStatus();
                }
            }

            // Nothing is done on failure, so the lists stay as the caller left them.
            @Override
            public void onFailed(Throwable t) {

            }
        });
    }

    /**
     * Walks the tree depth-first. Files ending in ".temp" are skipped, and so is any path that
     * contains ".thumbnail".
     */
    private void findFile(File dirView, List<File> found, List<File> all) {
        // A missing root returns at once and adds nothing.
        if (!dirView.exists()) {
            return;
        }

        File[] files = dirView.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, which ends that
        // branch of the walk.
        if (files == null)
            return;
        for (File file : files) {
            String fileName = file.getName().toLowerCase();

            // A ".temp" file fails this test and falls into the else branch. The recursive call on
            // it returns at the null listFiles check, which is how such files are skipped.
            if (file.isFile() && !fileName.endsWith(".temp")) {
                // Every other file goes into all whether it matches or not, so reNameFile can see
                // the full contents of each folder.
                all.add(file);
                // Both fileName and keyword are lower-cased, so the match ignores case.
                if (fileName.contains(keyword.toLowerCase())) {
                    found.add(file);
                }
            } else {
                // The path check applies only to entries that reach this branch, so a directory
                // whose absolute path contains ".thumbnail" is never entered.
                if (!file.getAbsolutePath().contains(".thumbnail")) {
                    findFile(new File(file.getAbsolutePath()), found, all);
                }
            }
        }
    }

    /**
     * 文件重命名
     */
    private String reNameFile(String filePath, String newName, String extension) {
        // isChg records whether this pass changed newName, which forces another full pass.
        boolean isChg = false;
        int count = 1;
        // Makes one pass over every scanned file and ignores entries in other folders. A clash
        // adds or bumps a "(n)" suffix, and the pass continues with the changed name. Example with
        // "a.txt" then "a(1).txt" in the list and input "a": the first clash gives "a(1)", the
        // second turns "(1)" into "(2)", and the recursive pass finds no clash and returns
        // "a(2).txt".
        for (File file : allFileLists) {
            if (TextUtils.equals(filePath, file.getParent())) {
                if (TextUtils.equals(newName + extension, file.getName())) {
                    // A trailing "(n)" is bumped only when n equals this pass's count. Any other
                    // ending in parentheses gets a fresh "(count)" appended.
                    if (newName.contains("(") && newName.contains(")")) {
                        if (TextUtils.equals("(" + count + ")",
                                newName.substring(newName.lastIndexOf("("), newName.length()))) {
                            newName = newName.substring(0, newName.lastIndexOf("(")) + "(" + (++count) + ")";
                        } else {
                            newName += "(" + count + ")";
                        }
                    } else {
                        newName += "(" + count + ")";
                    }
                    isChg = true;
                }
            }
        }
        if (isChg) {
            // The recursion starts count at 1 again. It ends once a pass finds no file in filePath
            // named newName plus extension.
            return reNameFile(filePath, newName, extension);
        }
        // The returned name includes the extension.
        return newName + extension;
    }

    /**
     * 启动文件管理搜索页面
     *
     * @param activity    调用该方法的activity
     * @param isSelect    是否是选择文件，true 点击item返回选择的文件路径，false 点击打开文件
     * @param path        搜索文件的路径
     * @param isDesc      时间排序方式
     * @param bToSelf     传给 CommonSearchActivity.getIntent 的参数
     * @param requestCode requestCode
     */
    public static void go(Activity activity, boolean isSelect, String[] path, boolean isDesc, boolean bToSelf, int requestCode) {
        // The base intent comes from CommonSearchActivity.getIntent with a fixed "downloadfile"
        // argument and bToSelf. The extras added here use the keys that onCreate reads.
        Intent intent = getIntent("downloadfile", bToSelf);
        intent.setClass(activity, FileManageSearchActivity.class);
        intent.putExtra("isSelect", isSelect);
        intent.putExtra("path", path);
        intent.putExtra("isDesc", isDesc);
        // The page is started for a result so that in select mode the caller receives the chosen
        // path under "resultData".
        activity.startActivityForResult(intent, requestCode);
    }
}
