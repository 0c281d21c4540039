/*
 * Searches a folder tree for files whose names contain the typed keyword and lists them; a tap
 * opens the file or, in select mode, returns its path as a result. The walk goes one folder per
 * background task: getFiles lists a folder off the main thread, and its callback queues every
 * subfolder through the handler, which calls getFiles again. unScanfolderCount tracks folders
 * still pending and searchId marks the current search, so the adapter is refreshed only when the
 * count drops below 1 and callbacks of an older search are ignored. fileLists is shared with the
 * adapter and resorted after each folder.
 */
package com.quaralia.dl.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.util.storage.StorageUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.dl.adapter.FileManageAdapter;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.listener.ItemListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class FileManageSearchActivity extends CommonSearchActivity implements ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener {

    private AsyncTaskRunner task;
    private List<File> fileLists = new ArrayList<>();
    private String attachPath;
    private boolean isSelect = false;
    private FileManageAdapter adapter;
    /**
     * Folders whose scan is still pending; starts at 1 for the root, rises as subfolders are
     * queued and falls as each scan finishes.
     */
    private long unScanfolderCount = 1;
    private boolean isDesc = true;
    /**
     * Raised by every new search; callbacks compare it with the value captured when their scan
     * began.
     */
    private int searchId;

    /**
     * Each message carries one folder path queued by getFiles, delivered 10 ms later on the thread
     * that created this activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getFiles((String) msg.obj);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        attachPath = getIntent().getStringExtra("path");
        isDesc = getIntent().getBooleanExtra("isDesc", true);
        if (TextUtils.isEmpty(attachPath)) {
            // A missing or empty path falls back to the default storage path.
            attachPath = StorageUtil.getDefaultPath();
        }
        // The adapter holds fileLists itself, so changes to the list appear once
        // notifyDataSetChanged is called.
        adapter = new FileManageAdapter(this, null, fileLists);
        adapter.setItemclickListener(this);
        adapter.setItemLongclickListener(this);
        rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResult.setAdapter(adapter);
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        // Queued folder messages of the previous search are dropped and searchId is raised so its
        // running tasks are ignored; the list and counter then restart with the root counted as 1.
        handler.removeCallbacksAndMessages(null);
        searchId++;
        fileLists.clear();
        unScanfolderCount = 1;
        getFiles(attachPath);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The keyword is saved to the search history only when a result is used.
        searchRecordView.saveRecord(keyword);
        if (isSelect) {
            Intent it = new Intent();
            // Select mode returns the absolute path under resultData with RESULT_OK and closes.
            it.putExtra("resultData", fileLists.get(position).getAbsolutePath());
            setResult(RESULT_OK, it);
            finish();
        } else {
            FileOpenUtil.openFile(pageControl.getContext(), fileLists.get(position));
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        // Dialog choices follow the array order: 0 open, 1 send, 2 delete.
        DialogUtil.showItemsDialog(pageControl.getActivity(), "", true, new String[]{getString(R.string.myfile_open), getString(R.string.send), getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchRecordView.saveRecord(keyword);
                if (which == 0) {
                    FileOpenUtil.openFile(pageControl.getContext(), fileLists.get(position));
                } else if (which == 1) {
                    FileOpenUtil.sendFile(pageControl.getActivity(), fileLists.get(position));
                } else if (which == 2) {
                    // The entry leaves the list only if File.delete returns true; when the last
                    // one goes, the no-result status is shown.
                    if (fileLists.get(position).delete()) {
                        fileLists.remove(position);
                        adapter.notifyDataSetChanged();
                        if (fileLists.isEmpty()) {
                            pageControl.getStatusControl().showStatus(R.mipmap.img_file_none_bg, getString(com.quaralia.ui.R.string.search_no_result));
                        }
                    } else {
                        toast(getString(R.string.myfile_delete_fail));
                    }
                }
            }
        });
    }

    private void getFiles(final String path) {
        // One runner is created lazily and reused for all folder scans.
        if (task == null) {
            task = new AsyncTaskRunner();
        }
        // Results of this folder are handed to the main thread and dropped if a newer search began.
        final int id = searchId;
        final List<File> matches = new ArrayList<>();
        final List<String> folders = new ArrayList<>();
        task.execute(new Callable<File>() {
            @Override
            public File call() {
                // A missing path or a null listing yields no matches and no folders, but the
                // callback still runs and counts this folder as done.
                File temp = new File(path);
                if (temp.exists()) {
                    File[] files = temp.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName().toLowerCase();
                            // Folders and ".temp" entries are queued for scanning, not matched.
                            // Paths with ".thumbnail" are skipped.
                            if (!file.isFile() || fileName.endsWith(".temp")) {
                                if (!file.getAbsolutePath().contains(".thumbnail")) {
                                    folders.add(file.getAbsolutePath());
                                }
                            } else {
                                // Lowercases both the file name and the keyword.
                                if (fileName.contains(keyword.toLowerCase())) {
                                    matches.add(file);
                                }

                            }
                        }
                    }
                }
                return null;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object o) {
                if (id != searchId) {
                    return;
                }
                // Every subfolder raises the pending count before this folder lowers it, so it
                // cannot reach zero while scans remain: root with two leaf folders goes 1, then 3,
                // then 2, and the leaves bring it to 1 and 0.
                for (String folder : folders) {
                    unScanfolderCount++;
                    Message message = handler.obtainMessage();
                    message.obj = folder;
                    handler.sendMessageDelayed(message, 10);
                }
                fileLists.addAll(matches);
                // Sorts the whole list after each folder's matches are added. isDesc true gives
                // ascending lastModified, oldest first.
                Collections.sort(fileLists, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        if (isDesc) {
                            return Long.compare(lhs.lastModified(), rhs.lastModified());
                        } else {
                            return Long.compare(rhs.lastModified(), lhs.lastModified());
                        }
                    }
                });
                unScanfolderCount--;
                // Only the last pending folder notifies the adapter and chooses the status, so the
                // list is refreshed once per search.
                if (unScanfolderCount < 1) {//保证文件夹遍历完成
                    adapter.notifyDataSetChanged();
                    if (fileLists.isEmpty()) {
                        pageControl.getStatusControl().showStatus(R.mipmap.img_file_none_bg, getString(com.quaralia.ui.R.string.search_no_result));
                    } else {
                        pageControl.getStatusControl().hideStatus();
                    }

                }
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
    }

    /**
     * @param isSelected 是否返回选择值
     * @param path 初始搜索文件夹路径
     */
    public static void go(Activity activity, boolean isSelected, String path, boolean isDesc, boolean isRecordEnable, int requestCode) {
        // Starts from the parent's search intent built with "downloadfile" and the record flag,
        // then adds the extras onCreate reads back.
        Intent it = getIntent("downloadfile", isRecordEnable);
        it.setClass(activity, FileManageSearchActivity.class);
        it.putExtra("isSelect", isSelected);
        it.putExtra("path", path);
        it.putExtra("isDesc", isDesc);
        activity.startActivityForResult(it, requestCode);
    }
}
