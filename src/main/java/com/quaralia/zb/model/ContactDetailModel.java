/*
 * Loads one contact's detail record and their second-level organisation units from the contact
 * plugin, either from local storage or from the server, and can record the contact as recent. The
 * first constructor targets the signed-in user. The second targets another user identified by
 * userguid or sequenceid, and also picks an IM plugin and a mail URL. getLocalData chains into
 * getLocalSecondOUList, while getServerData takes both parts from one reply. Results stay in
 * userDetail and secoundOUList for the getters; callbacks receive null on success.
 */
package com.quaralia.zb.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.impl.IContactDetail;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录中用户详细信息页实现类
 */

public class ContactDetailModel implements IContactDetail.IModel {

    protected Context context;
    private String userguid;
    private String sequenceid;
    private boolean isMyInfo;

    private Map<String, String> userDetail;
    private String mailSendUrl;
    private List<Map<String, String>> secoundOUList;

    private String imPluginName = null;//IM插件名称

    private Gson gson;

    //个人详细信息
    public ContactDetailModel(Context context) {
        this.context = context;
        // Own-profile mode: sequenceid, mailSendUrl and imPluginName stay null, so getServerData
        // never stores a head URL here.
        this.isMyInfo = true;
        this.userguid = AppConfig.getInstance().getUserInfo().optString("userguid");

        gson = new Gson();
    }

    //用户详细信息
    public ContactDetailModel(Context context, String userguid, String sequenceid) {
        this.context = context;
        this.userguid = userguid;
        this.sequenceid = sequenceid;
        this.mailSendUrl = com.quaralia.core.config.AppConfig.getConfigValue("mail-send-url");
        this.isMyInfo = false;

        gson = new Gson();

        // qim is preferred over fastmsg, the reverse of ChatGroupModel; with neither enabled,
        // imPluginName stays null.
        boolean qim = AppConfig.getInstance().isPluginEnabled("qim");
        if (qim) {
            this.imPluginName = "qim";
        } else if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            this.imPluginName = "fastmsg";
        }
    }

    @Override
    public void addCurrentContact() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addRecentContact");
        // Needs userDetail loaded by getLocalData or getServerData first, since putAll of a null
        // map throws NullPointerException; all detail fields are sent along with the method.
        params.putAll(userDetail);

        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, null);
    }

    @Override
    public void getLocalData(final ResponseCallback2<JsonObject> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getContactDetailInfo");
        // userguid takes precedence; sequenceid is the lookup key only when userguid is null or
        // empty.
        if (!TextUtils.isEmpty(userguid)) {
            params.put("userguid", userguid);
        } else {
            params.put("sequenceid", sequenceid);
        }
        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                userDetail = gson.fromJson(object, new TypeToken<Map<String, String>>() {
                }.getType());
                // A reply without userguid counts as not found: onFailure(-1) is raised here and
                // forwards to the caller. The returned userguid replaces the field, so a lookup by
                // sequenceid can then query the units by guid.
                if (userDetail != null && userDetail.get("userguid") != null) {
                    userguid = userDetail.get("userguid");
                    getLocalSecondOUList(callBack);
                } else {
                    onFailure(-1, null, null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    @Override
    public void getServerData(final ResponseCallback2<JsonObject> callBack) {
        Map<String, String> params = new HashMap<>();
        // For the signed-in user only the method is sent, with no userguid or sequenceid.
        if (isMyInfo) {
            params.put("method", "getPersonalDetailInfo");
        } else {
            params.put("method", "getContactDetailInfo");
            if (!TextUtils.isEmpty(userguid)) {
                params.put("userguid", userguid);
            } else {
                params.put("sequenceid", sequenceid);
            }
        }

        PluginManager.getInstance().invoke(context, "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // secondoulist is an array, so it is parsed separately and removed before the rest
                // is read as a flat string map. When the reply lacks it, secoundOUList keeps any
                // earlier value.
                if (object.has("secondoulist")) {
                    secoundOUList = gson.fromJson(object.get("secondoulist"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                    object.remove("secondoulist");
                }
                userDetail = gson.fromJson(object, new TypeToken<Map<String, String>>() {
                }.getType());

                // Caches the contact's full photo URL under their sequenceid, only on another
                // user's page with an IM plugin enabled.
                if (imPluginName!=null&&userDetail!=null) {
                    AppConfig.getInstance().putHeadUrl(userDetail.get("sequenceid"), AppConfig.getInstance().getFullUrl(userDetail.get("photourl")));
                }

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }

    @Override
    public Map<String, String> getUserDetailInfo() {
        // Null until a load has finished.
        return userDetail;
    }

    @Override
    public List<Map<String, String>> getSecondOUList() {
        return secoundOUList;
    }

    @Override
    public String getMailSendUrl() {
        return mailSendUrl;
    }

    @Override
    public String getIMPluginName() {
        return imPluginName;
    }

    private void getLocalSecondOUList(final ResponseCallback2 callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getSecondOUList");
        // Uses userguid as refreshed by getLocalData, so this must run after that reply.
        params.put("userguid", userguid);
        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // A reply without infolist yields a null list, not an empty one.
                secoundOUList = gson.fromJson(object.get("infolist"), new TypeToken<List<Map<String, String>>>() {
                }.getType());

                if (callBack != null) {
                    callBack.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorDetail) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg, errorDetail);
                }
            }
        });
    }
}
