/*
 * Lists the files under a root directory in four groups by extension (word, media, zip, other),
 * sorted by modification time, and deletes selected files in the background. reset clears the four
 * lists, fills them by a recursive scan, and adds them to fileGroups in that fixed order.
 * getFileGroups returns that live list. The ascending flag sets the sort direction. cancel flips
 * it and reverses every group in place instead of sorting again. uploadFiles deletes the given
 * files through an AsyncTaskRunner and then calls reset, so the groups show what is left on disk.
 */
package com.quaralia.app.message;

import android.app.Activity;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.FileUploadContract;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.TaskCallback;
import com.quaralia.core.util.task.TaskHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserPresenter implements FileUploadContract.UploadModel {

    //utils
    private AsyncTaskRunner task;
    //datas
    private String path;
    private String title;
    private boolean ascending = true;
    private List<List<File>> fileGroups = new ArrayList<>();
    private List<File> wordFiles = new ArrayList<>();
    private List<File> mediaFiles = new ArrayList<>();
    private List<File> zipFiles = new ArrayList<>();
    private List<File> otherFiles = new ArrayList<>();
    private List<String> wordTypes;
    private List<String> mediaTypes;
    private List<String> zipTypes;
    private boolean selectMode;

    public FileBrowserPresenter(Activity activity) {
        // Values come from the launching intent: "isSelect" defaults to false, and "title" may be
        // null.
        selectMode = activity.getIntent().getBooleanExtra("isSelect", false);
        path = activity.getIntent().getStringExtra("path");
        title = activity.getIntent().getStringExtra("title");

        // A missing or empty path falls back to the storage root from StorageUtil.
        if (TextUtils.isEmpty(path)) {
            path = StorageUtil.getStoragePath();
        }

        // Extensions are matched exactly against the lowercased ".ext" form built in
        // scanDirectory, so resource entries only classify files when written that way.
        wordTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_word));
        mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_media));
        zipTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_zip));

        // One runner is reused. Each uploadFiles call replaces its handler and callback.
        task = new AsyncTaskRunner();
    }

    @Override
    public List<List<File>> getFileGroups() {
        return fileGroups;
    }

    @Override
    public String getServerPath() {
        return title;
    }

    @Override
    public void reset() {
        // Clearing first keeps a rescan from adding every file twice. After reset, fileGroups
        // always holds exactly four lists.
        fileGroups.clear();
        wordFiles.clear();
        mediaFiles.clear();
        zipFiles.clear();
        otherFiles.clear();

        scanDirectory(path);
        fileGroups.add(wordFiles);
        fileGroups.add(mediaFiles);
        fileGroups.add(zipFiles);
        fileGroups.add(otherFiles);

        for (List<File> group : fileGroups) {
            // The comparator reads ascending when the sort runs. Long.compare avoids the overflow
            // that subtracting timestamps could cause. Example: times 100 and 200 sort as 100, 200
            // when ascending, and as 200, 100 otherwise.
            Collections.sort(group, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    File m = (File) o1;
                    File n = (File) o2;
                    if (ascending) {
                        return Long.compare(m.lastModified(), n.lastModified()); // 时间升序
                    } else {
                        return Long.compare(n.lastModified(), m.lastModified()); // 时间降序
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        // Reversing is enough only because every group is already sorted the other way; files with
        // equal timestamps keep reversed relative order.
        ascending = !ascending;

        for (int i = 0; i < fileGroups.size(); i++) {
            Collections.reverse(fileGroups.get(i));
        }
    }

    /**
     * Returns the "isSelect" intent extra read at construction.
     */
    @Override
    public boolean isUploading() {
        return selectMode;
    }

    /**
     * Returns the sort flag: true means oldest first.
     */
    @Override
    public boolean isCancelled() {
        return ascending;
    }

    @Override
    public String getUploadTag() {
        return path;
    }

    @Override
    public void uploadFiles(List<File> files, ResponseCallback2 callback) {
        // The handler runs inside AsyncTaskRunner. A failed delete is ignored, and the whole tree
        // is scanned again on the main thread before the callback is told.
        task.handler = new TaskHandler() {
            @Override
            public Object handle() {
                // Deletion runs through the runner's handler. The list passed in is read there, so
                // the caller should not change it until the callback fires.
                for (File file : files) {
                    file.delete();
                }
                return null;
            }
        };

        task.callback = new TaskCallback() {
            @Override
            public void refresh(Object t) {
                // Rebuilds the groups from disk before the caller is told. The callback always
                // gets a null response.
                reset();
                callback.onResponse(null);
            }
        };

        task.execute();
    }

    /**
     * Recursive scan. Files ending in ".temp" are skipped, and so are directories whose absolute
     * path contains ".thumbnail". A file with no dot gets an empty extension and lands in the other
     * group. Example: "Report.DOCX" gives ext ".docx".
     */
    private void scanDirectory(String path) {
        File file = new File(path);
        // A root that does not exist leaves all four groups empty.
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null for a directory that cannot be read, which is skipped.
            if (files == null) {
                return;
            }
            for (File fileitem : files) {
                // The lowercased name is used both for the ".temp" check and for the extension, so
                // "X.TEMP" is skipped as well.
                String fileName = fileitem.getName().toLowerCase();
                if (fileitem.isFile() && !fileName.endsWith(".temp")) {
                    String ext = "";
                    // lastIndexOf takes the last dot, so "a.tar.gz" gives ".gz".
                    int index = fileName.lastIndexOf(".");
                    if (index > -1) {
                        ext = fileName.substring(index, fileName.length());
                    }

                    if (wordTypes.contains(ext)) {
                        wordFiles.add(fileitem);
                    } else if (mediaTypes.contains(ext)) {
                        mediaFiles.add(fileitem);
                    } else if (zipTypes.contains(ext)) {
                        zipFiles.add(fileitem);
                    } else {
                        otherFiles.add(fileitem);
                    }
                } else if (fileitem.isDirectory() && !fileitem.getAbsolutePath().contains(".thumbnail")) {
                    scanDirectory(fileitem.getAbsolutePath());
                }
            }
        }
    }

}
