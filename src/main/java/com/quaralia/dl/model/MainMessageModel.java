/*
 * Keeps two in-memory lists of conversation rows, one from the message-center plugin and one from
 * an IM plugin, and reaches both only through PluginManager calls, choosing plugins by which
 * modules AppConfig reports as enabled. A refresh clears a list, refills it from the plugin's
 * infolist reply and sorts it with pinned rows first, then by descending sendtime. The action
 * methods (pin, mute, ignore, delete) send one plugin request and change the cached row only after
 * the reply succeeds. Rows are raw Maps decoded by Gson, and callers read results through the
 * getters once the callback fires, since success callbacks other than delete's carry null.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.dl.impl.IMainMessage;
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

public class MainMessageModel implements IMainMessage.IModel {
    private Context context;

    private Gson gson;
    /**
     * Returned as-is by getIMMsgList, so every reload and edit below is seen by whoever holds the
     * reference.
     */
    private List<Map<String, Object>> imMsgList; //IM消息列表
    /**
     * Returned as-is by getCenterMsgList; requestCenterMsg refills it in place rather than
     * replacing it, so held references stay valid.
     */
    private List<Map<String, Object>> centerMsgList; //消息中心列表

    /**
     * Left null when neither IM module is enabled; updateIMMsg and getOfflineMsg then skip the
     * plugin entirely.
     */
    private String imPluginName; // im插件名字,fastmsg或者qim
    /**
     * Non-null only when the message module is enabled; requestCenterMsg and registerMessagePush
     * test it before calling the plugin.
     */
    private String msgPluginName; // 消息中心插件名字

    /**
     * Read and cleared only by updateCenterMsg.
     */
    private boolean isFirst = true; // 第一次进入页面先从本地获取数据来初始化

    public MainMessageModel(Context context) {
        this.context = context;
        gson = new Gson();
        imMsgList = new ArrayList<>();
        centerMsgList = new ArrayList<>();
        // fastmsg is checked before qim, so when both modules are enabled fastmsg is used.
        if (AppConfig.getInstance().isModuleEnabled("fastmsg")) {
            imPluginName = "fastmsg";
        } else if (AppConfig.getInstance().isModuleEnabled("qim")) {
            imPluginName = "qim";
        }
        if (AppConfig.getInstance().isModuleEnabled("message")) {
            msgPluginName = "message";
        }
    }

    @Override
    public String getIMPluginName() {
        return imPluginName;
    }

    @Override
    public List<Map<String, Object>> getCenterMsgList() {
        // Hands out the live field rather than a copy.
        return centerMsgList;
    }

    @Override
    public List<Map<String, Object>> getIMMsgList() {
        return imMsgList;
    }

    @Override
    public void updateCenterMsg(ResponseCallback2 callBack) {
        // The first call loads from the plugin's localOperation provider and every later call from
        // serverOperation. The flag is cleared before the request, so a failed first load still
        // goes to the server next time.
        if (isFirst) {
            // 第一次获取 初始化
            isFirst = false;
            requestCenterMsg(true, callBack);
        } else {
            requestCenterMsg(false, callBack);
        }
    }

    @Override
    public void updateIMMsg(final ResponseCallback2 callBack) {
        // Always loads IM rows from the plugin's local store; without an IM plugin the caller gets
        // onResponse(null) at once and the list keeps its contents.
        if (!TextUtils.isEmpty(imPluginName)) {
            getLocalIMMsg(callBack);
        } else {
            if (callBack != null) {
                callBack.onResponse(null);
            }
        }
    }

    /*
    这里用来判断当前的用户的头像是否变化了。requestAll为true表示全部更新，为false表示只更新本地没有头像或者头像url为空的人的头像
     */
    @Override
    public void requestHeadUrl(boolean requestAll, final ResponseCallback2 callBack) {
        //分割出需要直接头像的数个guid，然后就可以判断IM是否需要更新头像url了
        String sequenceid = "";
        // Builds a semicolon-terminated list of chatids for rows with chattype "1". For example,
        // with A (type 1, photo cached), B (type 1, no photo) and C (type 2), requestAll false
        // gives "B;" and true gives "A;B;".
        for (Map<String,Object> item : imMsgList){
            String chatid = item.get("chatid").toString();
            String chattype = item.get("chattype").toString();

            if ("1".equals(chattype)) {
                if (requestAll || TextUtils.isEmpty(AppConfig.getInstance().getPhotoMap().get(chatid))) {
                    sequenceid = sequenceid + chatid + ";";
                }
            }
        }
        // When no row qualifies, no request is sent and the callback is never invoked.
        if (!"".equals(sequenceid)) {
            Map<String, String> params = new HashMap<>();
            params.put("method","getUserInfoList");
            params.put("sequenceid", sequenceid);
            PluginManager.getInstance().call(context, "contact.provider.serverOperation", params,
                    new ResponseCallback2<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject object) {
                            // A reply without an infolist array goes to this callback's own
                            // onFailure, which hands -1 and nulls on to the caller.
                            if (object.has("infolist") && object.get("infolist") instanceof JsonArray) {
                                JsonArray infolist = object.get("infolist").getAsJsonArray();
                                for (int i = 0; i < infolist.size(); i++) {
                                    JsonObject info = infolist.get(i).getAsJsonObject();
                                    String guid = "";
                                    String photoUrl = "";
                                    if (info.has("sequenceid")) {
                                        guid = info.get("sequenceid").getAsString();
                                    }
                                    if (info.has("photourl")) {
                                        photoUrl = AppConfig.getInstance().resolvePhotoUrl(info.get("photourl").getAsString());
                                    }
                                    // Only entries that carry both a sequenceid and a non-empty
                                    // resolved photourl update the shared AppConfig photo cache;
                                    // others are skipped.
                                    if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(photoUrl)) {
                                        AppConfig.getInstance().putPhotoUrl(guid, photoUrl);
                                    }
                                }
                                // An empty infolist changes nothing and invokes neither of the
                                // caller's callbacks.
                                if (infolist.size() > 0 && callBack != null) {
                                    //如果批量获取到了用户信息，则认为发生了用户头像变化，然后需要调用成功方法，刷新头像
                                    callBack.onResponse(null);
                                }
                            }else {
                                onFailure(-1,null,null);
                            }
                        }

                        @Override
                        public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                            if (callBack != null) {
                                callBack.onFailure(code,desc,data);
                            }
                        }
                    });
        }
    }

    @Override
    public void getOfflineMsg() {
        // Fire-and-forget: the request goes to the IM plugin's serverOperation with a null
        // callback, so its result is not seen here.
        if (!TextUtils.isEmpty(imPluginName)) {
            Map<String, String> params = new HashMap<>();
            params.put("method","getOfflineMsg");
            PluginManager.getInstance().call(context, imPluginName, "provider", "serverOperation", params, null);
        }
    }

    @Override
    public void setTopOrNot(final int position, final ResponseCallback2 callBack) {
        int newState = 1;
        // Toggles the pin flag: 0 becomes 1, and any other value becomes 0. A missing istop is
        // assumed to read as 0 here, so it becomes 1. The change goes to the entry with the captured
        // entry's typeid, so a reload in between does not redirect it to another entry.
        final Map<String, Object> entry = centerMsgList.get(position);
        if (NumberUtil.toInt(centerMsgList.get(position).get("istop")) == 0) {
            //原先为0，则设置为1
            newState = 1;
        }else {
            newState = 0;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        // A row without typeid sends an empty string as the typeid.
        params.put("typeid", centerMsgList.get(position).containsKey("typeid") ? centerMsgList.get(position).get("typeid").toString() : "");
        params.put("istop", "" + newState);
        final int istop = newState;
        PluginManager.getInstance().call(context, "message.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                for (Map<String, Object> msg : centerMsgList) {
                    if (TextUtils.equals(String.valueOf(msg.get("typeid")), String.valueOf(entry.get("typeid")))) {
                        msg.put("istop", istop);
                    }
                }
                // Re-sorting after the flag change moves a newly pinned row into the pinned block
                // at the top.
                sortCenterMsgList();
                if (callBack != null) {
                    callBack.onResponse(null);;
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });
    }

    @Override
    public void setNoDisturb(final int position, final ResponseCallback2 callBack) {
        int nodisturb = 1;
        // A missing isenable counts as 1. isenable 1 sends isnodisturb 0, and any other value, for
        // example 0, sends 1.
        int isEnable = centerMsgList.get(position).containsKey("isenable") ? NumberUtil.toInt(centerMsgList.get(position).get("isenable")) : 1;
        nodisturb = isEnable == 1 ? 0 : 1;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", centerMsgList.get(position).containsKey("typeid") ? centerMsgList.get(position).get("typeid").toString() : "");
        params.put("isnodisturb", "" + nodisturb);
        final int isNoDisturb = nodisturb;
        PluginManager.getInstance().call(context, "message.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                centerMsgList.get(position).put("isenable", isNoDisturb);
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });
    }

    @Override
    public void setTopOrNotIM(final int position, final ResponseCallback2 callBack) {
        int newState = 1;
        if (NumberUtil.toInt(imMsgList.get(position).get("istop")) == 0) {
            //原先为0，则设置为1
            newState = 1;
        }else {
            newState = 0;
        }
        final int istop = newState;
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        // IM rows are identified to the plugin by chatid and chattype. Pinning is done by the IM
        // plugin's localOperation provider, not by a server call.
        params.put("sequenceid", imMsgList.get(position).get("chatid").toString());
        params.put("usertype", imMsgList.get(position).get("chattype").toString());
        params.put("state", newState + "");
        PluginManager.getInstance().call(context, imPluginName, "provider", "localOperation", params,
                new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The row at the given position is updated and then sorted, so after this call the
                // row may sit at a different index.
                imMsgList.get(position).put("istop", istop);
                sortIMList();
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });

    }

    @Override
    public void ignoreIM(final int position, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "ignoreMsg");
        params.put("sequenceid", imMsgList.get(position).get("chatid").toString());
        params.put("usertype", imMsgList.get(position).get("chattype").toString());
        PluginManager.getInstance().call(context, imPluginName, "provider", "localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Zeroing tips on success removes this chat's count from the getTips total.
                imMsgList.get(position).put("tips", 0);
                if (callBack != null) {
                    callBack.onResponse(null);;
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });
    }

    @Override
    public void delete(final int position, final ResponseCallback2 callBack) {
        final Map<String, Object> entry = centerMsgList.get(position);
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByTypeId");
        params.put("typeid", centerMsgList.get(position).containsKey("typeid") ? centerMsgList.get(position).get("typeid").toString() : "");
        PluginManager.getInstance().call(context, "message.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Removes the entry captured at call time once the server confirms, so a change
                // or re-sort of the list while the call was pending does not remove another one.
                centerMsgList.remove(entry);
                if (callBack != null) {
                    // Unlike the other actions, delete passes the plugin's reply data on to the
                    // caller.
                    callBack.onResponse(data);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });
    }

    @Override
    public void deleteIM(final int position, final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteRecent");
        params.put("sequenceid", imMsgList.get(position).get("chatid").toString());
        params.put("usertype", imMsgList.get(position).get("chattype").toString());
        PluginManager.getInstance().call(context, imPluginName, "provider", "localOperation", params,
                new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Removes by index once the IM plugin confirms the deletion.
                imMsgList.remove(position);
                if (callBack != null) {
                    callBack.onResponse(null);;
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });
    }

    @Override
    public int getTips() {
        int totalTips = 0;
        // Sums tips over both lists; for example, center rows with tips 2 and IM rows with 3 and 0
        // give 5.
        for (Map<String,Object> item : centerMsgList) {
            totalTips += NumberUtil.toInt(item.get("tips"));
        }
        for (Map<String,Object> item : imMsgList) {
            totalTips += NumberUtil.toInt(item.get("tips"));
        }
        return totalTips;
    }

    @Override
    public void registerMessagePush(ResponseCallback2 callBack) {
        // Runs only when the message module is enabled, and sends the registerMqttPush request
        // with a null callback.
        if (msgPluginName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "registerMqttPush");
            PluginManager.getInstance().call(context, "message.provider.serverOperation", params, null);
        }
    }

    /**
     * 私有方法
     */
    private void requestCenterMsg(boolean localOperation, final ResponseCallback2 callBack) {
        if (msgPluginName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "getLastMsg");

            // Chooses the local or server provider of the message plugin from the flag passed in
            // by updateCenterMsg.
            String provider = localOperation ? "message.provider." + "localOperation" : "message.provider." + "serverOperation";
            PluginManager.getInstance().call(context, provider, params, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    // With Map<String, Object> as the target, Gson turns JSON numbers into Double
                    // values. A reply without infolist parses to null, so the list below ends up
                    // empty.
                    List<Map<String, Object>> list = gson.fromJson(result.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    // The old rows are dropped before the new ones are added, so a reload never
                    // keeps duplicates from an earlier load.
                    centerMsgList.clear();
                    if (list != null) {
                        centerMsgList.addAll(list);

                        sortCenterMsgList();
                    }
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                }

                @Override
                public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                    if (callBack != null) {
                        callBack.onFailure(code,desc,data);
                    }
                }
            });
        } else {
            // With no message plugin the caller still gets a success, and centerMsgList keeps its
            // contents.
            if (callBack != null) {
                callBack.onResponse(null);
            }
        }
    }

    private void getLocalIMMsg(final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getLastMsg");
        PluginManager.getInstance().call(context, imPluginName, "provider", "localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The IM reply is parsed the same way as the center reply. A missing infolist
                // leaves imMsgList empty after the clear below.
                List<Map<String, Object>> list = gson.fromJson(data.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                imMsgList.clear();
                if (list != null) {
                    imMsgList.addAll(list);
                    sortIMList();
                }
                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc, @Nullable JsonObject data) {
                if (callBack != null) {
                    callBack.onFailure(code,desc,data);
                }
            }
        });
    }

    /**
     * 按置顶、发送时间（时间越近排在越前） 排序
     */
    private void sortIMList() {
        if (imMsgList != null) {
            // A higher istop sorts first, so a row with 1 goes before a row with 0. When istop
            // values are equal, the larger sendtime string by String.compareTo comes first, and a
            // row without sendtime is compared as "" and so sorts after rows that have one.
            Collections.sort(imMsgList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    int lTop = NumberUtil.toInt(lhs.get("istop"), 0);
                    int rTop = NumberUtil.toInt(rhs.get("istop"), 0);
                    String lSendTime = lhs.containsKey("sendtime") ? lhs.get("sendtime").toString() : "";
                    String rSendTime = rhs.containsKey("sendtime") ? rhs.get("sendtime").toString() : "";
                    if (lTop != rTop) {
                        return rTop - lTop;
                    } else {
                        return rSendTime.compareTo(lSendTime);
                    }
                }
            });
        }
    }

    private void sortCenterMsgList() {
        if (centerMsgList != null) {
            // Same ordering as sortIMList: higher istop first, then descending sendtime string,
            // with rows lacking sendtime last.
            Collections.sort(centerMsgList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    int lTop = NumberUtil.toInt(lhs.get("istop"), 0);
                    int rTop = NumberUtil.toInt(rhs.get("istop"), 0);
                    String lSendTime = lhs.containsKey("sendtime") ? lhs.get("sendtime").toString() : "";
                    String rSendTime = rhs.containsKey("sendtime") ? rhs.get("sendtime").toString() : "";
                    if (lTop != rTop) {
                        return rTop - lTop;
                    } else {
                        return rSendTime.compareTo(lSendTime);
                    }
                }
            });
        }
    }

}
