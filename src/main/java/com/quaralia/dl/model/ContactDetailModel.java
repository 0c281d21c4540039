/*
 * Loads and holds one contact's detail map and second-level organisation list through the contact
 * plugin routes. The one-argument constructor targets the signed-in user and leaves the IM plugin
 * name and mail URL unset; the three-argument one targets another contact by userguid or
 * sequenceid. getLocalData reads the detail from local storage and then chains
 * getLocalSecondOUList, while getServerData gets both from one server reply. Results are kept in
 * fields and read through the getters after a callback reports success with null, and
 * addCurrentContact needs userDetail loaded first.
 */
package com.quaralia.dl.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.dl.impl.IContactDetail;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailModel implements IContactDetail.IModel
{
    protected Context context;
    private Map<String, String> userDetail;
    /**
     * Filled either by the local second-OU query or by the secondoulist part of a server reply;
     * null until one of them succeeds.
     */
    private List<Map<String, String>> secoundOUList;

    private String mailSendUrl;
    /**
     * Null when neither IM plugin is enabled, which also makes getServerData skip caching the
     * photo URL.
     */
    private String imPluginName = null;

    /**
     * True only for the signed-in user's own detail, which the server request fetches with
     * getPersonalDetailInfo and no id.
     */
    private boolean isMyInfo;
    private String userguid;
    private String sequenceid;
    private Gson gson;

    public ContactDetailModel(Context context)
    {
        this.context = context;
        isMyInfo = true;
        // This constructor sets no sequenceid, so lookups depend on this userguid.
        userguid = AppConfig.getInstance().getUserInfo().optString("userguid");
        gson = new Gson();
    }

    public ContactDetailModel(Context context, String userguid, String sequenceid)
    {
        this.context = context;
        this.userguid = userguid;
        this.sequenceid = sequenceid;
        this.mailSendUrl = ConfigStore.getValue("mail-send-url");
        this.isMyInfo = false;
        gson = new Gson();
        // qim is checked before fastmsg here, the reverse of ChatGroupModel, so with both enabled
        // this class uses qim.
        if (AppConfig.getInstance().isPluginEnabled("qim"))
        {
            imPluginName = "qim";
        }
        else if (AppConfig.getInstance().isPluginEnabled("fastmsg"))
        {
            imPluginName = "fastmsg";
        }
    }

    @Override
    public void addCurrentContact()
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "addRecentContact");
        // Copies every detail field into the request beside method, so userDetail must already be
        // loaded by getLocalData or getServerData; no callback is passed, so the outcome is not
        // observed.
        params.putAll(userDetail);
        PluginManager.getInstance().invokeRoute(context, "contact.provider.localOperation", params, null);
    }

    @Override
    public void getLocalData(final ResponseCallback2<JsonObject> callBack)
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getContactDetailInfo");
        // userguid is preferred; sequenceid is sent only when userguid is null or empty.
        if (!TextUtils.isEmpty(userguid))
        {
            params.put("userguid", userguid);
        }
        else
        {
            params.put("sequenceid", sequenceid);
        }
        PluginManager.getInstance().invokeRoute(context, "contact.provider.localOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        userDetail = gson.fromJson(result, new TypeToken<Map<String, String>>()
                        {
                        }.getType());
                        // A reply without a userguid counts as a failure and is reported with
                        // status -1 through this callback's own onFailure.
                        if (userDetail != null && userDetail.get("userguid") != null)
                        {
                            // The stored guid replaces the lookup value, so a lookup that started
                            // from a sequenceid can then query the second-OU list by userguid.
                            userguid = userDetail.get("userguid");
                            getLocalSecondOUList(callBack);
                        }
                        else
                        {
                            onFailure(-1, null, null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
				    }
                });
    }

    @Override
    public void getServerData(final ResponseCallback2<JsonObject> callBack)
    {
        Map<String, String> params = new HashMap<>();
        if (isMyInfo)
        {
            params.put("method", "getPersonalDetailInfo");
        }
        else
        {
            params.put("method", "getContactDetailInfo");
            if (!TextUtils.isEmpty(userguid))
            {
                params.put("userguid", userguid);
            }
            else
            {
                params.put("sequenceid", sequenceid);
            }
        }

        PluginManager.getInstance().invokeRoute(context, "contact.provider.serverOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        // The nested list is parsed and removed first, because the rest of the
                        // object is then read as a flat string map.
                        if (result.has("secondoulist"))
                        {
                            secoundOUList = gson.fromJson(result.get("secondoulist"),
                                    new TypeToken<List<Map<String, String>>>()
                                    {
                                    }.getType());
                            result.remove("secondoulist");
                        }
                        userDetail = gson.fromJson(result, new TypeToken<Map<String, String>>()
                        {
                        }.getType());
                        // Caches the contact's resolved photo URL under its sequenceid, only when
                        // an IM plugin is enabled.
                        if (imPluginName != null && userDetail != null)
                        {
                            AppConfig.getInstance().savePhotoUrl(userDetail.get("sequenceid"),
                                    AppConfig.getInstance().resolvePhotoUrl(userDetail.get("photourl")));
                        }
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
				    }
                });
    }

    @Override
    public Map<String, String> getUserDetailInfo()
    {
        return userDetail;
    }

    @Override
    public List<Map<String, String>> getSecondOUList()
    {
        return secoundOUList;
    }

    @Override
    public String getMailSendUrl()
    {
        return mailSendUrl;
    }

    @Override
    public String getIMPluginName()
    {
        return this.imPluginName;
    }

    /**
     * Second step of getLocalData: it queries by the userguid taken from the loaded detail and
     * only then reports success to the original callback.
     */
    private void getLocalSecondOUList(final ResponseCallback2 callBack)
    {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getSecondOUList");
        params.put("userguid", userguid);
        PluginManager.getInstance().invokeRoute(context, "contact.provider.localOperation", params,
                new ResponseCallback2<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result)
                    {
                        secoundOUList = gson.fromJson(result.get("infolist"), new TypeToken<List<Map<String, String>>>()
                        {
                        }.getType());
                        if (callBack != null)
                        {
                            callBack.onResponse(null);
                        }
                    }

                    @Override
                    public void onFailure(int status, @Nullable String message, @Nullable JsonObject result)
                    {
                        if (callBack != null)
                        {
                            callBack.onFailure(status, message, result);
                        }
				    }
                });
    }
}
