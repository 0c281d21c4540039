// Stand-in: part of the replacement for the app's backend and its absent plugins (see README, Stand-ins).
package com.quaralia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: the endpoint logic. It works on the state loaded from
 * stubs/data/state.json and changes that state as the app calls it. Every answer uses the
 * envelope {"code":1,"msg":..,"data":..}; any other code is a failure.
 */
class StubBackend {

    private static final String SIGNIN_ACTIVITY = "com.quaralia.zb.widget.signin.SignInActivity";

    private final JsonObject state;
    private final String baseUrl;
    /** Uploaded file bytes by attachguid. */
    private final Map<String, byte[]> uploadData = new HashMap<>();
    /** SMS codes sent, by mobile number. */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** OAuth access tokens and refresh tokens issued: token -> {loginid, expires (ms)}. */
    private final Map<String, JsonObject> accessTokens = new HashMap<>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ContactBackend contacts;
    private final MessageBackend messages;

    StubBackend(JsonObject state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
        for (String key : new String[]{"signins", "uploads", "errorlogs", "feedbacks", "certs"}) {
            if (!state.has(key)) {
                state.add(key, new JsonArray());
            }
        }
        contacts = new ContactBackend(state, baseUrl, uploadData);
        messages = new MessageBackend(state, baseUrl);
    }

    /**
     * Runs the endpoint at path (without leading "/") and returns the envelope, or null when no
     * endpoint has that path.
     */
    synchronized JsonObject call(String path, JsonObject params, Multipart upload, String authorization) {
        if (path.startsWith("contact/") || path.startsWith("message/")) {
            JsonObject me = userInfo(authorization);
            String loginid = me == null ? "" : str(me.getAsJsonObject("data"), "loginid");
            return path.startsWith("contact/") ? contacts.call(path.substring(8), params, loginid)
                    : messages.call(path.substring(8), params, loginid);
        }
        switch (path) {
            case "getAppParams":
                return getAppParams();
            case "checkUser":
                return checkUser(params);
            case "modulelist":
                return ok(resolve(state.get("modules")));
            case "update":
                return ok(resolve(state.get("update")));
            case "uploaderrorlog":
                return keep("errorlogs", params, "logcontent", "日志内容不能为空");
            case "feedback":
                return keep("feedbacks", params, "content", "反馈内容不能为空");
            case "uploadattach_v7":
                return uploadAttach(upload);
            case "getcornercountlist_v7":
                return cornerCounts(params);
            case "weather":
                return weather(params);
            case "hyinfo":
                return deviceUser(params, authorization);
            case "user_getdatetime_v7":
                JsonObject time = new JsonObject();
                time.addProperty("datetime", now());
                return ok(time);
            case "kq_getworkattendancerecord":
                return signInList(params);
            case "kq_mobileworkattendanceinsertmulti":
                return signIn(params);
            case "mobileshield/admin/getuserinfo":
                return certUserInfo(params);
            case "mobileshield/common/SendSMSCode":
                return sendSmsCode(params);
            case "mobileshield/common/validatecode":
                return validateCode(params);
            case "mobileshield/auth/upApplyCert":
                return upApplyCert(params);
            default:
                return null;
        }
    }

