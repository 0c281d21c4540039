/*
 * Searches a folder tree for files whose names contain the typed keyword and lists the matches. A
 * tapped match is either returned as the screen's result in select mode or opened. searchFiles
 * scans one folder in a background task, and its callback queues each subfolder through a Handler
 * that calls searchFiles again. pendingTasks counts scans still outstanding, so the list is
 * refreshed and the empty state decided only once it falls below 1. onNbSearch resets this state
 * and increments searchId so callbacks from an earlier search are dropped. A long press offers
 * open, send and delete.
 */
package com.quaralia.app.view;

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
import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.storage.StorageUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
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

    private FileListAdapter resultAdapter;
    /**
     * Holds the matches across all scans of the current search. It is cleared when a new search
     * starts.
     */
    private List<File> results = new ArrayList<>();
    private boolean selectMode = false;
    private String searchPath;
    private AsyncTaskRunner taskRunner;
    /**
     * Starts at 1 to count the root folder scan. Each queued subfolder adds one and each finished
     * scan subtracts one.
     */
    private long pendingTasks = 1;
    /**
     * With true, the comparator below orders by ascending modification time.
     */
    private boolean sortDesc = true;
    /**
     * Identifies the current search; scans started for an earlier search are ignored when they
     * finish.
     */
    private int searchId;

    /**
     * Each delayed message carries a folder path in obj, and handleMessage starts that folder's
     * scan.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            searchFiles((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras set by go: select mode, starting folder and sort direction.
        selectMode = getIntent().getBooleanExtra("isSelect", false);
        searchPath = getIntent().getStringExtra("path");
        sortDesc = getIntent().getBooleanExtra("isDesc", true);

        // With no path given, the search starts from StorageUtil.getDownloadPath.
        if (TextUtils.isEmpty(searchPath)) {
            searchPath = StorageUtil.getDownloadPath();
        }

        resultAdapter = new FileListAdapter(this, null, results);
        resultAdapter.setOnItemClickListener(this);
        resultAdapter.setOnItemLongClickListener(this);
        rvResult.setLayoutManager(new LinearLayoutManager(getContext()));
        rvResult.setAdapter(resultAdapter);
    }

    @Override
    public void onNbSearch(String searchName) {
        super.onNbSearch(searchName);
        // Dropping queued messages stops subfolder scans of the previous search that have not
        // started yet. Scans already running are ignored through the searchId check.
        handler.removeCallbacksAndMessages(null);
        results.clear();
        // Reset to 1 for the new root scan.
        pendingTasks = 1;
        searchId++;
        searchFiles(searchPath);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, final int position) {
        // The keyword is recorded in the search history before the result is used.
        searchRecordView.addRecord(keyword);
        // Select mode returns the absolute path under "resultData" with RESULT_OK and closes;
        // otherwise the file is opened.
        if (selectMode) {
            Intent intent = new Intent();
            intent.putExtra("resultData", results.get(position).getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            FileOpenUtil.openFile(pageControl.getContext(), results.get(position));
        }
    }

    @Override
    public void onItemLongClick(final RecyclerView.Adapter adapter, View view, final int position) {
        // The three options map to which values 0 (open), 1 (send) and 2 (delete).
        DialogUtil.showListDialog(pageControl.getActivity(), "", true, new String[]{
                        getString(R.string.myfile_open),
                        getString(R.string.send),
                        getString(R.string.delete)
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchRecordView.addRecord(keyword);
                        if (which == 0) {
                            FileOpenUtil.openFile(pageControl.getContext(), results.get(position));
                        } else if (which == 1) {
                            FileOpenUtil.sendFile(pageControl.getActivity(), results.get(position));
                        } else if (which == 2) {
                            // The entry is removed from results only when deleting the file on
                            // disk succeeds. On failure the list is left unchanged and a toast is
                            // shown.
                            if (results.get(position).delete()) {
                                results.remove(position);
                                adapter.notifyDataSetChanged();
                                if (results.isEmpty()) {
                                    pageControl.getStatusPage().showStatus(R.mipmap.img_file_none_bg, getString(R.string.search_no_result));
                                }
                            } else {
                                toast(getString(R.string.myfile_delete_fail));
                            }
                        }
                    }
                });
    }

    private void searchFiles(final String path) {
        // The runner is created on the first scan and reused for all later ones.
        if (taskRunner == null) {
            taskRunner = new AsyncTaskRunner();
        }
        // The search id is captured when the scan starts so that onSuccess can detect that a newer
        // search has begun.
        final int id = searchId;
        // Both lists are filled in call() and read in onSuccess.
        final List<File> found = new ArrayList<>();
        final List<String> subfolders = new ArrayList<>();
        taskRunner.execute(new Callable() {
            @Override
            public Object call() {
                File folder = new File(path);
                // A folder that does not exist, or a listFiles call that returns null, leaves both
                // lists empty instead of raising an error.
                if (folder.exists()) {
                    File[] files = folder.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String fileName = file.getName().toLowerCase();
                            // Matching is case-insensitive: the lowercased name must contain the
                            // lowercased keyword; ".temp" files are skipped.
                            if (file.isFile() && !fileName.endsWith(".temp")) {
                                if (fileName.contains(keyword.toLowerCase())) {
                                    found.add(file);
                                }
                            } else if (!file.getAbsolutePath().contains(".thumbnail")) {
                                subfolders.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
                return null;
            }
        }, new TaskCallback() {

            @Override
            public void onSuccess(Object o) {
                // A stale scan adds no results, queues no subfolders and leaves pendingTasks
                // untouched, because onNbSearch has already reset it.
                if (id != searchId) {
                    return;
                }
                if (!found.isEmpty()) {
                    results.addAll(found);
                    // The whole list is re-sorted after each scan with matches; with sortDesc
                    // the comparison puts older files first.
                    Collections.sort(results, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareFiles((File) o, (File) o2);
                        }

                        public int compareFiles(File a, File b) {
                            if (sortDesc) {
                                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
                            } else {
                                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
                            }
                        }
                    });
                }
                // The counter is raised before each message is sent, so it cannot reach zero while
                // work remains. For example, a root with two subfolders goes 1, 3, then 2 after
                // its own decrement. Each leaf scan then lowers it to 1 and finally 0.
                for (String subfolder : subfolders) {
                    pendingTasks++;
                    Message message = handler.obtainMessage();
                    message.obj = subfolder;
                    handler.sendMessageDelayed(message, 10);
                }
                pendingTasks--;
                // The adapter is notified only when the whole tree is done. Matches added earlier
                // are not shown until then.
                if (pendingTasks < 1) {
                    resultAdapter.notifyDataSetChanged();
                    if (results.isEmpty()) {
                        pageControl.getStatusPage().showStatus(R.mipmap.img_file_none_bg, getString(R.string.search_no_result));
                    } else {
                        pageControl.getStatusPage().hideStatus();
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Builds the base search intent with CommonSearchActivity.getIntent, retargets it to this
     * class, and adds the extras that onCreate reads.
     */
    public static void go(Activity context, boolean isSelect, String path, boolean isDesc, boolean showRecord, int requestCode) {
        Intent intent = CommonSearchActivity.getIntent("downloadfile", showRecord);
        intent.setClass(context, FileManageSearchActivity.class);
        intent.putExtra("isSelect", isSelect);
        intent.putExtra("path", path);
        intent.putExtra("isDesc", isDesc);
        context.startActivityForResult(intent, requestCode);
    }
}
