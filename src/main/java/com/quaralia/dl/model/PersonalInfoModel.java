/*
 * Adds profile photo upload to the contact detail model. updateHead reads the image at a local
 * path and sends its extension and encoded content to the contact plugin's server operation, or
 * fails at once when the file is absent.
 */
package com.quaralia.dl.model;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.dl.impl.IPersonalInfo;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoModel extends ContactDetailModel implements IPersonalInfo.IModel {
    public PersonalInfoModel(Context context) {
        super(context);
    }

    /**
     * path must not be null, since new File throws on null; the callback must not be null either,
     * because the missing-file case calls it directly.
     */
    @Override
    public void updateHead(String path, ResponseCallback2 callBack) {
        File file = new File(path);
        if (file.exists()) {
            // The extension of the file name is sent with its dot, for example ".jpg". A name
            // without a dot sends an empty extension.
            String name = file.getName();
            int dot = name.lastIndexOf(".");
            String piccontenttype = dot < 0 ? "" : name.substring(dot, name.length());
            String piccontent = FileOpenUtil.encodeFile(file);

            Map<String, String> map = new HashMap<>();
            map.put("method", "updatePersonalPhoto");
            map.put("piccontenttype", piccontenttype);
            map.put("piccontent", piccontent);

            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, callBack);
        } else {
            // Reported synchronously with code -1, before updateHead returns.
            callBack.onFailure(-1, context.getString(R.string.file_not_found), null);
        }
    }
}
