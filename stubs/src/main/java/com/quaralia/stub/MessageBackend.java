// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the app's backend: the message-centre endpoints "message/&lt;method&gt;" the
 * stand-in message plugin calls. Messages are state.json "messages" (messageguid, type = typeid,
 * title, content, sendtime, read, status, pushinfo); the types are "msgtypes" (typeid, typename);
 * each user's pin and do-not-disturb choices are "msgsettings" by loginid and typeid ({istop,
 * isenable}, default 0 and 1). Reading a type's history marks its messages read; deleting removes
 * them.
 */
class MessageBackend {

    private final JsonObject state;
    private final String baseUrl;

    MessageBackend(JsonObject state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
        for (String key : new String[]{"messages", "msgtypes"}) {
            if (!state.has(key)) {
                state.add(key, new JsonArray());
            }
        }
        if (!state.has("msgsettings")) {
            state.add("msgsettings", new JsonObject());
        }
    }

    /** Envelope of the method for the user loginid, or null when there is no such method. */
    JsonObject call(String method, JsonObject params, String loginid) {
        String typeid = ContactBackend.str(params, "typeid");
        switch (method) {
            case "getLastMsg":
                return lastMessages(loginid);
            case "getAllMsgType": {
                JsonArray infolist = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("msgtypes")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.addProperty("isenable", setting(loginid, str(item, "typeid")).get("isenable").getAsInt());
                    infolist.add(item);
                }
                return StubBackend.ok(list(infolist));
            }
            case "getEnableAndTop":
            case "getMsgWithTypeid":
                return StubBackend.ok(setting(loginid, typeid).deepCopy());
            case "setMsgTop":
                return set(loginid, typeid, "istop", ContactBackend.str(params, "istop"));
            case "setMsgNoDisturb":
                // The app sends the new "isenable" value under the name "isnodisturb" (0 = do not disturb).
                return set(loginid, typeid, "isenable", ContactBackend.str(params, "isnodisturb"));
            case "getHistoryMsg":
                return history(typeid, params);
            case "getStatus": {
                JsonObject msg = message(ContactBackend.str(params, "messageguid"));
                if (msg == null) {
                    return StubBackend.fail("消息不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("status", msg.has("status") ? msg.get("status").getAsInt() : 0);
                return StubBackend.ok(data);
            }
            case "deleteMsgByMsgGuid": {
                JsonObject msg = message(ContactBackend.str(params, "messageguid"));
                if (msg == null) {
                    return StubBackend.fail("消息不存在");
                }
                state.getAsJsonArray("messages").remove(msg);
                return StubBackend.ok(new JsonObject());
            }
            case "deleteMsgByTypeId": {
                JsonArray messages = state.getAsJsonArray("messages");
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (typeid.equals(str(messages.get(i).getAsJsonObject(), "type"))) {
                        messages.remove(i);
                    }
                }
                return StubBackend.ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    /** One entry per type that has messages: its latest message, unread count and the user's settings. */
    private JsonObject lastMessages(String loginid) {
        JsonArray infolist = new JsonArray();
        for (JsonElement t : state.getAsJsonArray("msgtypes")) {
            String typeid = str(t.getAsJsonObject(), "typeid");
            List<JsonObject> messages = messagesOf(typeid);
            if (messages.isEmpty()) {
                continue;
            }
            int unread = 0;
            for (JsonObject msg : messages) {
                if (!msg.has("read") || !msg.get("read").getAsBoolean()) {
                    unread++;
                }
            }
            JsonObject latest = messages.get(0);
            JsonObject item = setting(loginid, typeid).deepCopy();
            item.addProperty("typeid", typeid);
            item.addProperty("typename", str(t.getAsJsonObject(), "typename"));
            item.addProperty("title", str(latest, "title"));
            item.addProperty("sendtime", str(latest, "sendtime"));
            item.addProperty("tips", unread);
            infolist.add(item);
        }
        return StubBackend.ok(list(infolist));
    }

    /** A page of the type's messages, newest first; the messages sent are marked read. */
    private JsonObject history(String typeid, JsonObject params) {
        int page = Math.max(1, number(params, "currentpageindex", 1));
        int size = Math.max(1, number(params, "pagesize", 20));
        List<JsonObject> messages = messagesOf(typeid);
        JsonArray infolist = new JsonArray();
        for (int i = (page - 1) * size; i < messages.size() && i < page * size; i++) {
            JsonObject msg = messages.get(i);
            JsonObject item = new JsonObject();
            for (String field : new String[]{"messageguid", "title", "content", "sendtime"}) {
                item.addProperty(field, str(msg, field));
            }
            item.addProperty("typeid", typeid);
            if (msg.has("pushinfo") && msg.get("pushinfo").isJsonObject()) {
                JsonObject pushinfo = msg.getAsJsonObject("pushinfo").deepCopy();
                if (str(pushinfo, "url").startsWith("/")) {
                    pushinfo.addProperty("url", baseUrl + str(pushinfo, "url").substring(1));
                }
                item.add("pushinfo", pushinfo);
            }
            msg.addProperty("read", true);
            infolist.add(item);
        }
        return StubBackend.ok(list(infolist));
    }

    private List<JsonObject> messagesOf(String typeid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("messages")) {
            if (typeid.equals(str(e.getAsJsonObject(), "type"))) {
                found.add(e.getAsJsonObject());
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "sendtime").compareTo(str(a, "sendtime"));
            }
        });
        return found;
    }

    private JsonObject message(String messageguid) {
        for (JsonElement e : state.getAsJsonArray("messages")) {
            if (!messageguid.isEmpty() && messageguid.equals(str(e.getAsJsonObject(), "messageguid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's {istop, isenable} of the type (kept once asked for). */
    private JsonObject setting(String loginid, String typeid) {
        JsonObject all = state.getAsJsonObject("msgsettings");
        if (!all.has(loginid)) {
            all.add(loginid, new JsonObject());
        }
        JsonObject mine = all.getAsJsonObject(loginid);
        if (!mine.has(typeid)) {
            JsonObject setting = new JsonObject();
            setting.addProperty("istop", 0);
            setting.addProperty("isenable", 1);
            mine.add(typeid, setting);
        }
        return mine.getAsJsonObject(typeid);
    }

    private JsonObject set(String loginid, String typeid, String field, String value) {
        if (!isType(typeid)) {
            return StubBackend.fail("消息类型不存在");
        }
        if (!"0".equals(value) && !"1".equals(value)) {
            return StubBackend.fail("参数错误");
        }
        setting(loginid, typeid).addProperty(field, Integer.parseInt(value));
        return StubBackend.ok(new JsonObject());
    }

    private boolean isType(String typeid) {
        for (JsonElement e : state.getAsJsonArray("msgtypes")) {
            if (typeid.equals(str(e.getAsJsonObject(), "typeid"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("infolist", items);
        return data;
    }

    private static int number(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        return ContactBackend.str(o, key);
    }
}
