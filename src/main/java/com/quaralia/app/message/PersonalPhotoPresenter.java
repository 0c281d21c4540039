/*
 * Uploads a new profile photo. The file is read and encoded with FileOpenUtil, then sent with its
 * extension to the contact provider, and the reply goes straight to the caller's callback. context
 * is inherited from ContactDetailModel2.
 */
package com.quaralia.app.message;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.app.contract.FormContract;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.plugin.manager.PluginManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人头像 presenter *
 */

public class PersonalPhotoPresenter extends ContactDetailModel2 implements FormContract.FieldModel {

    public PersonalPhotoPresenter(Context context) {
        super(context);
    }

    /**
     * 调用更新头像接口 *
     */
    @Override
    public void requestField(String filePath, ResponseCallback2 callback) {
        File file = new File(filePath);
        if (file.exists()) {
            // The type is sent with the dot, e.g. "/a/b.jpg" gives ".jpg". A file name without a dot
            // gives an empty type.
            String fileName = file.getName();
            int startIdx = fileName.lastIndexOf(".");
            int endIdx = fileName.length();
            String piccontenttype = startIdx >= 0 ? fileName.substring(startIdx, endIdx) : "";
            // The whole file is encoded into a single string parameter held in memory.
            String piccontent = FileOpenUtil.encodeFile(file);
            Map<String, String> params = new HashMap<>();
            params.put("method", "updatePersonalPhoto");
            params.put("piccontenttype", piccontenttype);
            params.put("piccontent", piccontent);
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, callback);
        } else {
            // A missing file fails at once with code -1 and no request is sent; callback must be
            // non-null on this path.
            callback.onFailure(-1, context.getString(R.string.file_not_found), null);
        }
    }
}
