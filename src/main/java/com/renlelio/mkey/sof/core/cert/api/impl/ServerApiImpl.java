/*
 * Turns each call into an ordered form of name-value strings and posts it over HTTP. The
 * synchronous calls post on the caller's thread; postAsync posts on a new worker thread and hands
 * the answer back on the main thread. fields() builds the form from name-value pairs and drops any
 * null value, and with() adds an entity as one JSON field. post reads the timeout from
 * AppConfig.netOvertime on every call, parses the JSON answer, and turns every failure into a
 * NET_CONNECT_ERROR result, so callers always get an object. The asynchronous calls report success
 * only when the result code is "0".
 */
package com.renlelio.mkey.sof.core.cert.api.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.constant.AppConfig;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.DebugLog;
import com.renlelio.mkey.sof.utils.endpoints.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls the certificate server: a form POST to interface_url + "/<action>.action", answered with
 * a JSON NetResultVo. The named calls (signature record, threshold sign and decrypt, PIN change,
 * application check, key state) go to their own actions; every other form posts its arguments,
 * named as declared, to the url it is given. A network error answers NET_CONNECT_ERROR.
 */
public class ServerApiImpl implements ServerApi {

    private Context context;

    public ServerApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    // ---- named calls ----

    /** Records a signature made (synchroSignRecord). */
    @Override
    public NetResultVo querySync(String businessNo, String applicationNo, String containerName, String signData, String userName) {
        // Null arguments are left out of the form rather than sent empty, so the server sees only
        // the fields that were given.
        return post(ApiUrls.synchroSignRecordUrl, fields("businessNo", businessNo, "applicationNo", applicationNo,
                "containerName", containerName, "signData", signData, "userName", userName));
    }

    /** Asks for the server's part of a threshold decryption (partDecrypt). */
    @Override
    public NetResultVo querySync(String keyId, String appId, String certificate, String t1, String pinHash, String thresholdNo) {
        // This call runs on the caller's thread and blocks until the answer arrives or the timeout
        // passes. Keep querySync and fetchSync off the main thread, where Android forbids network
        // access.
        return post(ApiUrls.partDecryptUrl, fields("keyId", keyId, "appId", appId, "certificate", certificate,
                "T1", t1, "pinHash", pinHash, "thresholdNo", thresholdNo));
    }

    /** Asks for the server's part of a threshold signature (genPartSignValue). */
    @Override
    public NetResultVo querySync(String containerName, String appId, String sessionId, String s1, String h, String pinHash, String thresholdNo) {
        return post(ApiUrls.genPartSignValueUrl, fields("containerName", containerName, "appId", appId,
                "sessionId", sessionId, "s1", s1, "h", h, "pinHash", pinHash, "thresholdNo", thresholdNo));
    }

    /** Changes the PIN of a threshold key on the server (updatePin). */
    @Override
    public NetResultVo fetchSync(String containerName, String appId, String mKeyId, String newPinHash, String oldPinHash, String thresholdNo) {
        return post(ApiUrls.updatePinUrl, fields("containerName", containerName, "appId", appId, "mKeyId", mKeyId,
                "newPinHash", newPinHash, "oldPinHash", oldPinHash, "thresholdNo", thresholdNo));
    }

    /** Checks the application and its user (appVerify). */
    @Override
    public void requestAsync(String userName, String appId, String userPassword, NetResultCallBack callBack) {
        // The callback runs on the main thread and is chosen by the server's result code, as
        // described in postAsync.
        postAsync(ApiUrls.appVerifyUrl, fields("userName", userName, "appId", appId, "userPassword", userPassword), callBack);
    }

    /** Registers the mobile key and reads its state and the application's (mkeyInit). */
    @Override
    public void queryAsync(String userName, String deviceId, String applicationNo, NetResultCallBack callBack) {
        postAsync(ApiUrls.mkeyInitUrl, fields("userName", userName, "deviceId", deviceId, "applicationNo", applicationNo), callBack);
    }

    // ---- forms posted to the url given ----

    @Override
    public void sendAsync(long seq, int index, String appName, String net, String url, String sign, String params, NetResultCallBack callBack) {
        // Numbers become decimal strings by concatenation; for example, seq 42 and index 3 are
        // sent as "42" and "3".
        postAsync(url, fields("seq", "" + seq, "index", "" + index, "appName", appName, "net", net, "sign", sign, "params", params), callBack);
    }

