// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend: the contact endpoints "contact/&lt;method&gt;" the stand-in
 * contact plugin calls for the caller (the user of the Bearer token). The organisation is
 * state.json "organisation" (OUs by parentouguid) and "users" (by ouguid, optional
 * "secondouguids"); groups are "contactgroups" ({groupguid, groupname, type "public" or "" for a
 * user's own, owner loginid, members [userguid]}); recent contacts are "recentcontacts" by loginid.
 * Answers are flat string maps, as the callers parse them into Map&lt;String, String&gt;.
 */
class ContactBackend {

    /** Fields of a user nobody reads through the contact endpoints or may edit there. */
    private static final List<String> HIDDEN = Arrays.asList("password", "deviceid", "enabled", "mcert", "secondouguids");
    private static final List<String> FIXED = Arrays.asList("loginid", "userguid", "sequenceid", "ouguid", "usertype", "forcemodifypwd");
    private static final int MAX_RECENT = 20;

    private final JsonObject state;
    private final String baseUrl;
    private final Map<String, byte[]> files;

    ContactBackend(JsonObject state, String baseUrl, Map<String, byte[]> files) {
        this.state = state;
        this.baseUrl = baseUrl;
        this.files = files;
        if (!state.has("contactgroups")) {
            state.add("contactgroups", new JsonArray());
        }
        if (!state.has("recentcontacts")) {
            state.add("recentcontacts", new JsonObject());
        }
    }

    /** Envelope of the method for the user loginid ("" when the token is the app's own), or null. */
    JsonObject call(String method, JsonObject params, String loginid) {
        JsonObject me = user("loginid", loginid);
        switch (method) {
            case "getOUAndUserList":
                return ouAndUsers(str(params, "ouguid"));
            case "getParentOUList":
                return parentOus(str(params, "ouguid"));
            case "getContactDetailInfo": {
                JsonObject user = str(params, "userguid").isEmpty()
                        ? user("sequenceid", str(params, "sequenceid")) : user("userguid", str(params, "userguid"));
                return user == null ? StubBackend.fail("用户不存在") : StubBackend.ok(detail(user));
            }
            case "getPersonalDetailInfo":
                return me == null ? StubBackend.fail("未登录") : StubBackend.ok(detail(me));
            case "getSecondOUList": {
                JsonObject user = user("userguid", str(params, "userguid"));
                return user == null ? StubBackend.fail("用户不存在") : StubBackend.ok(list("infolist", secondOus(user)));
            }
            case "searchContactsWithKeyword":
                return search(params);
            case "getUserInfoList":
                return userInfoList(params);
            case "getAllUserListWithOUGuid":
                return allUsers(str(params, "ouguid"));
            case "synOrganization": {
                JsonObject data = new JsonObject();
                data.addProperty("syntime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return StubBackend.ok(data);
            }
            default:
                break;
        }
        if (me == null) {
            return method.matches("getGroupList|getGroupMemberList|addMyGroup|editMyGroup|deleteMyGroup|addMyGroupMember"
                    + "|deleteMyGroupMember|editPersonalPwd|editPersonalInfo|updatePersonalPhoto|getRecentContacts"
                    + "|addRecentContact|deleteRecentContacts") ? StubBackend.fail("未登录") : null;
        }
        switch (method) {
            case "getGroupList":
                return groupList(str(params, "type"), me);
            case "getGroupMemberList":
                return groupMembers(str(params, "type"), str(params, "groupguid"), me);
            case "addMyGroup":
                return addGroup(str(params, "groupname"), me);
            case "editMyGroup":
                return editGroup(str(params, "groupguid"), str(params, "groupname"), me);
            case "deleteMyGroup":
                return deleteGroup(str(params, "groupguid"), me);
            case "addMyGroupMember":
            case "deleteMyGroupMember":
                return changeMembers(str(params, "groupguid"), str(params, "objectguid"), me, "addMyGroupMember".equals(method));
            case "editPersonalPwd":
                return editPassword(str(params, "oldpwd"), str(params, "newpwd"), me);
            case "editPersonalInfo":
                return editInfo(str(params, "key"), str(params, "value"), me);
            case "updatePersonalPhoto":
                return updatePhoto(str(params, "piccontenttype"), str(params, "piccontent"), me);
            case "getRecentContacts":
                return StubBackend.ok(list("infolist", recent(me)));
            case "addRecentContact":
                return addRecent(params, me);
            case "deleteRecentContacts":
                return deleteRecent(str(params, "userguid"), me);
            default:
                return null;
        }
    }

    /** Child OUs of ouguid ("" = the top ones) with their user counts, and the users directly in it. */
    private JsonObject ouAndUsers(String ouguid) {
        JsonArray ous = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("organisation")) {
            JsonObject ou = e.getAsJsonObject();
            if (ouguid.equals(str(ou, "parentouguid"))) {
                JsonObject item = ou.deepCopy();
                item.addProperty("usercount", String.valueOf(usersUnder(str(ou, "ouguid")).size()));
                ous.add(item);
            }
        }
        JsonArray users = new JsonArray();
        if (!ouguid.isEmpty()) {
            for (JsonElement e : state.getAsJsonArray("users")) {
                if (ouguid.equals(str(e.getAsJsonObject(), "ouguid"))) {
                    users.add(contact(e.getAsJsonObject()));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("oulist", ous);
        data.add("userlist", users);
        return StubBackend.ok(data);
    }

    /** The OUs from the top down to ouguid. */
    private JsonObject parentOus(String ouguid) {
        List<JsonObject> chain = new ArrayList<>();
        JsonObject ou = ou(ouguid);
        while (ou != null && chain.size() < 50) {
            chain.add(0, ou.deepCopy());
            ou = ou(str(ou, "parentouguid"));
        }
        JsonArray infolist = new JsonArray();
        for (JsonObject item : chain) {
            infolist.add(item);
        }
        return StubBackend.ok(list("infolist", infolist));
    }

    private JsonObject search(JsonObject params) {
        String keyword = str(params, "keyword").trim().toLowerCase();
        int page = Math.max(1, number(params, "currentpageindex", 1));
        int size = Math.max(1, number(params, "pagesize", 20));
        List<JsonObject> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonElement e : state.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                for (String field : new String[]{"displayname", "loginid", "mobile", "shortmobile", "telephoneoffice"}) {
                    if (str(user, field).toLowerCase().contains(keyword)) {
                        found.add(contact(user));
                        break;
                    }
                }
            }
        }
        JsonArray infolist = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            infolist.add(found.get(i));
        }
        return StubBackend.ok(list("infolist", infolist));
    }

    /** Users named by "sequenceid" or "userguid" as "a;b;". */
    private JsonObject userInfoList(JsonObject params) {
        String field = params.has("sequenceid") ? "sequenceid" : "userguid";
        JsonArray infolist = new JsonArray();
        for (String id : str(params, field).split("[;,]")) {
            JsonObject user = user(field, id.trim());
            if (user != null) {
                infolist.add(contact(user));
            }
        }
        return StubBackend.ok(list("infolist", infolist));
    }

    private JsonObject allUsers(String ouguid) {
        if (ou(ouguid) == null) {
            return StubBackend.fail("部门不存在");
        }
        JsonArray users = new JsonArray();
        for (JsonObject user : usersUnder(ouguid)) {
            users.add(contact(user));
        }
        return StubBackend.ok(list("userlist", users));
    }

    /** type "public": the public groups; else the caller's own. */
    private JsonObject groupList(String type, JsonObject me) {
        JsonArray grouplist = new JsonArray();
        for (JsonObject group : groups(type, me)) {
            JsonObject item = new JsonObject();
            item.addProperty("groupguid", str(group, "groupguid"));
            item.addProperty("groupname", str(group, "groupname"));
            item.addProperty("addresscount", String.valueOf(group.getAsJsonArray("members").size()));
            grouplist.add(item);
        }
        return StubBackend.ok(list("grouplist", grouplist));
    }

    /** Members of the group, or of every group of the type when groupguid is empty. */
    private JsonObject groupMembers(String type, String groupguid, JsonObject me) {
        JsonArray userlist = new JsonArray();
        for (JsonObject group : groups(type, me)) {
            if (!groupguid.isEmpty() && !groupguid.equals(str(group, "groupguid"))) {
                continue;
            }
            for (JsonElement m : group.getAsJsonArray("members")) {
                JsonObject user = user("userguid", m.getAsString());
                if (user != null) {
                    JsonObject item = contact(user);
                    item.addProperty("groupguid", str(group, "groupguid"));
                    item.addProperty("objectguid", str(user, "userguid"));
                    item.addProperty("objectname", str(user, "displayname"));
                    userlist.add(item);
                }
            }
        }
        return StubBackend.ok(list("userlist", userlist));
    }

    private JsonObject addGroup(String name, JsonObject me) {
        if (name.trim().isEmpty()) {
            return StubBackend.fail("分组名称不能为空");
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupguid", UUID.randomUUID().toString());
        group.addProperty("groupname", name.trim());
        group.addProperty("type", "");
        group.addProperty("owner", str(me, "loginid"));
        group.add("members", new JsonArray());
        state.getAsJsonArray("contactgroups").add(group);
        JsonObject data = new JsonObject();
        data.addProperty("groupguid", str(group, "groupguid"));
        return StubBackend.ok(data);
    }

    private JsonObject editGroup(String groupguid, String name, JsonObject me) {
        JsonObject group = ownGroup(groupguid, me);
        if (group == null) {
            return StubBackend.fail("分组不存在");
        }
        if (name.trim().isEmpty()) {
            return StubBackend.fail("分组名称不能为空");
        }
        group.addProperty("groupname", name.trim());
        return StubBackend.ok(new JsonObject());
    }

    private JsonObject deleteGroup(String groupguid, JsonObject me) {
        JsonObject group = ownGroup(groupguid, me);
        if (group == null) {
            return StubBackend.fail("分组不存在");
        }
        state.getAsJsonArray("contactgroups").remove(group);
        return StubBackend.ok(new JsonObject());
    }

    /** objectguid holds one or more user guids ("a;b;"). */
    private JsonObject changeMembers(String groupguid, String objectguids, JsonObject me, boolean add) {
        JsonObject group = ownGroup(groupguid, me);
        if (group == null) {
            return StubBackend.fail("分组不存在");
        }
        JsonArray members = group.getAsJsonArray("members");
        for (String id : objectguids.split("[;,]")) {
            JsonElement guid = new com.google.gson.JsonPrimitive(id.trim());
            if (add && user("userguid", id.trim()) != null && !members.contains(guid)) {
                members.add(guid);
            } else if (!add) {
                members.remove(guid);
            }
        }
        return StubBackend.ok(new JsonObject());
    }

    private JsonObject editPassword(String oldpwd, String newpwd, JsonObject me) {
        if (!str(me, "password").equals(oldpwd)) {
            return StubBackend.fail("原密码错误");
        }
        if (newpwd.isEmpty()) {
            return StubBackend.fail("新密码不能为空");
        }
        me.addProperty("password", newpwd);
        me.addProperty("forcemodifypwd", "0");
        return StubBackend.ok(new JsonObject());
    }

    private JsonObject editInfo(String key, String value, JsonObject me) {
        if (key.isEmpty() || HIDDEN.contains(key) || FIXED.contains(key)) {
            return StubBackend.fail("该信息不能修改");
        }
        me.addProperty(key, value);
        return StubBackend.ok(new JsonObject());
    }

    /** The photo is kept like an upload and served under /attach/. */
    private JsonObject updatePhoto(String type, String content, JsonObject me) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return StubBackend.fail("图片内容为空");
        }
        String guid = UUID.randomUUID().toString();
        files.put(guid, bytes);
        JsonObject record = new JsonObject();
        record.addProperty("attachguid", guid);
        record.addProperty("attachfilename", str(me, "loginid") + (type.startsWith(".") ? type : "." + type));
        record.addProperty("size", bytes.length);
        record.addProperty("url", baseUrl + "attach/" + guid);
        state.getAsJsonArray("uploads").add(record);
        me.addProperty("photourl", baseUrl + "attach/" + guid);
        JsonObject data = new JsonObject();
        data.addProperty("photourl", str(me, "photourl"));
        return StubBackend.ok(data);
    }

    private JsonArray recent(JsonObject me) {
        JsonObject all = state.getAsJsonObject("recentcontacts");
        if (!all.has(str(me, "loginid"))) {
            all.add(str(me, "loginid"), new JsonArray());
        }
        return all.getAsJsonArray(str(me, "loginid"));
    }

    /** The contact sent (its detail fields) goes first; one entry per userguid. */
    private JsonObject addRecent(JsonObject params, JsonObject me) {
        String userguid = str(params, "userguid");
        if (userguid.isEmpty()) {
            return StubBackend.fail("参数错误");
        }
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, JsonElement> field : params.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                entry.add(field.getKey(), field.getValue());
            }
        }
        deleteRecent(userguid, me);
        JsonArray list = recent(me);
        JsonArray updated = new JsonArray();
        updated.add(entry);
        for (int i = 0; i < list.size() && updated.size() < MAX_RECENT; i++) {
            updated.add(list.get(i));
        }
        state.getAsJsonObject("recentcontacts").add(str(me, "loginid"), updated);
        return StubBackend.ok(new JsonObject());
    }

    private JsonObject deleteRecent(String userguid, JsonObject me) {
        JsonArray list = recent(me);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (userguid.equals(str(list.get(i).getAsJsonObject(), "userguid"))) {
                list.remove(i);
            }
        }
        return StubBackend.ok(new JsonObject());
    }

    private List<JsonObject> groups(String type, JsonObject me) {
        boolean isPublic = "public".equals(type);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("contactgroups")) {
            JsonObject group = e.getAsJsonObject();
            if (isPublic ? "public".equals(str(group, "type"))
                    : !"public".equals(str(group, "type")) && str(me, "loginid").equals(str(group, "owner"))) {
                found.add(group);
            }
        }
        return found;
    }

    private JsonObject ownGroup(String groupguid, JsonObject me) {
        for (JsonObject group : groups("", me)) {
            if (groupguid.equals(str(group, "groupguid"))) {
                return group;
            }
        }
        return null;
    }

    /** Users of the OU and of every OU below it. */
    private List<JsonObject> usersUnder(String ouguid) {
        List<String> ous = new ArrayList<>();
        ous.add(ouguid);
        for (int i = 0; i < ous.size() && i < 1000; i++) {
            for (JsonElement e : state.getAsJsonArray("organisation")) {
                if (ous.get(i).equals(str(e.getAsJsonObject(), "parentouguid"))) {
                    ous.add(str(e.getAsJsonObject(), "ouguid"));
                }
            }
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (ous.contains(str(e.getAsJsonObject(), "ouguid"))) {
                users.add(e.getAsJsonObject());
            }
        }
        return users;
    }

    /** The user's flat contact fields plus ouname and baseouname (the top OU above it). */
    private JsonObject contact(JsonObject user) {
        JsonObject info = new JsonObject();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!HIDDEN.contains(field.getKey()) && field.getValue().isJsonPrimitive()) {
                info.addProperty(field.getKey(), field.getValue().getAsString());
            }
        }
        JsonObject ou = ou(str(user, "ouguid"));
        info.addProperty("ouname", ou == null ? "" : str(ou, "ouname"));
        JsonObject base = ou;
        while (base != null && ou(str(base, "parentouguid")) != null) {
            base = ou(str(base, "parentouguid"));
        }
        info.addProperty("baseouname", base == null ? "" : str(base, "ouname"));
        return info;
    }

    private JsonObject detail(JsonObject user) {
        JsonObject info = contact(user);
        info.add("secondoulist", secondOus(user));
        return info;
    }

    private JsonArray secondOus(JsonObject user) {
        JsonArray list = new JsonArray();
        JsonElement ids = user.get("secondouguids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject ou = ou(id.getAsString());
                if (ou != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("secondouguid", str(ou, "ouguid"));
                    item.addProperty("secondouname", str(ou, "ouname"));
                    list.add(item);
                }
            }
        }
        return list;
    }

    private JsonObject ou(String ouguid) {
        for (JsonElement e : state.getAsJsonArray("organisation")) {
            if (!ouguid.isEmpty() && ouguid.equals(str(e.getAsJsonObject(), "ouguid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject data = new JsonObject();
        data.add(name, items);
        return data;
    }

    private static int number(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
