/*
 * Keeps the two lists behind the message screen: message-centre entries from the message plugin
 * and recent chats from the IM plugin, each a list of string-keyed maps parsed from the plugin's
 * infolist array. Update methods refill these lists in place and then sort them, so the lists
 * handed out by the getters stay the live, shared data. The action methods (pin, mute, ignore,
 * delete) take an entry's index, send the request through PluginManager and change the local entry
 * only after the plugin replies. Which plugins are used is fixed in the constructor. The first
 * centre update reads local data, and later ones go to the server.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IMainMessage;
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

public class MainMessageModel implements IMainMessage.IModel
{
    /**
     * Live message-centre list; it is cleared and refilled, never reassigned, so a list obtained
     * from getCenterMsgList sees every later update.
     */
    private List<Map<String, Object>> centerMsgList;
    private List<Map<String, Object>> imMsgList;
    private Context context;
    
    /**
     * Null when neither fastmsg nor qim is enabled, in which case updateIMMsg answers with null
     * and getOfflineMsg does nothing.
     */
    private String imPluginName;
    
    /**
     * Only tested for null; the calls themselves name the message plugin directly.
     */
    private String msgPluginName;
    
    private Gson gson;
    
    /**
     * Makes the first updateCenterMsg read the plugin's local data and every later one ask the
     * server.
     */
    private boolean isFirst = true;
    
    /**
     * 构造函数
     * 
     * @param context
     * 上下文
     */
    public MainMessageModel(Context context)
    {
        this.context = context;
        gson = new Gson();
        // Both lists start empty, so the getters never return null.
        imMsgList = new ArrayList<>();
        centerMsgList = new ArrayList<>();
        // fastmsg is chosen when both IM plugins are enabled.
        if (AppConfig.getInstance().isPluginEnabled("fastmsg"))
        {
            imPluginName = "fastmsg";
        }
        else if (AppConfig.getInstance().isPluginEnabled("qim"))
        {
            imPluginName = "qim";
        }
        
        if (AppConfig.getInstance().isPluginEnabled("message"))
        {
            msgPluginName = "message";
        }
    }
    
    @Override
    public String getIMPluginName()
    {
        // Returns fastmsg, qim or null, as chosen in the constructor.
        return imPluginName;
    }
    
    @Override
    public List<Map<String, Object>> getCenterMsgList()
    {
        // Returns the live list, not a copy, so later refills and sorts show up in it.
        return centerMsgList;
    }
    
    @Override
    public List<Map<String, Object>> getIMMsgList()
    {
        return imMsgList;
    }
    
    @Override
    public void updateCenterMsg(ResponseCallback2 callBack)
    {
        if (isFirst)
        {
            // The flag is cleared before the request returns, so a failed first load is not
            // retried locally; the next call goes to the server.
            isFirst = false;
            requestCenterMsg(true, callBack);
        }
        else
        {
            requestCenterMsg(false, callBack);
        }
        
    }
    
    @Override
    public void updateIMMsg(ResponseCallback2 callBack)
    {
        // Without an IM plugin the caller still gets onResponse(null), and imMsgList stays as it
        // was.
        if (!TextUtils.isEmpty(imPluginName))
        {
            getLocalIMMsg(callBack);
        }
        else if (callBack != null)
        {
            callBack.onResponse(null);
        }
    }
    
    // 请求头像地址
    @Override
    public void requestHeadUrl(boolean isUpData, final ResponseCallback2 callBack)
    {
        // Builds a semicolon-terminated list of chat ids that need a head image. It takes only
        // chattype "1" entries and, unless isUpData forces all of them, only those with no cached
        // URL. For chats a, b and c where only b is cached, isUpData=false gives "a;c;".
        String sequenceid = "";
        for (Map map : imMsgList)
        {
            // Every chat entry must hold chatid and chattype; both are read through toString.
            String chatid = map.get("chatid").toString();
            String chattype = map.get("chattype").toString();
            if ("1".equals(chattype)
                    && (isUpData || TextUtils.isEmpty(AppConfig.getInstance().getHeadUrlCache().get(chatid))))
            {
                sequenceid += chatid + ";";
            }
        }
        // When nothing needs fetching, no request is made and the callback is never called.
        if (!"".equals(sequenceid))
        {
            Map<String, String> map = new HashMap<>();
            map.put("method", "getUserInfoList");
            map.put("sequenceid", sequenceid);
            PluginManager.getInstance().invoke(context,
                    "contact.provider.serverOperation", map,
                    new ResponseCallback2<JsonObject>()
                    {
                        @Override
                        public void onResponse(JsonObject jsonObject)
                        {
                            // A reply without an infolist array goes to this callback's own
                            // onFailure with code -1, which forwards it to the caller.
                            if (!jsonObject.has("infolist")
                                    || !(jsonObject.get("infolist") instanceof JsonArray))
                            {
                                onFailure(-1, null, null);
                                return;
                            }
                            JsonArray users = jsonObject.get("infolist").getAsJsonArray();
                            for (int i = 0; i < users.size(); i++)
                            {
                                // Each infolist element is read as a JSON object whose sequenceid
                                // is the key used in the head-URL cache, the same key chatid is
                                // looked up by above.
                                JsonObject com_user = users.get(i).getAsJsonObject();
                                String userguid = "";
                                if (com_user.has("sequenceid"))
                                {
                                    userguid = com_user.get("sequenceid").getAsString();
                                }
                                String photourl = "";
                                if (com_user.has("photourl"))
                                {
                                    photourl = AppConfig.getInstance().getFullUrl(
                                            com_user.get("photourl").getAsString());
                                }
                                // Users missing either the id or the photo URL are skipped; the
                                // rest are stored in the shared head-URL cache as absolute URLs
                                // made by getFullUrl.
                                if (!TextUtils.isEmpty(userguid) && !TextUtils.isEmpty(photourl))
                                {
                                    AppConfig.getInstance().putHeadUrl(userguid, photourl);
                                }
                            }
                            // An empty infolist updates nothing and leaves the caller's callback
                            // unanswered.
                            if (users.size() > 0)
                            {
                                if (callBack != null)
                                {
                                    callBack.onResponse(null);
                                }
                            }
                        }
                        
                        @Override
                        public void onFailure(int code, @Nullable String throwable,
                                @Nullable JsonObject data)
                        {
                            if (callBack != null)
                            {
                                callBack.onFailure(code, throwable, data);
                            }
                        }
                    });
        }
    }
    
    @Override
    public void getOfflineMsg()
    {
        if (!TextUtils.isEmpty(imPluginName))
        {
            Map<String, String> map = new HashMap<>();
            map.put("method", "getOfflineMsg");
            // Offline messages are only requested; no callback is passed and nothing here stores
            // the result.
            PluginManager.getInstance().invoke(context, imPluginName,
                    "provider", "serverOperation", map, null);
        }
    }
    
    @Override
    public void setTopOrNot(final int position, final ResponseCallback2 callBack)
    {
        // The new pin state is the inverse of the current one: istop 0 gives 1, and any other
        // parsed value gives 0.
        final int canTop = NumberUtil.parseInt(centerMsgList.get(position).get("istop")) == 0 ? 1 : 0;
        final Map<String, Object> entry = centerMsgList.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgTop");
        // An entry without typeid sends an empty typeid.
        map.put("typeid",
                centerMsgList.get(position).containsKey("typeid")
                        ? centerMsgList.get(position).get("typeid").toString() : "");
        map.put("istop", canTop + "");
        PluginManager.getInstance().invoke(context,
                "message.provider.serverOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // The entry with the captured entry's typeid is updated wherever it now
                        // sits, also when a reload has replaced the list in the meantime.
                        for (Map<String, Object> msg : centerMsgList)
                        {
                            if (TextUtils.equals(String.valueOf(msg.get("typeid")), String.valueOf(entry.get("typeid"))))
                            {
                                // Stored as an Integer, while values parsed by Gson into
                                // Map<String,Object> hold numbers as Double; the sort reads both
                                // through NumberUtil.parseInt.
                                msg.put("istop", canTop);
                            }
                        }
                        // Re-sorting moves a newly pinned entry to the top, so positions the
                        // caller holds are stale after this callback.
                        sortCenterMsgList();
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    @Override
    public void setNoDisturb(final int position, final ResponseCallback2 callBack)
    {
        // isnodisturb 0：要免打扰； 1：不要免打扰
        // isenable 0：要免打扰； 1：不要免打扰
        final int isnodisturb = (centerMsgList.get(position).containsKey("isenable")
                ? NumberUtil.parseInt(centerMsgList.get(position).get("isenable")) : 1) == 1 ? 0 : 1;
        // A missing isenable counts as 1, so the request sends isnodisturb 0 and the entry's
        // isenable becomes 0; a stored isenable of 0 flips both to 1. The same number is sent and
        // stored because both keys share one encoding.
        final int isenable = isnodisturb;
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgNoDisturb");
        // Same typeid fallback as setTopOrNot: empty when the entry has none.
        map.put("typeid",
                centerMsgList.get(position).containsKey("typeid")
                        ? centerMsgList.get(position).get("typeid").toString() : "");
        map.put("isnodisturb", isnodisturb + "");
        PluginManager.getInstance().invoke(context,
                "message.provider.serverOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // Updated by index after the reply and not re-sorted, since mute state
                        // plays no part in the ordering.
                        centerMsgList.get(position).put("isenable", isenable);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    @Override
    public void setTopOrNotIM(final int position, final ResponseCallback2 callBack)
    {
        // Same toggle as setTopOrNot, but the IM plugin takes the chat id as sequenceid, the chat
        // type as usertype and the new value under state.
        final int canTop = NumberUtil.parseInt(imMsgList.get(position).get("istop")) == 0 ? 1 : 0;
        Map<String, String> map = new HashMap<>();
        map.put("method", "setMsgTop");
        map.put("sequenceid", imMsgList.get(position).get("chatid").toString());
        map.put("usertype", imMsgList.get(position).get("chattype").toString());
        map.put("state", canTop + "");
        PluginManager.getInstance().invoke(context, imPluginName,
                "provider", "localOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // The entry is found by the index passed in, then the list is re-sorted so
                        // pinned chats come first.
                        imMsgList.get(position).put("istop", canTop);
                        sortIMList();
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    @Override
    public void ignoreIM(final int position, final ResponseCallback2 callBack)
    {
        Map<String, String> map = new HashMap<>();
        map.put("method", "ignoreMsg");
        map.put("sequenceid", imMsgList.get(position).get("chatid").toString());
        map.put("usertype", imMsgList.get(position).get("chattype").toString());
        // Goes to the IM plugin's localOperation with the chat id and type, like the other chat
        // actions.
        PluginManager.getInstance().invoke(context, imPluginName,
                "provider", "localOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // Zeroing tips removes this chat's unread count from getTips without
                        // removing the chat.
                        imMsgList.get(position).put("tips", 0);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    @Override
    public void delete(final int position, final ResponseCallback2 callBack)
    {
        final Map<String, Object> entry = centerMsgList.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("method", "deleteMsgByTypeId");
        map.put("typeid",
                centerMsgList.get(position).containsKey("typeid")
                        ? centerMsgList.get(position).get("typeid").toString() : "");
        PluginManager.getInstance().invoke(context,
                "message.provider.serverOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // The entry captured at call time is removed, only after the
                        // server confirms. Unlike the other operations, this one passes the server
                        // reply on to the callback.
                        centerMsgList.remove(entry);
                        if (callBack != null)
                        {
                            callBack.onResponse(jsonObject);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    @Override
    public void deleteIM(final int position, final ResponseCallback2 callBack)
    {
        Map<String, String> map = new HashMap<>();
        map.put("method", "deleteRecent");
        map.put("sequenceid", imMsgList.get(position).get("chatid").toString());
        map.put("usertype", imMsgList.get(position).get("chattype").toString());
        PluginManager.getInstance().invoke(context, imPluginName,
                "provider", "localOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        // Removes by the index given at call time, so later entries shift up by
                        // one.
                        imMsgList.remove(position);
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    @Override
    public int getTips()
    {
        // Sums the tips value of every entry in both lists; for example centre tips 2 and 3 plus
        // one chat with 4 give 9.
        int tips = 0;
        for (Map<String, Object> centerMsg : centerMsgList)
        {
            tips += NumberUtil.parseInt(centerMsg.get("tips"));
        }
        for (Map<String, Object> imMsg : imMsgList)
        {
            tips += NumberUtil.parseInt(imMsg.get("tips"));
        }
        return tips;
    }
    
    @Override
    public void registerMessagePush(ResponseCallback2 callBack)
    {
        // The callback argument is not used; the push registration is sent without one.
        if (msgPluginName != null)
        {
            Map<String, String> map = new HashMap<>();
            map.put("method", "registerMqttPush");
            PluginManager.getInstance().invoke(context,
                    "message.provider.serverOperation", map, null);
        }
    }
    
    private void requestCenterMsg(boolean isFirst, final ResponseCallback2 callBack)
    {
        if (msgPluginName != null)
        {
            Map<String, String> map = new HashMap<>();
            map.put("method", "getLastMsg");
            String mode;
            if (isFirst)
            {
                mode = "message.provider." + "localOperation";
            }
            else
            {
                mode = "message.provider." + "serverOperation";
            }
            PluginManager.getInstance().invoke(context, mode, map, new ResponseCallback2<JsonObject>()
            {
                @Override
                public void onResponse(JsonObject jsonObject)
                {
                    // Gson maps each infolist element to a Map<String,Object>. With no infolist
                    // member, getAsJsonArray returns null, fromJson returns null, and the list is
                    // left empty after the clear.
                    List<Map<String, Object>> msgList = gson.fromJson(
                            jsonObject.getAsJsonArray("infolist"),
                            new TypeToken<List<Map<String, Object>>>()
                            {
                            }.getType());
                    centerMsgList.clear();
                    if (msgList != null)
                    {
                        centerMsgList.addAll(msgList);
                        // Sorting runs only when a list came back; an empty result needs none.
                        sortCenterMsgList();
                    }
                    if (callBack != null)
                    {
                        callBack.onResponse(null);
                    }
                }
                
                @Override
                public void onFailure(int code, @Nullable String throwable,
                        @Nullable JsonObject data)
                {
                    if (callBack != null)
                    {
                        callBack.onFailure(code, throwable, data);
                    }
                }
            });
        }
        else if (callBack != null)
        {
            // Without the message plugin the centre list is left untouched and the callback gets
            // onResponse(null) at once.
            callBack.onResponse(null);
        }
    }
    
    private void getLocalIMMsg(final ResponseCallback2 callBack)
    {
        Map<String, String> map = new HashMap<>();
        map.put("method", "getLastMsg");
        // Recent chats are read from the IM plugin's localOperation here, not from its
        // serverOperation.
        PluginManager.getInstance().invoke(context, imPluginName,
                "provider", "localOperation", map,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject jsonObject)
                    {
                        List<Map<String, Object>> msgList = gson.fromJson(
                                jsonObject.getAsJsonArray("infolist"),
                                new TypeToken<List<Map<String, Object>>>()
                                {
                                }.getType());
                        // Refilled in place and sorted even when the reply has no infolist, which
                        // leaves an empty list.
                        imMsgList.clear();
                        if (msgList != null)
                        {
                            imMsgList.addAll(msgList);
                        }
                        sortIMList();
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code, @Nullable String throwable,
                            @Nullable JsonObject data)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(code, throwable, data);
                        }
                    }
                });
    }
    
    /**
     * 排列聊天记录顺序 最上的置顶，然后按照发送时间排序
     */
    private void sortIMList()
    {
        if (imMsgList != null)
        {
            Collections.sort(imMsgList, new Comparator<Map<String, Object>>()
            {
                @Override
                public int compare(Map<String, Object> map, Map<String, Object> map1)
                {
                    int istop = NumberUtil.parseInt(map.get("istop"), 0);
                    int istop1 = NumberUtil.parseInt(map1.get("istop"), 0);
                    String sendTime = map.containsKey("sendtime") ? map.get("sendtime").toString()
                            : "";
                    String sendTime1 = map1.containsKey("sendtime") ? map1.get("sendtime").toString()
                            : "";
                    // Higher istop sorts first (istop1 - istop), so 1 comes before 0. Within the
                    // same pin state, sendtime strings are compared in reverse, so "10:05" comes
                    // before "09:30", and an entry with no sendtime ("") goes last. This order is
                    // chronological only when all sendtime values share one fixed-width format.
                    if (istop != istop1)
                    {
                        return istop1 - istop;
                    }
                    else
                    {
                        return sendTime1.compareTo(sendTime);
                    }
                }
            });
        }
    }
    
    private void sortCenterMsgList()
    {
        if (centerMsgList != null)
        {
            // Same ordering as sortIMList: pinned first, then the newest sendtime by reverse
            // string comparison.
            Collections.sort(centerMsgList, new Comparator<Map<String, Object>>()
            {
                @Override
                public int compare(Map<String, Object> map, Map<String, Object> map1)
                {
                    int istop = NumberUtil.parseInt(map.get("istop"), 0);
                    int istop1 = NumberUtil.parseInt(map1.get("istop"), 0);
                    String sendTime = map.containsKey("sendtime") ? map.get("sendtime").toString()
                            : "";
                    String sendTime1 = map1.containsKey("sendtime") ? map1.get("sendtime").toString()
                            : "";
                    if (istop != istop1)
                    {
                        return istop1 - istop;
                    }
                    else
                    {
                        return sendTime1.compareTo(sendTime);
                    }
                }
            });
        }
    }
}
