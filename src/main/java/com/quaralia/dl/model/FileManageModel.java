/*
 * Collects the files under a root folder into four type groups for a file list screen and keeps
 * each group sorted by modification time. The constructor takes the root path, select flag and
 * title from the launching Intent and loads the extension lists from resources.
 * scanFilesFromPath() rebuilds the groups by a recursive walk, reverseList() flips their order in
 * place, and deleteFiles() deletes on a background task and then rescans. Callers of
 * getFileLists() get the same list objects that every rescan clears and refills.
 */
package com.quaralia.dl.model;

import android.app.Activity;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.task.TaskHandler;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.TaskCallback;
import com.quaralia.dl.impl.IFileManage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描文件界面数据管理model
 */

public class FileManageModel implements IFileManage.IModel{
    /**
     * 文件夹下所有文件容器
     */
    private List<List<File>> fileLists = new ArrayList<>();
    /**
     * 根据文件类型定义的子容器
     */
    private List<File> fileWord = new ArrayList<>();
    /**
     * Each group list object lives as long as the model; fileLists holds these same references, so
     * clearing a group also empties it as seen through fileLists.
     */
    private List<File> fileMedia = new ArrayList<>();
    private List<File> fileZip = new ArrayList<>();
    private List<File> fileOther = new ArrayList<>();
    /**
     * 是否以时间倒排
     */
    private boolean isDesc = true;

    private String attachPath;
    private boolean isSelect;
    private String title;
    private List<String> wordType;
    private List<String> mediaType;
    private List<String> zipType;

    private AsyncTaskRunner task;

    public FileManageModel(Activity activity) {
        isSelect = activity.getIntent().getBooleanExtra("isSelect", false);
        attachPath = activity.getIntent().getStringExtra("path");
        title = activity.getIntent().getStringExtra("title");
        // An empty or missing "path" extra falls back to StorageUtil.getDefaultPath().
        if(TextUtils.isEmpty(attachPath))
            attachPath = StorageUtil.getDefaultPath();

        // Extensions are matched with contains() against a lowercase suffix that starts with the
        // dot, so entries must be lowercase and dot-prefixed, e.g. ".doc", to match.
        wordType = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_word));
        mediaType = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_media));
        zipType = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_zip));

        // One runner is kept for the model's life; each deleteFiles call replaces its handler and
        // callback before execute().
        task = new AsyncTaskRunner();
    }

    @Override
    public List<List<File>> getFileLists() {
        return fileLists;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void scanFilesFromPath() {
        // fileLists is emptied first; otherwise each rescan would append the four groups again,
        // giving 8, then 12 entries.
        fileLists.clear();
        fileWord.clear();
        fileMedia.clear();
        fileZip.clear();
        fileOther.clear();

        scanFilesFromPath(attachPath);

        // Fixed index order whatever the scan found: 0 word, 1 media, 2 zip, 3 other.
        fileLists.add(fileWord);
        fileLists.add(fileMedia);
        fileLists.add(fileZip);
        fileLists.add(fileOther);

        for (List<File> fileList : fileLists) {
            //排序
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // With isDesc true this orders ascending by lastModified, so times 100, 300,
                    // 200 become 100, 200, 300; with false the operands swap and the same files
                    // come out 300, 200, 100.
                    if(isDesc)
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    else
                        return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
        }
    }

    @Override
    public void reverseList() {
        // Reversing each sorted group gives the order the flipped comparator would give, without
        // walking the disk again; files with equal times may keep a different relative order.
        isDesc = !isDesc;
        for (int i = 0; i < fileLists.size(); i++) {
            Collections.reverse(fileLists.get(i));
        }
    }

    @Override
    public boolean isSelectModel() {
        return isSelect;
    }

    @Override
    public boolean isDesc() {
        return isDesc;
    }

    @Override
    public String getRootPath() {
        return attachPath;
    }

    /**
     * File deletion runs on the AsyncTaskRunner; the callback then rescans on the main thread, so
     * the shared lists are not changed while the list reads them, and fires with null. Delete
     * failures are ignored.
     */
    @Override
    public void deleteFiles(final List<File> files, final ResponseCallback2 callBack) {
        task.handler = new TaskHandler() {
            @Override
            public Object handle() {
                for (File file : files) {
                    file.delete();
                }
                return null;
            }
        };
        task.callback = new TaskCallback() {
            @Override
            public void refresh(Object result) {
                scanFilesFromPath();
                callBack.onResponse(null);
            }
        };
        task.execute();
    }

    /**
     * Depth-first walk. Files ending in ".temp" are skipped, and any directory whose absolute path
     * contains ".thumbnail" is not entered. A file with no dot gets an empty type and lands in
     * fileOther; a name like "a.B.DOC" yields ".doc".
     */
    private void scanFilesFromPath(String path) {
        File rootFile = new File(path);
        if(rootFile.exists()){
            //递归
            File[] rs = rootFile.listFiles();
            // listFiles() returns null when the path is not a directory or cannot be read, and
            // then nothing is added.
            if(rs == null)
                return;
            for(File file : rs){
                String fileName = file.getName().toLowerCase();
                // The name is lowercased first, so ".TEMP" is skipped as well and extension
                // matching ignores case.
                if(file.isFile() && !fileName.endsWith(".temp")){
                    String fileType = "";
                    int p = fileName.lastIndexOf(".");
                    // The type runs from the last dot: "report.pdf" gives ".pdf", and a name
                    // starting with its only dot, like ".nomedia", gives the whole name.
                    if(p > -1)
                        fileType = fileName.substring(p, fileName.length());

                    if(wordType.contains(fileType))
                        fileWord.add(file);
                    else if(mediaType.contains(fileType))
                        fileMedia.add(file);
                    else if(zipType.contains(fileType))
                        fileZip.add(file);
                    else
                        fileOther.add(file);
                }
                else if(file.isDirectory() && !file.getAbsolutePath().contains(".thumbnail")){
                    // The recursion adds into the same four lists, so files from every depth end
                    // up mixed in one group before sorting.
                    scanFilesFromPath(file.getAbsolutePath());
                }
            }
        }
    }
}
