package com.quaralia.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.core.util.task.RefreshCallback;
import com.quaralia.core.util.task.TaskHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the system camera (photo or video) or the album for a result, and turns the result into
 * a local file path. With a photo size set, photos are scaled down in the background first.
 */
public class MediaPicker {

    /**
     * Receives the path of the taken or picked file on the main thread ("" when there is none).
     */
    public interface OnCompleteListener {
        void onCompelete(String path);
    }

    /**
     * A photoSize of 0 or less skips scaling. lastPath is replaced by every camera start. context
     * is the application context that deliver uses for its cache folder.
     */
    private int photoSize;
    private String lastPath;
    private Context context;

    /**
     * @param size longest side in pixels photos are scaled down to; 0 keeps them as they are
     */
    public void setPhotoSize(int size) {
        this.photoSize = size;
    }

    /**
     * @return the output file of the last camera request
     */
    public String getLastPath() {
        return lastPath;
    }

    public void takePhoto(Activity activity, int requestCode) {
        startCamera(activity, null, MediaStore.ACTION_IMAGE_CAPTURE, requestCode);
    }

    public void takePhoto(Fragment fragment, int requestCode) {
        startCamera(null, fragment, MediaStore.ACTION_IMAGE_CAPTURE, requestCode);
    }

    /**
     * Starts a camera action (MediaStore.ACTION_IMAGE_CAPTURE or ACTION_VIDEO_CAPTURE) that writes
     * into a new file, whose path {@link #getLastPath()} then gives.
     */
    public void requestSysCamera(Fragment fragment, String action, int requestCode) {
        startCamera(null, fragment, action, requestCode);
    }

    public void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(albumIntent(), requestCode);
    }

    public void openAlbum(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(albumIntent(), requestCode);
    }

    /**
     * Hands the photo of the last camera request to the listener.
     */
    public void getCaptureResult(OnCompleteListener listener) {
        deliver(lastPath, listener);
    }

    /**
     * Hands the picture picked in the album to the listener.
     */
    public void handleAlbumResult(Context context, Intent data, OnCompleteListener listener) {
        // Keeps the application context, so the activity is not held.
        this.context = context.getApplicationContext();
        deliver(data == null ? "" : FileOpenUtil.getPathFromIntent(context, data), listener);
    }

    private void startCamera(Activity activity, Fragment fragment, String action, int requestCode) {
        // When activity is null, fragment must not be, and it must be attached: getContext() is
        // null for a detached fragment.
        Context ctx = activity != null ? activity : fragment.getContext();
        context = ctx.getApplicationContext();
        // Only ACTION_VIDEO_CAPTURE gives .mp4; any other action writes a .jpg file.
        String suffix = MediaStore.ACTION_VIDEO_CAPTURE.equals(action) ? ".mp4" : ".jpg";
        // The camera app writes into this internal cache folder through a FileProvider Uri. The
        // provider's declared paths must include it, or getUriForFile throws.
        File dir = new File(ctx.getCacheDir(), "camera");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + suffix);
        // Set before the camera starts. getCaptureResult therefore refers to the most recent
        // request, and each new request replaces it.
        lastPath = file.getAbsolutePath();
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileOpenUtil.getUriForFile(file));
        // The write grant lets the camera app save into the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private void deliver(final String path, final OnCompleteListener listener) {
        // Copied before the task starts, so calling setPhotoSize later does not affect this
        // delivery.
        final int size = photoSize;
        // Without a saved context (no camera start or album result yet) there is no cache folder,
        // and the path is delivered unscaled.
        final File cacheDir = context == null ? null : context.getCacheDir();
        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.handler = new TaskHandler<String>() {
            @Override
            public String handle() {
                // A null path becomes "". Scaling is skipped when it is turned off or there is no
                // cache folder.
                if (path == null || size <= 0 || cacheDir == null) {
                    return path == null ? "" : path;
                }
                return scale(path, size, cacheDir);
            }
        };
        runner.callback = new RefreshCallback<String>() {
            @Override
            public void refresh(String result) {
                listener.onCompelete(result);
            }
        };
        runner.start();
    }

    /**
     * @return path of a JPEG copy whose longest side is at most size, or path itself when it is
     * not a picture or already small enough
     */
    private static String scale(String path, int size, File cacheDir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that is not a picture, outWidth and outHeight stay -1. longest is then below
        // size, and the path comes back unchanged.
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= size) {
            return path;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Finds the largest power of two that keeps the longest side at or above size. 4000px with
        // size 1000 gives 4 (1000px); 3000px gives 2 (1500px), and the exact scaling below does
        // the rest.
        while (longest / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // ratio is below 1 only when the decoded bitmap is still larger than size.
        float ratio = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
            // The source is recycled once the scaled copy exists; the finally block recycles
            // whichever bitmap is current.
            bitmap.recycle();
            bitmap = scaled;
        }
        File out = new File(cacheDir, "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream stream = new FileOutputStream(out);
            try {
                // Quality 90 of 100. Every source is re-encoded as JPEG, so any transparency is
                // lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                // The stream is closed even when compress throws.
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            // If writing fails, the original path is delivered.
            e.printStackTrace();
            return path;
        } finally {
            // Runs on every exit. The returned path points to the written file, so the bitmap is
            // no longer needed.
            bitmap.recycle();
        }
    }
}
