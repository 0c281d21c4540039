/*
 * Builds the data behind a file manager screen: the constructor reads the select flag, title and
 * optional root path from the launching Activity's intent and loads three extension lists from
 * resources. scanFilesFromPath walks each root directory recursively, puts each file into one of
 * four buckets by extension and orders each bucket by modification time. reverseList flips that
 * order in place. deleteFiles removes files on a background runner and rescans before answering
 * the caller. The lists returned by getFileLists are the same objects, refilled on each scan, so
 * callers see updates without fetching them again.
 */
package com.quaralia.zb.model;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.TaskHandler;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IFileManage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 文件管理页面的Model层
 */

public class FileManageModel implements IFileManage.IModel {

    private Context context;
    /**
     * After each scan, index 0 holds documents, 1 media, 2 archives and 3 everything else; callers
     * index by this fixed order.
     */
    private List<List<File>> fileLists;//文件分组数据
    private List<File> fileWord;
    private List<File> fileMedia;
    private List<File> fileZip;
    private List<File> fileOther;
    /**
     * Entries are compared with the lowercase extension including its dot, such as ".pdf", so an
     * array entry only matches if it is written in that form.
     */
    private List<String> wordType;//文档类型
    private List<String> mediaType;//媒体类型
    private List<String> zipType;//压缩类型
    private String title;//界面标题
    private boolean isSelect;//是否选择模式
    /**
     * Assigned by initPath, or inside its plugin callback; scanFilesFromPaths skips a null array.
     */
    private String[] attachPath;//文件扫描根路径
    /**
     * Flipped by reverseList and read by the sort comparator, so a rescan keeps the order the user
     * last chose.
     */
    private boolean isDesc = true;//是否倒序排序
    private AsyncTaskRunner task;//耗时操作的异步工具

    public FileManageModel(Activity context) {
        this.context = context;
        fileLists = new ArrayList<>();
        fileWord = new ArrayList<>();
        fileMedia = new ArrayList<>();
        fileZip = new ArrayList<>();
        fileOther = new ArrayList<>();
        // All three intent extras are optional: a missing "isSelect" gives false, and a missing
        // title or path gives null.
        isSelect = context.getIntent().getBooleanExtra("isSelect", false);
        title = context.getIntent().getStringExtra("title");
        //初始化根路径
        initPath(context.getIntent().getStringExtra("path"));
        wordType = Arrays.asList(context.getResources().getStringArray(R.array.file_type_word));
        mediaType = Arrays.asList(context.getResources().getStringArray(R.array.file_type_media));
        zipType = Arrays.asList(context.getResources().getStringArray(R.array.file_type_zip));

        task = new AsyncTaskRunner();
    }

    /**
     * 获取文件分组数据集合
     */
    @Override
    public List<List<File>> getFileLists() {
        return fileLists;
    }

