// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.baidumap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;

import java.util.Map;

/**
 * Stand-in for the absent "baidumap" plugin (a map SDK and its service). Action "location", method
 * openMap{requestcode, PAGE_TITLE}: starts MapPickActivity for a result with that request code
 * from the calling screen; the place picked comes back to its onActivityResult.
 */
public class MapProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        registerAction("location", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                int requestCode;
                try {
                    requestCode = Integer.parseInt(params.get("requestcode"));
                } catch (RuntimeException e) {
                    requestCode = -1;
                }
                if (!"openMap".equals(params == null ? null : params.get("method")) || requestCode < 0
                        || !(context instanceof Activity)) {
                    dataError(callback);
                    return;
                }
                Intent intent = new Intent(context, MapPickActivity.class);
                intent.putExtra(MapPickActivity.EXTRA_TITLE, params.get("PAGE_TITLE"));
                ((Activity) context).startActivityForResult(intent, requestCode);
                if (callback != null) {
                    callback.onResponse(new JsonObject());
                }
            }
        });
    }
}
