/*
 * Edits one personal-info field. The field key and its current text come from the intent extras
 * "key" and "text", and updateInfo sends the key with a new value to the contact plugin's server
 * operation, passing the reply straight to the caller.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.content.Intent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.impl.IPersonalInfoEdit;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoEditModel implements IPersonalInfoEdit.IModel {
    private String key;
    private String value;

    public PersonalInfoEditModel(Intent intent) {
        this.key = intent.getStringExtra("key");
        this.value = intent.getStringExtra("text");
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * The value parameter is sent as given; a successful call does not update the stored value
     * field.
     */
    @Override
    public void updateInfo(Context context, String value, ResponseCallback2<JsonObject> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "editPersonalInfo");
        map.put("key", key);
        map.put("value", value);

        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", map, callBack);
    }
}
