// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.ccim;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.stub.plugin.Answer;
import com.quaralia.stub.plugin.StandInPageActivity;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the absent "ccim" plugin (the IM client with PC login). localOperation
 * getFileRootPath: {"infolist": [its file folder]} (app files "ccim", made if missing), answered
 * before the call returns.
 * openNewPage goOtherClientLogin{qrcoderesult}: a scanned web address is not a PC-login code and
 * is refused (the caller then opens it as a page); any other code opens the stand-in PC-login
 * confirmation screen showing it.
 */
public class CcimProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        registerAction("localOperation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                if (params == null || !"getFileRootPath".equals(params.get("method"))) {
                    Answer.fail(callback, -1, "ccim插件不支持的方法", null);
                    return;
                }
                File root = new File(context.getFilesDir(), "ccim");
                root.mkdirs();
                JsonArray paths = new JsonArray();
                paths.add(root.getAbsolutePath());
                JsonObject reply = new JsonObject();
                reply.add("infolist", paths);
                // A local lookup answers at once: the file manager scans its roots right after asking.
                if (callback != null) {
                    callback.onResponse(reply);
                }
            }
        });
        registerAction("openNewPage", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                String code = params == null ? null : params.get("qrcoderesult");
                if (!"goOtherClientLogin".equals(params == null ? null : params.get("method")) || code == null || code.trim().isEmpty()) {
                    Answer.fail(callback, -1, "参数错误", null);
                } else if (code.trim().matches("(?i)^https?://.*")) {
                    Answer.fail(callback, -1, "不是PC端登录二维码", null);
                } else {
                    StandInPageActivity.go(context, "PC端登录确认", code.trim());
                    Answer.ok(callback, new JsonObject());
                }
            }
        });
    }
}