    /**
     * Path of the OAuth token endpoint: commonparams oauth-rest-url (a server path) followed by
     * oauth-rest-path.
     */
    synchronized String oauthPath() {
        JsonObject common = state.getAsJsonObject("commonparams");
        String base = str(common, "oauth-rest-url");
        base = base.startsWith("/") ? base.substring(1) : base;
        String path = str(common, "oauth-rest-path");
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * OAuth2 token endpoint (plain OAuth JSON, no envelope). grant_type "password" (username,
     * password, client_id) or "refresh_token" (refresh_token, client_id). Refusals are
     * {"error", "error_description"}; the server sends them with HTTP 200.
     */
    synchronized JsonObject oauthToken(Map<String, String> form) {
        JsonObject oauth = state.getAsJsonObject("oauth");
        if (!str(state.getAsJsonObject("commonparams"), "oauth-client-id").equals(form.get("client_id"))) {
            return oauthError("invalid_client", "客户端未授权");
        }
        String loginid;
        if ("password".equals(form.get("grant_type"))) {
            String username = form.get("username");
            JsonObject user = findUser("loginid", username == null ? "" : username);
            if (user == null || !str(user, "password").equals(form.get("password"))) {
                return oauthError("invalid_grant", "用户名或密码错误");
            }
            loginid = str(user, "loginid");
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            JsonObject grant = liveGrant(refreshTokens, form.get("refresh_token"));
            if (grant == null) {
                return oauthError("invalid_grant", "登录已过期，请重新登录");
            }
            loginid = str(grant, "loginid");
        } else if ("client_credentials".equals(form.get("grant_type"))) {
            loginid = "";
        } else {
            return oauthError("unsupported_grant_type", "不支持的授权方式");
        }
        long accessSeconds = oauth.get("access_seconds").getAsLong();
        String accessToken = newGrant(accessTokens, loginid, accessSeconds);
        String refreshToken = form.get("refresh_token");
        if ("password".equals(form.get("grant_type"))) {
            refreshToken = newGrant(refreshTokens, loginid, oauth.get("refresh_seconds").getAsLong());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", accessSeconds);
        reply.addProperty("refresh_token", refreshToken);
        return reply;
    }

    /**
     * User JSON (envelope) of the user whose access token is in "Authorization: Bearer ..."; null
     * when the token is missing, unknown or expired (the server answers HTTP 401).
     */
    synchronized JsonObject userInfo(String authorization) {
        String prefix = "Bearer ";
        if (authorization == null || !authorization.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return null;
        }
        JsonObject grant = liveGrant(accessTokens, authorization.substring(prefix.length()).trim());
        JsonObject user = grant == null ? null : findUser("loginid", str(grant, "loginid"));
        return user == null ? null : ok(publicInfo(user));
    }

    /**
     * Whether "Authorization: Bearer ..." holds a live access token, of a user or of the app itself
     * (client_credentials); every API call but the token endpoint and the files needs one.
     */
    synchronized boolean liveToken(String authorization) {
        String prefix = "Bearer ";
        return authorization != null && authorization.regionMatches(true, 0, prefix, 0, prefix.length())
                && liveGrant(accessTokens, authorization.substring(prefix.length()).trim()) != null;
    }

    private String newGrant(Map<String, JsonObject> grants, String loginid, long seconds) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        JsonObject grant = new JsonObject();
        grant.addProperty("loginid", loginid);
        grant.addProperty("expires", System.currentTimeMillis() + seconds * 1000);
        grants.put(token, grant);
        return token;
    }

    /** The grant of the token, or null when it is unknown or expired (an expired one is dropped). */
    private static JsonObject liveGrant(Map<String, JsonObject> grants, String token) {
        JsonObject grant = token == null ? null : grants.get(token);
        if (grant != null && grant.get("expires").getAsLong() <= System.currentTimeMillis()) {
            grants.remove(token);
            grant = null;
        }
        return grant;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return body;
    }

    /** Bytes of an uploaded file, or null. */
    synchronized byte[] uploadBytes(String attachguid) {
        return uploadData.get(attachguid);
    }

    /** File name an upload was stored under, or null. */
    synchronized String uploadName(String attachguid) {
        for (JsonElement e : state.getAsJsonArray("uploads")) {
            if (attachguid.equals(str(e.getAsJsonObject(), "attachguid"))) {
                return str(e.getAsJsonObject(), "attachfilename");
            }
        }
        return null;
    }

    private JsonObject getAppParams() {
        JsonObject common = new JsonObject();
        for (Entry<String, JsonElement> entry : state.getAsJsonObject("commonparams").entrySet()) {
            JsonElement value = resolve(entry.getValue());
            // Every commonparams value goes out as a string; lists (e.g. "card") as their JSON text.
            common.addProperty(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        JsonObject data = new JsonObject();
        data.add("commonparams", common);
        data.add("entermenuparams", resolve(state.get("entermenuparams")));
        return ok(data);
    }

    /**
     * 1001 unknown user, 1002 disabled user, 1003 user bound to another device, 1000 valid. The
     * first valid check binds the user to the device.
     */
    private JsonObject checkUser(JsonObject params) {
        JsonObject user = findUser("loginid", str(params, "loginid"));
        if (user == null) {
            user = findUser("userguid", str(params, "userid"));
        }
        int code;
        String desc;
        String deviceid = str(params, "deviceid");
        if (user == null) {
            code = 1001;
            desc = "用户不存在";
        } else if (!user.get("enabled").getAsBoolean()) {
            code = 1002;
            desc = "用户已被禁用";
        } else if (!str(user, "deviceid").isEmpty() && !str(user, "deviceid").equals(deviceid)) {
            code = 1003;
            desc = "账号已绑定其他设备，请联系管理员";
        } else {
            if (str(user, "deviceid").isEmpty() && !deviceid.isEmpty()) {
                user.addProperty("deviceid", deviceid);
            }
            code = 1000;
            desc = "校验通过";
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("desc", desc);
        return ok(data);
    }

    /** Appends the params (plus time) to the state list; the field "required" must not be empty. */
    private JsonObject keep(String list, JsonObject params, String required, String emptyMsg) {
        if (str(params, required).isEmpty()) {
            return fail(emptyMsg);
        }
        JsonObject record = params.deepCopy();
        record.addProperty("time", now());
        state.getAsJsonArray(list).add(record);
        return ok(new JsonObject());
    }

    private JsonObject uploadAttach(Multipart upload) {
        if (upload == null || upload.fileData == null) {
            return fail("没有上传文件");
        }
        String guid = UUID.randomUUID().toString();
        JsonObject record = new JsonObject();
        record.addProperty("attachguid", guid);
        for (String field : new String[]{"attachfilename", "contenttype", "documenttype", "clienttag", "clientinfo", "clientguid"}) {
            String value = upload.fields.get(field);
            record.addProperty(field, value == null ? "" : value);
        }
        if (str(record, "attachfilename").isEmpty()) {
            record.addProperty("attachfilename", upload.fileName == null ? guid : upload.fileName);
        }
        record.addProperty("size", upload.fileData.length);
        record.addProperty("url", baseUrl + "attach/" + guid);
        record.addProperty("time", now());
        uploadData.put(guid, upload.fileData);
        state.getAsJsonArray("uploads").add(record);
        return ok(record.deepCopy());
    }

    /** Badge count per tip type = number of unread messages of that type. */
    private JsonObject cornerCounts(JsonObject params) {
        JsonArray corners = new JsonArray();
        for (String type : str(params, "typestr").split(";")) {
            if (type.isEmpty()) {
                continue;
            }
            int count = 0;
            for (JsonElement e : state.getAsJsonArray("messages")) {
                JsonObject msg = e.getAsJsonObject();
                if (type.equals(str(msg, "type")) && !msg.get("read").getAsBoolean()) {
                    count++;
                }
            }
            JsonObject corner = new JsonObject();
            corner.addProperty("type", type);
            corner.addProperty("count", count);
            corners.add(corner);
        }
        JsonObject data = new JsonObject();
        data.add("cornerlist", corners);
        return ok(data);
    }

    private JsonObject weather(JsonObject params) {
        JsonObject weather = state.getAsJsonObject("weather");
        String city = str(params, "city");
        if (!weather.has(city)) {
            return fail("暂无该城市天气");
        }
        return ok(weather.get(city).deepCopy());
    }

    /**
     * User info of the user whose token came with the call (the project login asks for it right
     * after the password grant); a device number sent by a user with no device yet binds it.
     */
    private JsonObject deviceUser(JsonObject params, String authorization) {
        JsonObject grant = authorization == null ? null : liveGrant(accessTokens, authorization.replaceFirst("(?i)^Bearer ", "").trim());
        JsonObject user = grant == null ? null : findUser("loginid", str(grant, "loginid"));
        if (user == null) {
            return fail("未登录");
        }
        if (!user.get("enabled").getAsBoolean()) {
            return fail("用户已被禁用");
        }
        String number = str(params, "devicenumber");
        if (str(user, "deviceid").isEmpty() && !number.isEmpty()) {
            user.addProperty("deviceid", number);
        }
        return ok(publicInfo(user));
    }

    /** Copy of the user without password, device binding, enabled flag and cert data, plus ouname. */
    private JsonObject publicInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        for (String hidden : new String[]{"password", "deviceid", "enabled", "mcert"}) {
            info.remove(hidden);
        }
        // The user's file preview service, which the download screen reads from the user info.
        info.add("previewurl", resolve(state.getAsJsonObject("commonparams").get("previewurl")));
        for (JsonElement e : state.getAsJsonArray("organisation")) {
            if (str(info, "ouguid").equals(str(e.getAsJsonObject(), "ouguid"))) {
                info.addProperty("ouname", str(e.getAsJsonObject(), "ouname"));
            }
        }
        return info;
    }

    private JsonObject signInList(JsonObject params) {
        String day = str(params, "dt");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("signins")) {
            if (!day.isEmpty() && str(e.getAsJsonObject(), "attendtime").startsWith(day)) {
                found.add(e.getAsJsonObject().deepCopy());
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, "attendtime").compareTo(str(b, "attendtime"));
            }
        });
        JsonArray records = new JsonArray();
        for (JsonObject record : found) {
            records.add(record);
        }
        JsonObject data = new JsonObject();
        data.add("kqinfo", records);
        return ok(data);
    }

