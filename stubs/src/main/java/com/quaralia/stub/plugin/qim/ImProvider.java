// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.qim;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.stub.plugin.Answer;
import com.quaralia.stub.plugin.StandInPageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the absent IM plugin ("qim" / "fastmsg"); there is no IM server. It keeps, per
 * logged-in IM user in the frame config, the recent chats (chatid, title, chattype 1 person /
 * 2 group / 3 room / 6 self / 7 device, istop, tips, sendtime, content) and the groups and rooms
 * made. serverOperation: login (keeps the user), getOfflineMsg (none), getGroupList, getRoomList.
 * localOperation: getLastMsg, setMsgTop, deleteRecent, ignoreMsg, getGroupList, getRoomList.
 * openNewPage: goChatting opens the chat (a stand-in screen showing its name) and puts it first
 * among the recent chats; goCreateGroup / goCreateGroupOrRoom make a group (chattype 2) or room (3)
 * with a numbered name, goCreaterRoom a room of the users picked (usersjson), and open its chat;
 * goSetting opens the stand-in settings screen.
 */
public class ImProvider extends PluginProvider {

    private static final String KEY_USER = "stub_im_user";
    private static final String KEY_DATA = "stub_im_data_";

    @Override
    protected void registerActions() {
        registerAction("serverOperation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                String method = method(params);
                if ("login".equals(method)) {
                    if (TextUtils.isEmpty(params.get("loginid"))) {
                        Answer.fail(callback, -1, "参数错误", null);
                        return;
                    }
                    AppConfig.setConfigValue(KEY_USER, params.get("loginid").trim().toLowerCase());
                    Answer.ok(callback, new JsonObject());
                } else if ("getOfflineMsg".equals(method)) {
                    Answer.ok(callback, new JsonObject());
                } else if ("getGroupList".equals(method) || "getRoomList".equals(method)) {
                    Answer.ok(callback, list(method));
                } else {
                    Answer.fail(callback, -1, "IM插件不支持的方法：" + method, null);
                }
            }
        });
        registerAction("localOperation", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                String method = method(params);
                if ("getLastMsg".equals(method)) {
                    JsonObject reply = new JsonObject();
                    reply.add("infolist", data().getAsJsonArray("chats"));
                    Answer.ok(callback, reply);
                } else if ("getGroupList".equals(method) || "getRoomList".equals(method)) {
                    Answer.ok(callback, list(method));
                } else if ("setMsgTop".equals(method) || "deleteRecent".equals(method) || "ignoreMsg".equals(method)) {
                    changeChat(method, params, callback);
                } else {
                    Answer.fail(callback, -1, "IM插件不支持的方法：" + method, null);
                }
            }
        });
        registerAction("openNewPage", new PluginAction() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
                String method = method(params);
                if ("goChatting".equals(method)) {
                    if (TextUtils.isEmpty(params.get("sequenceid")) || TextUtils.isEmpty(params.get("usertype"))) {
                        Answer.fail(callback, -1, "参数错误", null);
                        return;
                    }
                    chat(context, params.get("sequenceid"), params.get("name"), params.get("usertype"), callback);
                } else if ("goCreateGroup".equals(method) || "goCreateGroupOrRoom".equals(method)) {
                    String type = "goCreateGroup".equals(method) ? "2" : params.get("chattype");
                    if (!"2".equals(type) && !"3".equals(type)) {
                        Answer.fail(callback, -1, "参数错误", null);
                        return;
                    }
                    createGroup(context, type, null, callback);
                } else if ("goCreaterRoom".equals(method)) {
                    createGroup(context, "3", names(params.get("usersjson")), callback);
                } else if ("goSetting".equals(method)) {
                    StandInPageActivity.go(context, "聊天设置", "即时通讯账号：" + AppConfig.getConfigValue(KEY_USER));
                    Answer.ok(callback, new JsonObject());
                } else {
                    Answer.fail(callback, -1, "IM插件不支持的方法：" + method, null);
                }
            }
        });
    }

    /** Opens the chat and puts it first among the recent chats (its unread count cleared). */
    private void chat(Context context, String chatid, String name, String chattype, ResponseCallback2<JsonObject> callback) {
        JsonObject data = data();
        JsonArray chats = data.getAsJsonArray("chats");
        JsonObject chat = null;
        for (int i = 0; i < chats.size(); i++) {
            JsonObject c = chats.get(i).getAsJsonObject();
            if (chatid.equals(text(c, "chatid")) && chattype.equals(text(c, "chattype"))) {
                chat = c;
                chats.remove(i);
                break;
            }
        }
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("chatid", chatid);
            chat.addProperty("chattype", chattype);
            chat.addProperty("istop", 0);
            chat.addProperty("content", "");
        }
        chat.addProperty("title", TextUtils.isEmpty(name) ? chatid : name);
        chat.addProperty("tips", 0);
        chat.addProperty("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonArray updated = new JsonArray();
        updated.add(chat);
        updated.addAll(chats);
        data.add("chats", updated);
        save(data);
        StandInPageActivity.go(context, text(chat, "title"), null);
        Answer.ok(callback, new JsonObject());
    }

    /** A group (type 2) or room (3), named after the users given or numbered, and its chat opened. */
    private void createGroup(Context context, String type, String name, ResponseCallback2<JsonObject> callback) {
        JsonObject data = data();
        String list = "2".equals(type) ? "groups" : "rooms";
        String prefix = "2".equals(type) ? "group" : "room";
        JsonArray groups = data.getAsJsonArray(list);
        if (TextUtils.isEmpty(name)) {
            name = ("2".equals(type) ? "群组" : "讨论组") + (groups.size() + 1);
        }
        String id = prefix + "-" + System.currentTimeMillis() + "-" + groups.size();
        JsonObject group = new JsonObject();
        group.addProperty(prefix + "id", id);
        group.addProperty(prefix + "name", name);
        group.addProperty("introduction", "");
        group.addProperty("type", type);
        groups.add(group);
        save(data);
        chat(context, id, name, type, callback);
    }

    private void changeChat(String method, Map<String, String> params, ResponseCallback2<JsonObject> callback) {
        JsonObject data = data();
        JsonArray chats = data.getAsJsonArray("chats");
        for (int i = 0; i < chats.size(); i++) {
            JsonObject c = chats.get(i).getAsJsonObject();
            if (text(c, "chatid").equals(params.get("sequenceid")) && text(c, "chattype").equals(params.get("usertype"))) {
                if ("deleteRecent".equals(method)) {
                    chats.remove(i);
                } else if ("ignoreMsg".equals(method)) {
                    c.addProperty("tips", 0);
                } else {
                    c.addProperty("istop", "1".equals(params.get("state")) ? 1 : 0);
                }
                save(data);
                Answer.ok(callback, new JsonObject());
                return;
            }
        }
        Answer.fail(callback, -1, "会话不存在", null);
    }

    private JsonObject list(String method) {
        JsonObject reply = new JsonObject();
        reply.add("infolist", data().getAsJsonArray("getGroupList".equals(method) ? "groups" : "rooms"));
        return reply;
    }

    /** "a、b、c" of the picked users' names. */
    private static String names(String usersjson) {
        StringBuilder names = new StringBuilder();
        try {
            for (JsonElement e : JsonParser.parseString(usersjson).getAsJsonArray()) {
                JsonObject user = e.getAsJsonObject();
                String name = text(user, "displayname").isEmpty() ? text(user, "username") : text(user, "displayname");
                if (!name.isEmpty() && names.length() < 30) {
                    names.append(names.length() == 0 ? "" : "、").append(name);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return names.toString();
    }

    private static JsonObject data() {
        String saved = AppConfig.getConfigValue(KEY_DATA + AppConfig.getConfigValue(KEY_USER));
        JsonObject data = null;
        try {
            data = TextUtils.isEmpty(saved) ? null : JsonParser.parseString(saved).getAsJsonObject();
        } catch (RuntimeException e) {
            // a damaged copy starts empty
        }
        if (data == null) {
            data = new JsonObject();
        }
        for (String key : new String[]{"chats", "groups", "rooms"}) {
            if (!data.has(key)) {
                data.add(key, new JsonArray());
            }
        }
        return data;
    }

    private static void save(JsonObject data) {
        AppConfig.setConfigValue(KEY_DATA + AppConfig.getConfigValue(KEY_USER), data.toString());
    }

    private static String method(Map<String, String> params) {
        return params == null ? null : params.get("method");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
