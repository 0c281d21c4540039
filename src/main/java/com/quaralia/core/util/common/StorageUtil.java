package com.quaralia.core.util.common;

import android.content.Context;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.file.FileOpenUtil;

import java.io.File;

/**
 * App file locations (under the app's external files folder) and the app's external cache.
 */
public class StorageUtil {

    /**
     * Root folder of the app's files, ending with "/".
     */
    public static String getStoragePath() {
        Context context = FrmApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result of mkdirs is not checked; it is also false when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Folder for one kind of file (e.g. a download type), ending with "/".
     */
    public static String getStoragePath(String type) {
        // type is appended as a relative path, so "a/b" creates nested folders.
        File dir = new File(getStoragePath() + type);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Folder the app update APK is downloaded to, ending with "/".
     */
    public static String getDownloadDir() {
        return getStoragePath("download");
    }

    /**
     * Bytes held in the app's external cache folder.
     */
    public static long getCacheSize() {
        File dir = FrmApplication.getContext().getExternalCacheDir();
        // 0 when external storage is unavailable.
        return dir == null ? 0 : FileOpenUtil.getFolderSize(dir);
    }

    /**
     * Empties the app's external cache folder.
     */
    public static void clearCache() {
        File dir = FrmApplication.getContext().getExternalCacheDir();
        // Deletes what the cache folder contains, not the folder itself.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileOpenUtil.deleteFile(child);
            }
        }
    }
}
