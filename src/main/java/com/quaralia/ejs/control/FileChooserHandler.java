/*
 * Lets a web page's file input get a photo, a video, an album image or a file, and hands the
 * result back to the page's pending callback. The web view calls openFileChooser or
 * showFileChooser, which store the callback and pass the accept type to launchChooser.
 * launchChooser maps that type to label strings and either starts one picker directly or shows an
 * option dialog. The picker's answer arrives in onActivityResult, keyed by request codes 8193 to
 * 8196, where paths become URIs of files of at most 50 MB. deliverResult gives the URIs, or null,
 * to whichever callback is set and then clears it, so each request is answered once.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaralia.core.util.device.MediaPicker;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.widget.actionsheet.OptionDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.List;

public class FileChooserHandler implements com.quaralia.ejs.view.webview.FileChooserHandler {
    /**
     * Created on first use by showOptionDialog and reused afterwards; reset only drops the
     * reference.
     */
    private OptionDialog optionDialog;
    private EJSHost view;
    private MediaPicker chooser;
    /**
     * Callback for openFileChooser, which takes a single Uri; deliverResult passes it only the
     * first element of the array.
     */
    private ValueCallback uriCallback;
    /**
     * Callback for showFileChooser, which takes a Uri array.
     */
    private ValueCallback<Uri[]> urisCallback;
    /**
     * The four labels serve as menu text and as the tokens launchChooser splits on, so clicks are
     * matched by comparing the tapped text with them.
     */
    private String albumLabel;
    private String takePhotoLabel;
    private String videoLabel;
    private String fileLabel;

    public FileChooserHandler(EJSHost view) {
        this.view = view;
        chooser = new MediaPicker();
        albumLabel = view.getPageControl().getContext().getString(R.string.album);
        takePhotoLabel = view.getPageControl().getContext().getString(R.string.take_photo);
        videoLabel = view.getPageControl().getContext().getString(R.string.ejs_video);
        fileLabel = view.getPageControl().getContext().getString(R.string.file_name);
    }


    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // Only this callback is stored; deliverResult also notifies the array callback if an
        // earlier request left one set.
        setUriCallback(uploadFile);
        launchChooser(acceptType);
    }

    @Override
    public void showFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        setUrisCallback(filePathCallback);
        String acceptType = "";
        // FileChooserParams.getAcceptTypes is called only on API 21 and above; below that, the
        // empty type makes launchChooser offer photo and album.
        if (Build.VERSION.SDK_INT >= 21) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            acceptType = acceptTypes.length > 0 ? acceptTypes[0] : "";
        }
        launchChooser(acceptType);
    }

    public void setUriCallback(ValueCallback callback) {
        this.uriCallback = callback;
    }

    public void setUrisCallback(ValueCallback<Uri[]> callback) {
        this.urisCallback = callback;
    }

    /**
     * 根据接受的类型直接打开对应的选择方式，多种类型时显示选项对话框
     *
     * @param acceptType 网页要求的文件类型
     */
    public void launchChooser(String acceptType) {
        // An empty type becomes "image_camera", and after label replacement it splits into two
        // entries, which opens the dialog with album and take-photo options.
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "image" + "_" + "camera";
        } else if ("*/*".equals(acceptType)) {
            acceptType = "image" + "_" + "camera" + "_" + "file";
        } else {
            // Keeps only the MIME major type, so "image/png" becomes "image" and, after
            // replacement, the album label, which opens the album directly.
            acceptType = acceptType.split("/")[0];
        }
        acceptType = acceptType.replace("image", albumLabel);
        acceptType = acceptType.replace("camera", takePhotoLabel);
        acceptType = acceptType.replace("video", videoLabel);
        acceptType = acceptType.replace("file", fileLabel);
        // A concrete type yields one element; the empty and wildcard cases yield two or three,
        // which always go to the dialog.
        String[] types = acceptType.split("_");
        if (types.length == 1) {
            if (takePhotoLabel.equals(types[0])) {
                // Without camera permission it asks for it and answers the page with null at once,
                // so the pending callback is released; the user must pick again after granting.
                if (!PermissionUtil.checkPermission(view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA)) {
                    PermissionUtil.requestPermission(view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA, PermissionUtil.PERMISSION_REQUEST_CODE);
                    deliverResult((Uri[]) null);
                    return;
                }
                // 8193 is the request code onActivityResult uses to fetch the capture result from
                // the picker.
                chooser.takePhoto(view.getPageControl().getFragment(), 8193);
            } else if (videoLabel.equals(types[0])) {
                if (!PermissionUtil.checkPermission(view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA)) {
                    PermissionUtil.requestPermission(view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA, PermissionUtil.PERMISSION_REQUEST_CODE);
                    deliverResult((Uri[]) null);
                    return;
                }
                // Video capture uses 8196; on return, onActivityResult reads the picker's last
                // path.
                chooser.requestSysCamera(view.getPageControl().getFragment(), MediaStore.ACTION_VIDEO_CAPTURE, 8196);
            } else if (albumLabel.equals(types[0])) {
                try {
                    chooser.openAlbum(view.getPageControl().getFragment(), 8194);
                } catch (Exception e) {
                    // When the album cannot be opened, the page still gets null so its callback
                    // does not stay pending.
                    view.getPageControl().toast(view.getPageControl().getContext().getString(R.string.toast_no_album));
                    deliverResult((Uri[]) null);
                }
            } else if (fileLabel.equals(types[0])) {
                try {
                    // Probes for the picker by name; FileChoose2Activity is the framework's only
                    // file picker, so both branches open it.
                    Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
                    FileChoose2Activity.start(view, 8195);
                } catch (ClassNotFoundException e) {
                    FileChoose2Activity.start(view, 8195);
                    e.printStackTrace();
                }
            } else {
                // An unrecognised major type such as "application" shows a one-item dialog with
                // that raw text; tapping it reaches the final else of the click handler and
                // delivers null.
                showOptionDialog(types);
            }
        } else {
            showOptionDialog(types);
        }
    }

    /**
     * Both callbacks are cleared after they are called, so a second delivery for the same request
     * does nothing. An exception thrown by a callback is printed, and the callback is still
     * cleared.
     */
    public void deliverResult(Uri[] uris) {
        if (urisCallback != null) {
            try {
                urisCallback.onReceiveValue(uris);
            } catch (Exception e) {
                e.printStackTrace();
            }
            urisCallback = null;
        }
        if (uriCallback != null) {
            try {
                // The single-Uri callback gets the first URI, or null when the array itself is
                // null.
                uriCallback.onReceiveValue(uris == null ? null : uris[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            uriCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Any result other than RESULT_OK, including a cancelled picker, answers the page with
        // null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8193) {
                // The capture path comes back through a listener, and deliverResult runs from
                // there.
                chooser.getCaptureResult(new MediaPicker.OnCompleteListener() {
                    @Override
                    public void onCompelete(String path) {
                        Uri[] uris = pathToUris(path);
                        deliverResult(uris);
                    }
                });
            }
            if (requestCode == 8196) {
                String path = chooser.getLastPath();
                Uri[] uris = pathToUris(path);
                deliverResult(uris);
            } else if (requestCode == 8194) {
                chooser.handleAlbumResult(view.getPageControl().getActivity(), intent, new MediaPicker.OnCompleteListener() {
                    @Override
                    public void onCompelete(String path) {
                        // An empty path from the album handler falls back to the intent's URIs. A
                        // single data string wins over the clip data, so with both present only
                        // that one URI is delivered.
                        if (TextUtils.isEmpty(path)) {
                            Uri[] uris = null;
                            String single = intent.getDataString();
                            ClipData clipData = intent.getClipData();
                            if (clipData != null) {
                                // Multi-selection case: each clip item's URI fills one slot, in
                                // order.
                                uris = new Uri[clipData.getItemCount()];
                                for (int index = 0; index < clipData.getItemCount(); index++) {
                                    ClipData.Item item = clipData.getItemAt(index);
                                    uris[index] = item.getUri();
                                }
                            }
                            uris = single != null ? new Uri[]{Uri.parse(single)} : uris;
                            deliverResult(uris);
                        } else {
                            Uri[] uris = pathToUris(path);
                            deliverResult(uris);
                        }
                    }
                });
            } else if (requestCode == 8195) {
                // The file picker may return either a JSON array of paths or one plain path
                // string.
                String path = FileOpenUtil.getPathFromIntent(view.getPageControl().getActivity(), intent);
                try {
                    if (new JsonParser().parse(path).isJsonArray()) {
                        List<String> pathList = new Gson().fromJson(new JsonParser().parse(path), new TypeToken<List<String>>() {
                        }.getType());
                        Uri[] uris = listToUris(pathList);
                        deliverResult(uris);
                    } else {
                        Uri[] uris = pathToUris(path);
                        deliverResult(uris);
                    }
                } catch (Exception e) {
                    // When the path cannot be parsed as JSON, it is treated as a plain path if it
                    // is not blank; a blank path delivers nothing here.
                    if (!TextUtils.isEmpty(path.trim())) {
                        Uri[] uris = pathToUris(path);
                        deliverResult(uris);
                    }
                }
            }
        } else {
            deliverResult((Uri[]) null);
        }
    }

    @Override
    public void reset() {
        if (optionDialog != null) {
            optionDialog = null;
        }
    }

    /**
     * 显示选项对话框
     *
     * @param menus 选项文字，为空时使用拍照和相册
     */
    public void showOptionDialog(String[] menus) {
        // A null or empty first menu entry falls back to the take-photo and album choices.
        if (menus == null || TextUtils.isEmpty(menus[0])) {
            menus = new String[]{takePhotoLabel, albumLabel};
        }
        if (optionDialog == null) {
            optionDialog = new OptionDialog(view.getPageControl().getActivity());
            optionDialog.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // The tapped item is identified by its text, which is why the labels must
                    // differ from one another.
                    String label = ((TextView) view).getText().toString();
                    if (albumLabel.equals(label)) {
                        try {
                            chooser.openAlbum(FileChooserHandler.this.view.getPageControl().getFragment(), 8194);
                        } catch (Exception e) {
                            FileChooserHandler.this.view.getPageControl().toast(FileChooserHandler.this.view.getPageControl().getContext().getString(R.string.toast_no_album));
                            FileChooserHandler.this.deliverResult((Uri[]) null);
                        }
                    } else if (takePhotoLabel.equals(label)) {
                        if (!PermissionUtil.checkPermission(FileChooserHandler.this.view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA)) {
                            PermissionUtil.requestPermission(FileChooserHandler.this.view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA, PermissionUtil.PERMISSION_REQUEST_CODE);
                            FileChooserHandler.this.deliverResult((Uri[]) null);
                            return;
                        }
                        chooser.takePhoto(FileChooserHandler.this.view.getPageControl().getFragment(), 8193);
                    } else if (videoLabel.equals(label)) {
                        if (!PermissionUtil.checkPermission(FileChooserHandler.this.view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA)) {
                            PermissionUtil.requestPermission(FileChooserHandler.this.view.getPageControl().getContext(), PermissionUtil.PERMISSION_CAMERA, PermissionUtil.PERMISSION_REQUEST_CODE);
                            FileChooserHandler.this.deliverResult((Uri[]) null);
                            return;
                        }
                        chooser.requestSysCamera(FileChooserHandler.this.view.getPageControl().getFragment(), MediaStore.ACTION_VIDEO_CAPTURE, 8196);
                    } else if (fileLabel.equals(label)) {
                        try {
                            Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
                            FileChoose2Activity.start(FileChooserHandler.this.view, 8195);
                        } catch (ClassNotFoundException e) {
                            FileChoose2Activity.start(FileChooserHandler.this.view, 8195);
                            e.printStackTrace();
                        }
                    } else {
                        FileChooserHandler.this.deliverResult((Uri[]) null);
                    }
                }
            });
            // Only a cancelled dismissal answers with null; a dismissal after an item click leaves
            // the callback for the chosen picker to answer.
            optionDialog.setOnDismissListener(new OptionDialog.OnDismissListener() {
                @Override
                public void onDismiss(boolean isCancel) {
                    if (isCancel) {
                        deliverResult((Uri[]) null);
                    }
                }
            });
        }
        // The items are replaced on every call, so the reused dialog shows the current request's
        // options.
        optionDialog.setItems(menus);
        optionDialog.show();
    }

    /**
     * 将文件路径转换成Uri，文件不存在或超过50MB时提示并返回null
     *
     * @param path 文件路径
     * @return 只含一个Uri的数组，或null
     */
    @Nullable
    private Uri[] pathToUris(String path) {
        Uri[] uris = null;
        // An empty path returns null without a toast. A missing or oversized file shows a toast
        // and also returns null.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // The limit is 50 × 1024 × 1024 = 52,428,800 bytes; the L suffix makes the
                // comparison use long arithmetic.
                if (file.length() <= 50 * 1024 * 1024L) {
                    Uri uri = FileOpenUtil.getUriForFile(file);
                    uris = new Uri[]{uri};
                } else {
                    view.getPageControl().toast(view.getPageControl().getContext().getString(R.string.file_too_large));
                }
            } else {
                view.getPageControl().toast(view.getPageControl().getContext().getString(R.string.file_not_found));
            }
        }
        return uris;
    }

    /**
     * 将文件路径列表转换成Uri数组，遇到不存在或超过50MB的文件时提示并停止转换
     *
     * @param pathList 文件路径列表
     * @return Uri数组，未转换的位置为null
     */
    private Uri[] listToUris(List<String> pathList) {
        // The array has one slot per path. Empty paths leave their slot null, and slots after a
        // stop also stay null.
        Uri[] uris = new Uri[pathList.size()];
        for (int index = 0; index < pathList.size(); index++) {
            String path = pathList.get(index);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    view.getPageControl().toast(view.getPageControl().getContext().getString(R.string.file_not_found));
                    // Stops at the first missing file. With paths [a, missing, c], only slot 0 is
                    // filled and c is never checked.
                    break;
                }
                if (file.length() <= 50 * 1024 * 1024L) {
                    Uri uri = FileOpenUtil.getUriForFile(file);
                    uris[index] = uri;
                } else {
                    view.getPageControl().toast(view.getPageControl().getContext().getString(R.string.file_too_large));
                    // An oversized file also ends the loop, after a toast, leaving that slot and
                    // all later slots null.
                    break;
                }
            }
        }
        return uris;
    }
}