    @Override
    public void sendAsync(long seq, String appName, int index, String net, String url, String sign, String params, String extra, NetResultCallBack callBack) {
        postAsync(url, fields("seq", "" + seq, "appName", appName, "index", "" + index, "net", net, "sign", sign, "params", params, "extra", extra), callBack);
    }

    @Override
    public void sendAsync(long seq, String appName, String net, String url, Enterprise ent, String sign, String params, String extra, NetResultCallBack callBack) {
        // Gson turns the enterprise bean into a single field named ent; a null bean leaves that
        // field out.
        postAsync(url, with(fields("seq", "" + seq, "appName", appName, "net", net, "sign", sign, "params", params, "extra", extra), "ent", ent), callBack);
    }

    @Override
    public void sendAsync(long seq, String appName, String net, String url, User user, String sign, String params, String extra, NetResultCallBack callBack) {
        postAsync(url, with(fields("seq", "" + seq, "appName", appName, "net", net, "sign", sign, "params", params, "extra", extra), "user", user), callBack);
    }

    @Override
    public void sendAsync(Enterprise ent, String appName, int index, String net, String url, String sign, String algType, int type, NetResultCallBack callBack) {
        // type is an int and is always sent, even when it is zero, because its string "0" is never
        // null.
        postAsync(url, with(fields("appName", appName, "index", "" + index, "net", net, "sign", sign, "algType", algType, "type", "" + type), "ent", ent), callBack);
    }

    @Override
    public void sendAsync(Enterprise ent, String appName, String net, String extra, int index, String sign, String url, String params, String certId, int type, String id, NetResultCallBack callBack) {
        postAsync(url, with(fields("appName", appName, "net", net, "extra", extra, "index", "" + index, "sign", sign, "params", params, "certId", certId, "type", "" + type, "id", id), "ent", ent), callBack);
    }

    @Override
    public void sendAsync(User user, String appName, int index, int type, String net, String extra, String sign, String url, String params, int flag, String id, NetResultCallBack callBack) {
        postAsync(url, with(fields("appName", appName, "index", "" + index, "type", "" + type, "net", net, "extra", extra, "sign", sign, "params", params, "flag", "" + flag, "id", id), "user", user), callBack);
    }

    @Override
    public void sendAsync(User user, String appName, int index, String net, String extra, String sign, String url, int type, NetResultCallBack callBack) {
        postAsync(url, with(fields("appName", appName, "index", "" + index, "net", net, "extra", extra, "sign", sign, "type", "" + type), "user", user), callBack);
    }