    /**
     * attendinfo = Base64(AES/CBC/PKCS5Padding, key = sign-in module param key2, IV = key1) of
     * {"attendlocation":[{"location","time"}]} or, for the offline batch,
     * {"attendlocation":[{"attendlocation","attendtime"}]}. Each item becomes a record; an empty
     * time is the server's time.
     */
    private JsonObject signIn(JsonObject params) {
        JsonArray items;
        try {
            byte[] cipherText = Base64.getMimeDecoder().decode(str(params, "attendinfo"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(signInParam("key2").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(signInParam("key1").getBytes(StandardCharsets.UTF_8)));
            String json = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
            items = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("attendlocation");
        } catch (Exception e) {
            return fail("考勤信息解密失败");
        }
        if (items == null || items.size() == 0) {
            return fail("没有考勤信息");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String location = item.has("location") ? str(item, "location") : str(item, "attendlocation");
            String time = item.has("attendtime") ? str(item, "attendtime") : str(item, "time");
            JsonObject record = new JsonObject();
            record.addProperty("attendlocation", location);
            record.addProperty("attendtime", time.isEmpty() ? now() : time);
            state.getAsJsonArray("signins").add(record);
        }
        return ok(new JsonObject());
    }

    private String signInParam(String name) {
        for (JsonElement m : state.getAsJsonArray("modules")) {
            if (SIGNIN_ACTIVITY.equals(moduleParam(m.getAsJsonObject(), "android-enter"))) {
                return moduleParam(m.getAsJsonObject(), name);
            }
        }
        return "";
    }

    private JsonObject certUserInfo(JsonObject params) {
        JsonObject user = findUser("mobile", str(params, "token"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.has("mcert")) {
            return fail("未找到证书申请信息");
        }
        return ok(user.get("mcert").deepCopy());
    }

    /** Makes a 6-digit code for the mobile number; the SMS gateway stand-in prints it. */
    private JsonObject sendSmsCode(JsonObject params) {
        String mobile = str(inner(params), "mobilephone");
        if (findUser("mobile", mobile) == null) {
            return fail("手机号未登记");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stub sms] " + mobile + " code " + code);
        return ok(new JsonObject());
    }

    /** The code last sent to the number, as the user would read it in the SMS. */
    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A code is good once, for the number it was sent to. */
    private JsonObject validateCode(JsonObject params) {
        JsonObject in = inner(params);
        String mobile = str(in, "mobilephone");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(str(in, "verificationCode"))) {
            return fail("验证码错误");
        }
        smsCodes.remove(mobile);
        return ok(new JsonObject());
    }

    private JsonObject upApplyCert(JsonObject params) {
        JsonObject user = findUser("mobile", str(params, "token"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonObject in = inner(params);
        if (!in.has("certobject") || !in.get("certobject").isJsonObject()) {
            return fail("缺少证书信息");
        }
        if (str(in, "certoperatetype").isEmpty()) {
            return fail("缺少操作类型");
        }
        JsonObject record = in.getAsJsonObject("certobject").deepCopy();
        record.addProperty("loginid", str(user, "loginid"));
        record.addProperty("platformcode", str(in, "platformcode"));
        record.addProperty("certoperatetype", str(in, "certoperatetype"));
        record.addProperty("time", now());
        state.getAsJsonArray("certs").add(record);
        return ok(new JsonObject());
    }

    private JsonObject inner(JsonObject params) {
        JsonElement in = params.get("params");
        return in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
    }

    private JsonObject findUser(String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String moduleParam(JsonObject module, String name) {
        for (JsonElement p : module.getAsJsonArray("params")) {
            if (name.equals(str(p.getAsJsonObject(), "name"))) {
                return str(p.getAsJsonObject(), "value");
            }
        }
        return "";
    }

    /** Copy of the element where every string starting with "/" becomes a URL on this server. */
    private JsonElement resolve(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return new JsonObject();
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), resolve(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(resolve(e));
            }
            return copy;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isString() && p.getAsString().startsWith("/")) {
            return new JsonPrimitive(baseUrl + p.getAsString().substring(1));
        }
        return p;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.addProperty("msg", "成功");
        body.add("data", data);
        return body;
    }

    static JsonObject fail(String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", msg);
        body.add("data", new JsonObject());
        return body;
    }
}
