package com.quaralia.core.util.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.quaralia.core.application.FrmApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: open or share a file with another app, content Uris, copy, recursive delete and
 * size, size text, MIME type, type icon, Base64 content and the path a picker returned.
 */
public class FileOpenUtil {

    /**
     * @return a content Uri of the app's FileProvider (authority "<package>.fileprovider", declared
     * in the manifest) on Android 7+, a file Uri before
     */
    public static Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            Context context = FrmApplication.getContext();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the file with an app that can view its type.
     *
     * @return false when no app can open it
     */
    public static boolean openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(file), getMimeType(file));
        // The read grant lets the receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Non-Activity contexts need a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the file to another app through the system share sheet.
     */
    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the file name and asks the user for a target every time.
        Intent chooser = Intent.createChooser(intent, file.getName());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. The
        // results of delete are not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the file at path to newPath, creating the parent folders of newPath.
     */
    public static void copyFile(String path, String newPath) throws IOException {
        File target = new File(newPath);
        // getParentFile is null for a bare file name; no folders are created then.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(path);
        try {
            // copy closes the output stream. The input is closed here, including when opening the
            // output throws.
            copy(in, new FileOutputStream(target));
        } finally {
            in.close();
        }
    }

    /**
     * @return the size of a file, or of all files in a folder; 0 when it does not exist
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles is null both for a plain file and for a missing path; a missing path gives
            // 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * @return the size as text, a number and one unit letter, e.g. "512B", "1.50K", "12.30M", "1.02G"
     */
    public static String formatSize(long size) {
        // Units step by 1024: 1536 gives "1.50K", 1048576 gives "1.00M".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fK", size / 1024d);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fM", size / (1024d * 1024));
        }
        return String.format(Locale.US, "%.2fG", size / (1024d * 1024 * 1024));
    }

    /**
     * @return the MIME type by the file's extension, the wildcard type when unknown
     */
    public static String getMimeType(File file) {
        // getMimeTypeFromExtension expects a lowercase extension without the dot. A name with no
        // extension gives "", and so the wildcard type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        return type == null ? "*/*" : type;
    }

    /**
     * @return the drawable named "img_file_" + extension (e.g. img_file_pdf), 0 when there is none
     */
    public static int getFileIcon(Context context, String fileName) {
        String extension = getExtension(fileName);
        // Resource names allow only lowercase letters, digits and underscores. Other extensions
        // skip the lookup and give 0, as does a missing drawable.
        if (!extension.matches("[a-z0-9]+")) {
            return 0;
        }
        return context.getResources().getIdentifier("img_file_" + extension, "drawable", context.getPackageName());
    }

    /**
     * @return the file's content in Base64, null when it cannot be read
     */
    public static String encodeFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            // The buffer is sized from length() when the call starts. If the file shrinks
            // meanwhile, only the bytes actually read are encoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            try {
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    // End of stream before the buffer is full; read then holds the count actually
                    // read.
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            // NO_WRAP gives a single line with no line breaks.
            return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Path a picker returned: the "resultData" extra of the app's own choosers (a path or a JSON
     * array of paths), else the local path of the data Uri. A content Uri without a file path is
     * copied into the cache folder first. "" when there is none.
     */
    public static String getPathFromIntent(Context context, Intent data) {
        // The app's own choosers return their result in this extra (see ActivityResultUtil); it
        // takes precedence over the data Uri.
        String result = data.getStringExtra("resultData");
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The DATA column can give a file path for MediaStore items. It is used only if the file
        // is readable, since scoped storage may deny direct file access.
        String path = queryDataColumn(context, uri);
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            // The last path segment serves as the file name. For content Uris it may be an id
            // rather than a name, so the copy can lack an extension.
            String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
            // The timestamp prefix keeps repeated picks with the same name apart. Copies stay in
            // the cache folder until it is cleared.
            File target = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
            try {
                copy(in, new FileOutputStream(target));
            } finally {
                in.close();
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The text after the last dot, lowercased: "Report.PDF" gives "pdf" and "archive.tar.gz"
        // gives "gz".
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Always closes out, including on failure; in is left for the caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