    @Override
    public void sendAsync(String appName, int index, int type, String net, String sign, String url, String params, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "index", "" + index, "type", "" + type, "net", net, "sign", sign, "params", params), callBack);
    }

    @Override
    public void sendAsync(String appName, String net, int index, int type, NetResultCallBack callBack) {
        // This form names no address to post to.
        NetResultVo result = new NetResultVo();
        // Answers at once on the calling thread with code "3", without the worker thread or the
        // main-thread hop that the other forms use.
        result.setResultCode(ResultConverter.NET_PARAM_ERROR.getCode());
        result.setResultDesc("no url");
        callBack.getFailureResult(result);
    }

    @Override
    public void sendAsync(String appName, String url, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName), callBack);
    }

    @Override
    public void sendAsync(String appName, String net, String url, long seq, String sign, String params, int index, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net, "seq", "" + seq, "sign", sign, "params", params, "index", "" + index), callBack);
    }

    @Override
    public void sendAsync(String appName, String net, String url, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net), callBack);
    }

    /**
     * The enterprise form of the certificate requests: appName the app id, net the container,
     * sign the PKCS#10 (or the certificate to issue again), algType the algorithm, certId the
     * serial, paramType the exchange key (or certificate), extra the months.
     */
    @Override
    public void sendAsync(String appName, String net, String sign, String url, Enterprise ent, String algType, String certId, String paramType, String extra, NetResultCallBack callBack) {
        postAsync(url, with(fields("appName", appName, "net", net, "sign", sign, "algType", algType, "certId", certId, "paramType", paramType, "extra", extra), "ent", ent), callBack);
    }

    /** The personal form of the certificate requests, with the same fields. */
    @Override
    public void sendAsync(String appName, String net, String sign, String url, User user, String algType, String certId, String paramType, String extra, NetResultCallBack callBack) {
        postAsync(url, with(fields("appName", appName, "net", net, "sign", sign, "algType", algType, "certId", certId, "paramType", paramType, "extra", extra), "user", user), callBack);
    }

    @Override
    public void sendAsync(String appName, String net, String sign, String url, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net, "sign", sign), callBack);
    }

    @Override
    public void sendAsync(String appName, String net, String sign, String url, String algType, long seq, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net, "sign", sign, "algType", algType, "seq", "" + seq), callBack);
    }

    @Override
    public void sendAsync(String appName, String net, String sign, String url, String algType, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net, "sign", sign, "algType", algType), callBack);
    }

    @Override
    public void requestAsync(String appName, String net, String sign, String url, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net, "sign", sign), callBack);
    }

    @Override
    public void submitAsync(String appName, String net, String url, NetResultCallBack callBack) {
        postAsync(url, fields("appName", appName, "net", net), callBack);
    }

    // ---- transport ----

    private static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Walks the array as name and value pairs. An odd count leaves the last name unused, and a
        // null value skips its pair. The linked map keeps insertion order, so the body lists
        // fields in the order the caller named them.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static Map<String, String> with(Map<String, String> map, String name, Object bean) {
        if (bean != null) {
            // A new Gson is made on each call. The bean's fields become a JSON object string,
            // which post later URL-encodes.
            map.put(name, new Gson().toJson(bean));
        }
        return map;
    }

    /** Posts on a worker thread and answers the callback on the main thread. */
    private void postAsync(final String url, final Map<String, String> form, final NetResultCallBack callBack) {
        // The handler is bound to the main looper, so the callback runs on the UI thread no matter
        // which thread built the handler.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread with no pool or queue, so several calls in a row run in
        // parallel and may answer out of order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // post runs on this worker thread, so its blocking I/O never touches the main
                // thread.
                final NetResultVo result = post(url, form);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // post never returns null, so result can be read directly. Only code "0"
                        // counts as success, so NET_APP_TO_BE_EFFECTIVE ("2") reaches
                        // getFailureResult even though ResultConverter maps it to SAR_OK.
                        if (ResultConverter.NET_SUCCESS.getCode().equals(result.getResultCode())) {
                            callBack.getSuccessResult(result);
                        } else {
                            callBack.getFailureResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Posts the form and reads the answer; never null. */
    public NetResultVo post(String url, Map<String, String> form) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Each name and value is URL-encoded as UTF-8. A null value in a map passed straight
            // to post throws here and ends as NET_CONNECT_ERROR.
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // The default is 30 s. netOvertime is read as whole seconds, so "15" gives 15000 ms; a
            // null, blank or non-numeric value throws inside the inner try and keeps the default.
            int timeout = 30000;
            try {
                timeout = Integer.parseInt(AppConfig.netOvertime.trim()) * 1000;
            } catch (Exception ignored) {
            }
            // A malformed url fails here and, like any other error, comes back as
            // NET_CONNECT_ERROR.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same value limits both the connection attempt and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or the connection will not send a
            // request body.
            connection.setDoOutput(true);
            // The charset in this header matches the UTF-8 used to encode and write the body.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or above reads the error stream, so an error body that is still JSON
            // with a result code is returned like a normal answer.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which stops the loop; a missing stream
            // leaves the buffer empty.
            while (in != null && (n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            // An empty body makes Gson return null, and the next check turns that into an
            // exception.
            NetResultVo result = new Gson().fromJson(buffer.toString("UTF-8"), NetResultVo.class);
            if (result == null || result.getResultCode() == null) {
                // Reaching this line means the body had no resultCode. The exception goes to the
                // catch below with the HTTP status in its message.
                throw new IllegalStateException("no result code: HTTP " + connection.getResponseCode());
            }
            return result;
        } catch (Exception e) {
            // Every failure, including timeouts, bad URLs and JSON that cannot be parsed, is
            // logged and reported as code "-1".
            DebugLog.log("----server---->", url + " " + e);
            NetResultVo result = new NetResultVo();
            result.setResultCode(ResultConverter.NET_CONNECT_ERROR.getCode());
            // String.valueOf turns a null message into the text "null", so the description is
            // never null.
            result.setResultDesc(String.valueOf(e.getMessage()));
            return result;
        } finally {
            if (connection != null) {
                // disconnect runs on success and on failure alike, which releases the connection.
                connection.disconnect();
            }
        }
    }
}
