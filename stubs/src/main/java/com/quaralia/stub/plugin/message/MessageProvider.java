// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.message;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.stub.plugin.Answer;
import com.quaralia.stub.plugin.PlatformCall;

import java.util.Map;

/**
 * Stand-in for the absent "message" plugin jar (test classpath only). Actions "serverOperation"
 * and "localOperation": the message-centre methods (getLastMsg, getHistoryMsg, getStatus,
 * setMsgTop, setMsgNoDisturb, deleteMsgByTypeId, deleteMsgByMsgGuid, getMsgWithTypeid,
 * getEnableAndTop, getAllMsgType) go to the platform endpoint "message/&lt;method&gt;" through the
 * framework's network layer; the plugin keeps no local database. registerMqttPush (there is no
 * push broker to join) and disconnectDb (no local database to close) answer at once.
 */
public class MessageProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        PluginAction action = new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, final ResponseCallback2<JsonObject> callback) {
                String method = params == null ? null : params.get("method");
                if ("registerMqttPush".equals(method) || "disconnectDb".equals(method)) {
                    Answer.ok(callback, new JsonObject());
                } else {
                    PlatformCall.post(context, "message", params, callback);
                }
            }
        };
        registerAction("serverOperation", action);
        registerAction("localOperation", action);
    }
}