    /**
     * 界面标题
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * 扫描指定路径文件
     */
    @Override
    public void scanFilesFromPath() {
        // The four buckets are emptied and fileLists is rebuilt on every call, so repeated scans,
        // or a rescan after deletion, never duplicate entries.
        fileLists.clear();
        fileWord.clear();
        fileMedia.clear();
        fileZip.clear();
        fileOther.clear();
        scanFilesFromPaths(attachPath);
        // Buckets are added after the walk in the fixed order that callers index by.
        fileLists.add(fileWord);
        fileLists.add(fileMedia);
        fileLists.add(fileZip);
        fileLists.add(fileOther);
        for (List<File> list : fileLists) {
            // The direction follows isDesc: true compares file1 to file2 and false the reverse, so
            // the order after a rescan matches what reverseList produced before it.
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (isDesc) {
                        return Long.compare(file1.lastModified(), file2.lastModified());
                    } else {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                }
            });
        }
    }

    /**
     * 列表排序
     */
    @Override
    public void reverseList() {
        // Reversing each already sorted bucket in place gives the other order without touching the
        // disk; flipping the flag makes the next scan sort the same way.
        isDesc = !isDesc;
        for (int i = 0; i < fileLists.size(); i++) {
            Collections.reverse(fileLists.get(i));
        }
    }

    /**
     * 是否选择模式
     */
    @Override
    public boolean isSelectModel() {
        return isSelect;
    }

    /**
     * 是否降序排列
     */
    @Override
    public boolean isDesc() {
        return isDesc;
    }

    /**
     * 获取文件扫描根路径
     */
    @Override
    public String[] getRootPath() {
        return attachPath;
    }

    /**
     * 删除文件
     *
     * @param files    删除文件
     * @param callBack 结果回调
     */
    @Override
    public void deleteFiles(final List<File> files, final ResponseCallback2 callBack) {
        //异步删除文件
        task.execute(new Callable<Object>() {
                   @Override
                   public Object call() throws Exception {
                       // Runs on the runner's worker. The result of each delete is ignored, so a
                       // file that could not be deleted simply appears again in the rescan.
                       for (File f : files) {
                           f.delete();
                       }
                       return null;
                   }
               },
                new TaskCallback() {
                    // The buckets are rebuilt from disk before the caller is told, so the caller
                    // can read getFileLists right away; onFailed does nothing, so a failure
                    // reaches neither the lists nor callBack.
                    @Override
                    public void onSuccess(Object taskResult) {
                        //刷新文件集合
                        scanFilesFromPath();
                        callBack.onResponse(null);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
        //定义执行的操作
        task.handler = new TaskHandler() {
            @Override
            public Object handle() {
                for (File f : files) {
                    f.delete();
                }
                return null;
            }
        };
    }

    //初始化文件扫描根路径
    private void initPath(String rootPath) {
        // A path passed by the launcher replaces all default roots and gives a one-element array.
        if (!TextUtils.isEmpty(rootPath)) {
            attachPath = new String[]{rootPath};
        } else {
            // Otherwise the storage path is always the first root.
            final String wpPath = StorageUtil.getStoragePath();

            //判断是否具备im模块,有则加入im模块文件根路径
            if (AppConfig.getInstance().isPluginEnabled("ccim")) {
                Map<String, String> params = new HashMap<>();
                params.put("method", "getFileRootPath");

                PluginManager.getInstance().invoke(context, "ccim.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject result) {
                        if (result != null && result.get("infolist") instanceof JsonArray) {
                            JsonArray jsonArray = result.get("infolist").getAsJsonArray();
                            // The array has one slot more than the plugin returns, for the storage
                            // path at index 0: two entries in infolist give a three-element array
                            // with those entries at 1 and 2.
                            attachPath = new String[jsonArray.size() + 1];
                            attachPath[0] = wpPath;
                            for (int i = 0; i < jsonArray.size(); i++) {
                                attachPath[i + 1] = jsonArray.get(i).getAsString();
                            }
                        } else {
                            attachPath = new String[]{wpPath};
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exception) {
                        attachPath = new String[]{wpPath};
                    }
                });
            } else {
                attachPath = new String[]{wpPath};
            }
        }
    }

    //根据根路径扫描文件及文件夹
    private void scanFilesFromPath(String path) {
        File basePath = new File(path);
        // A missing root is skipped silently, so an invalid path from the intent just yields empty
        // buckets.
        if (basePath.exists()) {
            File[] files = basePath.listFiles();
            //不可读的目录返回null
            if (files == null) {
                return;
            }
            for (File file : files) {
                // Lowercasing first makes both the ".temp" check and extension matching
                // case-insensitive: "Report.PDF" gives type ".pdf", and a name with no dot keeps
                // an empty type.
                String name = file.getName().toLowerCase();
                if (file.isFile() && !name.endsWith(".temp")) {
                    String type = "";
                    // The last dot counts, so "a.tar.gz" gives ".gz".
                    int fi = name.lastIndexOf(".");
                    if (fi > -1) {
                        type = name.substring(fi, name.length());
                    }
                    // Buckets are tried in the order documents, media, archives, so an extension
                    // listed in more than one array goes to the first match; anything unmatched
                    // lands in other.
                    if (wordType.contains(type)) {
                        fileWord.add(file);
                    } else if (mediaType.contains(type)) {
                        fileMedia.add(file);
                    } else if (zipType.contains(type)) {
                        fileZip.add(file);
                    } else {
                        fileOther.add(file);
                    }
                } else if (file.isDirectory() && !file.getAbsolutePath().contains(".thumbnail")) {
                    scanFilesFromPath(file.getAbsolutePath());
                }
            }
        }
    }

    //根据多个根路径扫描文件及文件夹
    private void scanFilesFromPaths(String[] paths) {
        // Roots are scanned one after another into the shared buckets, so overlapping roots add a
        // file once per root.
        if (paths != null) {
            for (String p : paths) {
                scanFilesFromPath(p);
            }
        }
    }
}
