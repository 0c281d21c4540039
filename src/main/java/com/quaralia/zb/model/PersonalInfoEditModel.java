/*
 * Edits one field of the user's profile. The field key and its current text come from the "key"
 * and "text" intent extras, and updateInfo sends the new text for that key to the contact plugin's
 * server operation, passing the caller's callback straight through. The stored value is not
 * updated after a successful edit.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.content.Intent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IPersonalInfoEdit;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoEditModel implements IPersonalInfoEdit.IModel {

    private String key;
    private String value;

    public PersonalInfoEditModel(Intent intent) {
        key = intent.getStringExtra("key");
        value = intent.getStringExtra("text");
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void updateInfo(Context context, String text, ResponseCallback2<JsonObject> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "editPersonalInfo");
        map.put("key", key);
        map.put("value", text);
        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, callBack);
    }
}
