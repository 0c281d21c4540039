/*
 * Uploads a new profile photo: FileOpenUtil reads and encodes the cropped image file, which is
 * sent to the contact plugin's server operation with the file's extension as its content type. The
 * context used here is inherited from ContactDetailModel.
 */
package com.quaralia.zb.model;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.R;
import com.quaralia.zb.impl.IPersonalInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoModel extends ContactDetailModel implements IPersonalInfo.IModel {

    public PersonalInfoModel(Context context) {
        super(context);
    }

    @Override
    public void updateHead(String cropPath, ResponseCallback2 callBack) {
        File imageFile = new File(cropPath);
        // A missing file fails at once with code -1 and sends no request; callBack must be
        // non-null in that case.
        if (imageFile.exists()) {
            // Keeps the leading dot, so "a/b.jpg" gives ".jpg". A file name with no dot gives an
            // empty type.
            String cropName = imageFile.getName();
            String cropType = cropName.contains(".") ? cropName.substring(cropName.lastIndexOf("."), cropName.length()) : "";
            String fileContent = FileOpenUtil.encodeFile(imageFile);

            Map<String, String> map = new HashMap<>();
            map.put("method", "updatePersonalPhoto");
            map.put("piccontenttype", cropType);
            map.put("piccontent", fileContent);
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, callBack);
        } else {
            callBack.onFailure(-1, context.getString(R.string.file_not_found), null);
        }
    }
}
