// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.testtool;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.stub.plugin.Answer;

import java.util.Map;

/**
 * Stand-in for the absent "testtool" plugin (a debugging tool of its own); it keeps only whether
 * the tool is open (frame config "stub_testtool_open"). Action "operation": getIsOpenTestTool
 * answers {isOpenTestTool}, openTestTool and closeTestTool answer {isOpen}, setCloseCallBack keeps
 * the callback, which closing the tool answers.
 */
public class TestToolProvider extends PluginProvider {

    private static final String KEY_OPEN = "stub_testtool_open";

    private ResponseCallback2<JsonObject> closeCallback;

    @Override
    protected void registerActions() {
        registerAction("operation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                String method = params == null ? null : params.get("method");
                JsonObject reply = new JsonObject();
                if ("getIsOpenTestTool".equals(method)) {
                    reply.addProperty("isOpenTestTool", "1".equals(AppConfig.getConfigValue(KEY_OPEN)) ? 1 : 0);
                } else if ("openTestTool".equals(method)) {
                    AppConfig.setConfigValue(KEY_OPEN, "1");
                    reply.addProperty("isOpen", 1);
                } else if ("closeTestTool".equals(method)) {
                    AppConfig.setConfigValue(KEY_OPEN, "0");
                    reply.addProperty("isOpen", 0);
                    Answer.ok(closeCallback, new JsonObject());
                } else if ("setCloseCallBack".equals(method)) {
                    closeCallback = callback;
                    return;
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, "testtool插件不支持的方法：" + method, null);
                    }
                    return;
                }
                Answer.ok(callback, reply);
            }
        });
    }
}
