/*
 * Keeps two in-memory lists for the message screen, recentList for chat sessions from the chat
 * plugin and messageList for entries from the message plugin, and changes them through
 * PluginManager calls. Load methods replace a list with the plugin's "infolist" array and re-sort
 * it; action methods send one entry's ids to a plugin and, on success, change or remove that entry
 * locally before notifying the callback. Index-based actions read the entry at the given position,
 * so the caller's index must match the current order, which sorting and reloading change.
 * Callbacks may be null throughout, and failures are forwarded unchanged.
 */
package com.quaralia.app.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.MessageContract;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListPresenter implements MessageContract.MessageModel {
    
    /**
     * Chat sessions read by chatid, chattype, istop, sendtime and tips, kept in sorted order.
     */
    private List<Map<String, Object>> recentList;
    /**
     * Message-plugin entries read by typeid, istop, isenable, sendtime and tips, kept in sorted
     * order.
     */
    private List<Map<String, Object>> messageList;
    private Context context;
    private Gson gson;
    /**
     * Chat plugin name, preferring fastmsg over qim; null when neither is enabled.
     */
    private String chatProvider;
    /**
     * Set only when the message plugin is enabled; loadLastMsg and requestMore invoke nothing
     * without it.
     */
    private String messageProvider;
    /**
     * Makes the first requestAll read the plugin's local copy and every later one go to the
     * server.
     */
    private boolean firstLoad = true;
    
    public MessageListPresenter(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.recentList = new ArrayList<>();
        this.messageList = new ArrayList<>();
        
        if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            chatProvider = "fastmsg";
        } else if (AppConfig.getInstance().isPluginEnabled("qim")) {
            chatProvider = "qim";
        }
        
        if (AppConfig.getInstance().isPluginEnabled("message")) {
            messageProvider = "message";
        }
    }
    
    @Override
    public String getTitle() {
        // The chat plugin name, or null, serves as the title.
        return chatProvider;
    }
    
    @Override
    public List<Map<String, Object>> getMessages() {
        return messageList;
    }
    
    @Override
    public List<Map<String, Object>> getUnreadMessages() {
        return recentList;
    }
    
    @Override
    public void requestAll(ResponseCallback2 callback) {
        if (firstLoad) {
            firstLoad = false;
            loadLastMsg(true, callback);
        } else {
            loadLastMsg(false, callback);
        }
    }
    
    @Override
    public void requestRefresh(ResponseCallback2 callback) {
        if (!TextUtils.isEmpty(chatProvider)) {
            // Refreshes only the chat sessions; with no chat plugin the callback gets null at
            // once.
            loadLastRecent(callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }
    
    @Override
    public void requestUnread(boolean refresh, ResponseCallback2 callback) {
        // Collects chatids of chattype "1" sessions, all of them when refresh is set, otherwise
        // only those with no cached head URL, each followed by a semicolon: chats a and b give
        // "a;b;".
        String unreadIds = "";
        for (Map<String, Object> recent : recentList) {
            String chatId = recent.get("chatid").toString();
            String chatType = recent.get("chattype").toString();
            if ("1".equals(chatType) && (refresh || TextUtils.isEmpty((CharSequence) AppConfig.getInstance().getHeadUrlMap().get(chatId)))) {
                unreadIds = unreadIds + chatId + ";";
            }
        }
        
        // When no session qualifies no request is made and the callback is never called.
        if (!"".equals(unreadIds)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getUserInfoList");
            params.put("sequenceid", unreadIds);
            PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback2() {
                @Override
                public void onResponse(Object data) {
                    JsonObject json = (JsonObject) data;
                    if (json.has("infolist") && json.get("infolist") instanceof JsonArray) {
                        JsonArray infolist = json.get("infolist").getAsJsonArray();
                        for (int i = 0; i < infolist.size(); i++) {
                            JsonObject info = infolist.get(i).getAsJsonObject();
                            String sequenceId = "";
                            String photoUrl = "";
                            if (info.has("sequenceid")) {
                                sequenceId = info.get("sequenceid").getAsString();
                            }
                            if (info.has("photourl")) {
                                // Photo URLs are resolved before caching, and infos lacking a
                                // sequenceid or photourl are skipped.
                                photoUrl = AppConfig.getInstance().resolveUrl(info.get("photourl").getAsString());
                            }
                            if (!TextUtils.isEmpty(sequenceId) && !TextUtils.isEmpty(photoUrl)) {
                                AppConfig.getInstance().putHeadUrl(sequenceId, photoUrl);
                            }
                        }
                        // The caller hears success only when at least one info came back; an empty
                        // list ends without any callback.
                        if (infolist.size() > 0 && callback != null) {
                            callback.onResponse(null);
                        }
                    } else {
                        // A reply without an infolist array is reported as failure code -1 through
                        // this same callback's onFailure, which forwards it.
                        onFailure(-1, null, null);
                    }
                }
                
                @Override
                public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                    if (callback != null) {
                        callback.onFailure(statusCode, desc, failData);
                    }
                }
            });
        }
    }
    
    @Override
    public void clearCache() {
        // Asks the chat plugin to fetch offline messages with no callback; without a chat plugin
        // nothing happens.
        if (!TextUtils.isEmpty(chatProvider)) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getOfflineMsg");
            PluginManager.getInstance().invoke(context, chatProvider, "provider", "serverOperation", params, null);
        }
    }
    
    @Override
    public void requestTab(int index, ResponseCallback2 callback) {
        // Toggles pinning: an istop of 0 becomes 1 and any other value becomes 0. The new value is
        // computed now and stored only after the plugin succeeds.
        int isTop = NumberUtil.parseInt(messageList.get(index).get("istop")) == 0 ? 1 : 0;
        final Map<String, Object> entry = messageList.get(index);
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        // An entry without typeid is sent with an empty typeid.
        params.put("typeid", messageList.get(index).containsKey("typeid") ? messageList.get(index).get("typeid").toString() : "");
        params.put("istop", "" + isTop);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                // The entry with the typeid of the one captured at call time is changed, so a
                // reload or re-sort in the meantime does not redirect it. Re-sorting after the
                // change moves the entry, so the caller must not reuse index afterwards.
                for (Map<String, Object> message : messageList) {
                    if (TextUtils.equals(String.valueOf(message.get("typeid")), String.valueOf(entry.get("typeid")))) {
                        message.put("istop", isTop);
                    }
                }
                sortMessageList();
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    @Override
    public void requestDetail(int index, ResponseCallback2 callback) {
        // Toggles no-disturb: an isenable of 1, or a missing key counted as 1, gives 0, any other
        // value gives 1. The result is sent as isnodisturb and stored back under isenable.
        int isenable = (messageList.get(index).containsKey("isenable") ? NumberUtil.parseInt(messageList.get(index).get("isenable")) : 1) == 1 ? 0 : 1;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", messageList.get(index).containsKey("typeid") ? messageList.get(index).get("typeid").toString() : "");
        params.put("isnodisturb", "" + isenable);
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                // The entry is fetched again by index when the reply arrives, so it must still
                // hold that position.
                messageList.get(index).put("isenable", isenable);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    @Override
    public void markRead(int index, ResponseCallback2 callback) {
        // Pins a chat session with the same toggle as requestTab, but sends it to the chat
        // plugin's local store as state, with chatid and chattype.
        int isTop = NumberUtil.parseInt(recentList.get(index).get("istop")) == 0 ? 1 : 0;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        params.put("sequenceid", recentList.get(index).get("chatid").toString());
        params.put("usertype", recentList.get(index).get("chattype").toString());
        params.put("state", "" + isTop);
        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                recentList.get(index).put("istop", isTop);
                // Re-sorting moves the session into or out of the pinned group, so the index no
                // longer points to it afterwards.
                sortRecentList();
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    @Override
    public void deleteMessage(int index, ResponseCallback2 callback) {
        Map<String, String> params = new HashMap<>();
        // After ignoreMsg succeeds the session's unread count is set to 0 locally; the session
        // itself stays in the list.
        params.put("method", "ignoreMsg");
        params.put("sequenceid", recentList.get(index).get("chatid").toString());
        params.put("usertype", recentList.get(index).get("chattype").toString());
        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                recentList.get(index).put("tips", 0);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    @Override
    public void archiveMessage(int index, ResponseCallback2 callback) {
        final Map<String, Object> entry = messageList.get(index);
        Map<String, String> params = new HashMap<>();
        // Asks the message plugin to delete by this entry's typeid; the server reply itself is
        // passed to the callback.
        params.put("method", "deleteMsgByTypeId");
        params.put("typeid", messageList.get(index).containsKey("typeid") ? messageList.get(index).get("typeid").toString() : "");
        PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                JsonObject json = (JsonObject) data;
                // The entry captured when the call was made is removed, so a reload or re-sort in
                // between does not remove another one.
                messageList.remove(entry);
                if (callback != null) {
                    callback.onResponse(json);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    @Override
    public void forwardMessage(int index, ResponseCallback2 callback) {
        Map<String, String> params = new HashMap<>();
        // After deleteRecent succeeds the session at this index is removed, shifting every later
        // session down by one.
        params.put("method", "deleteRecent");
        params.put("sequenceid", recentList.get(index).get("chatid").toString());
        params.put("usertype", recentList.get(index).get("chattype").toString());
        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                recentList.remove(index);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    @Override
    public int getUnreadCount() {
        // Sums tips over both lists: messages with 2 and 3 plus a session with 1 give 6.
        int count = 0;
        for (Map<String, Object> message : messageList) {
            count += NumberUtil.parseInt(message.get("tips"));
        }
        for (Map<String, Object> recent : recentList) {
            count += NumberUtil.parseInt(recent.get("tips"));
        }
        return count;
    }
    
    @Override
    public void requestMore(ResponseCallback2 callback) {
        // Registers for MQTT push through the message plugin, with no result reported back.
        if (messageProvider != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "registerMqttPush");
            PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, null);
        }
    }
    
    private void loadLastMsg(boolean localOrServer, final ResponseCallback2 callback) {
        if (messageProvider != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getLastMsg");
            // true reads the plugin's local copy, false asks its server.
            String serviceName = localOrServer ? "localOperation" : "serverOperation";
            PluginManager.getInstance().invoke(context, "message.provider." + serviceName, params, new ResponseCallback2() {
                @Override
                public void onResponse(Object data) {
                    JsonObject json = (JsonObject) data;
                    // Gson maps each infolist object to a map whose JSON numbers arrive as Double,
                    // which is why numeric fields go through NumberUtil.parseInt.
                    List<Map<String, Object>> list = gson.fromJson(json.getAsJsonArray("infolist"),
                            new TypeToken<List<Map<String, Object>>>() {
                            }.getType());
                    messageList.clear();
                    if (list != null) {
                        messageList.addAll(list);
                        sortMessageList();
                    }
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
                
                @Override
                public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                    if (callback != null) {
                        callback.onFailure(statusCode, desc, failData);
                    }
                }
            });
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }
    
    private void loadLastRecent(final ResponseCallback2 callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        // Sessions are read only from the chat plugin's local store.
        PluginManager.getInstance().invoke(context, chatProvider, "provider", "localOperation", params, new ResponseCallback2() {
            @Override
            public void onResponse(Object data) {
                JsonObject json = (JsonObject) data;
                List<Map<String, Object>> list = gson.fromJson(json.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                // As in loadLastMsg, the list is cleared before the null check, so a response
                // without "infolist" leaves it empty.
                recentList.clear();
                if (list != null) {
                    recentList.addAll(list);
                    sortRecentList();
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
            
            @Override
            public void onFailure(int statusCode, @Nullable String desc, @Nullable JsonObject failData) {
                if (callback != null) {
                    callback.onFailure(statusCode, desc, failData);
                }
            }
        });
    }
    
    // Pinned entries first, then by sendtime, newest first
    private void sortRecentList() {
        if (recentList != null) {
            Collections.sort(recentList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMessages((Map<String, Object>) o1, (Map<String, Object>) o2);
                }
                
                public int compareMessages(Map<String, Object> map1, Map<String, Object> map2) {
                    // Higher istop sorts first: istop 1 against 0 gives time2 - time1 of -1, so -1
                    // is returned and the pinned map comes first.
                    int time1 = NumberUtil.parseInt(map1.get("istop"), 0);
                    int time2 = NumberUtil.parseInt((map2.get("istop")), 0);
                    // A missing sendtime counts as empty text, which sorts after any non-empty
                    // value.
                    String str1 = map1.containsKey("sendtime") ? map1.get("sendtime").toString() : "";
                    String str2 = map2.containsKey("sendtime") ? map2.get("sendtime").toString() : "";
                    if (time1 != time2) {
                        return time2 - time1 > 0 ? 1 : -1;
                    } else {
                        // Equal istop falls back to sendtime compared as text in reverse, so "20"
                        // precedes "19", yet "9" also precedes "10".
                        return str2.compareTo(str1);
                    }
                }
            });
        }
    }
    
    // Pinned entries first, then by sendtime, newest first
    private void sortMessageList() {
        if (messageList != null) {
            Collections.sort(messageList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareMessages((Map<String, Object>) o1, (Map<String, Object>) o2);
                }
                
                public int compareMessages(Map<String, Object> map1, Map<String, Object> map2) {
                    // Same ordering as sortRecentList, applied to messageList; requestTab and
                    // loadLastMsg call it after changing entries.
                    int time1 = NumberUtil.parseInt(map1.get("istop"), 0);
                    int time2 = NumberUtil.parseInt((map2.get("istop")), 0);
                    String str1 = map1.containsKey("sendtime") ? map1.get("sendtime").toString() : "";
                    String str2 = map2.containsKey("sendtime") ? map2.get("sendtime").toString() : "";
                    if (time1 != time2) {
                        return time2 - time1 > 0 ? 1 : -1;
                    } else {
                        return str2.compareTo(str1);
                    }
                }
            });
        }
    }
}
